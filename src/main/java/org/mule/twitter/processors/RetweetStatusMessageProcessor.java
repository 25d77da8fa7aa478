/*
 * Runs the connector's retweet call as a Mule message processor. setStatusId stores a raw value.
 * For each event, process converts it to the type declared by _statusIdType, gets a connection
 * object and runs a callback through its process template, and the callback calls retweetStatus on
 * the connector. The result replaces the event payload and the same event is returned. The output
 * metadata names Status.
 */
package org.mule.twitter.processors;

import java.util.List;

import org.mule.api.MessagingException;
import org.mule.api.MuleContext;
import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.construct.FlowConstruct;
import org.mule.api.lifecycle.Disposable;
import org.mule.api.lifecycle.Initialisable;
import org.mule.api.lifecycle.InitialisationException;
import org.mule.api.lifecycle.Startable;
import org.mule.api.lifecycle.Stoppable;
import org.mule.api.processor.MessageProcessor;
import org.mule.common.DefaultResult;
import org.mule.common.Result;
import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultPojoMetaDataModel;
import org.mule.common.metadata.DefaultSimpleMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.OperationMetaDataEnabled;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.datatype.DataTypeFactory;
import org.mule.config.i18n.CoreMessages;
import org.mule.twitter.TwitterConnector;
import org.mule.twitter.connectivity.TwitterConnectorConnectionManager;
import org.mule.twitter.process.ProcessAdapter;
import org.mule.twitter.process.ProcessCallback;
import org.mule.twitter.process.ProcessTemplate;

import twitter4j.Status;

/**
 * The messages handled by this processor are :<br>
 * <li>retweetStatus</li>
 */
public class RetweetStatusMessageProcessor extends AbstractMessageProcessor<Object> implements Disposable, Initialisable, Startable, Stoppable, MessageProcessor, OperationMetaDataEnabled {
	
	
	/**
	 * Raw status id, resolved only inside process for each event; it stays null if setStatusId is
	 * never called.
	 */
	protected Object statusId;
	
	/**
	 * Read only through reflection by its exact name, for its declared type; because it is
	 * primitive long, the target type is long.class, although the result is cast to and held as a
	 * boxed Long.
	 */
	protected long _statusIdType;
	

    /**
     * The lifecycle hooks are empty, so none of them changes the processor's state.
     */
    @Override
    public void initialise() throws InitialisationException {

    }

    @Override
    public void start() throws MuleException {
    }

    @Override
    public void stop() throws MuleException {
    }

    @Override
    public void dispose() {
    }
	
	@Override
    public void setMuleContext(MuleContext context) {
		super.setMuleContext(context);
    }

    @Override
    public void setFlowConstruct(FlowConstruct flowConstruct) {
    	super.setFlowConstruct(flowConstruct);
    }
				
	
    
    /**
    * Set statusId
    * 
    * @param value Value to set
    */
    public void setStatusId(Object value)
    {
        // Kept as given, with no conversion until an event arrives.
        this.statusId = value;
    }
    
    


	
    /**
    * Process the given {@link org.mule.api.MuleEvent}
    * 
    * @param event {@link org.mule.api.MuleEvent} to be processed
    * @return {@link org.mule.api.MuleEvent} event that was processed.
    */
    @Override
    public MuleEvent process(final MuleEvent event) throws MuleException
    {
        Object moduleObject = null;
        
        try
        {
            // Finds or creates the connection object; it is cast to ProcessAdapter below to reach
            // its process template.
            moduleObject = this.findOrCreate(TwitterConnectorConnectionManager.class, false, event);
            
            
			// Converts the raw id to the field's type before the template runs, so a conversion or
			// cast failure stops the call before the connector is reached; the final local lets
			// the callback capture it.
			final Long _transformedStatusId = (Long) this.evaluateAndTransform(getMuleContext(), event, RetweetStatusMessageProcessor.class.getDeclaredField("_statusIdType").getGenericType(), null, this.statusId);
			

			final ProcessTemplate<Object, Object> processTemplate = ((ProcessAdapter) moduleObject).getProcessTemplate();
			// The callback reports no managed exceptions (null) and no protection (false); the
			// template's return value becomes the payload.
			final Object resultPayload = processTemplate.execute(new ProcessCallback<Object, Object>() {
				
				@Override
				public List<Class> getManagedExceptions() {
					return null;
				}
				
				@Override
				public boolean isProtected() {
					return false;
				}
				
				@Override
				public Object process(Object object) throws Exception {
					
					// Casts the object the template passes in to TwitterConnector and retweets the
					// converted id.
					return ((TwitterConnector) object).retweetStatus(_transformedStatusId);
					
				}
				
			}, this, event);
			
            //Set response payload
            this.overwritePayload(event, resultPayload);
        }
        catch (MessagingException messagingException)
        {
            // A MessagingException only gains the processed event and is rethrown as is, so it is
            // not wrapped again.
            messagingException.setProcessedEvent(event);
            throw messagingException;
        }
        catch (Exception e)
        {
            // Any other failure, reflective, cast or from the call, is wrapped with a message
            // naming retweetStatus and the event.
            throw new MessagingException(CoreMessages.failedToInvoke("retweetStatus"), event, e);
        }
        
        // Returns the original event, now with the retweet result as payload.
        return event;
    }
    

    @Override
    public Result<MetaData> getInputMetaData() {
    	// Success result with null metadata, so no input is described.
    	return new DefaultResult<MetaData>(null, Result.Status.SUCCESS);
    }

    @Override
    public Result<MetaData> getOutputMetaData(MetaData inputMetadata) {
    	// Describes the output as Status and does not use the metadata passed in.
    	return new DefaultResult<MetaData>(new DefaultMetaData(getPojoOrSimpleModel(Status.class)));
    }
    
	private MetaDataModel getPojoOrSimpleModel(Class clazz) {
		// A POJO classification yields a model of the class; anything else yields a simple model
		// of the classified type.
		DataType dataType = DataTypeFactory.getInstance().getDataType(clazz);
		if (DataType.POJO.equals(dataType)) {
			return new DefaultPojoMetaDataModel(clazz);
		} else {
			return new DefaultSimpleMetaDataModel(dataType);
		}
	}
}
