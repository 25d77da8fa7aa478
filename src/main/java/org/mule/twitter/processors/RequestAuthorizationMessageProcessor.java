/*
 * Runs the connector's authorization request as a Mule message processor. setCallbackUrl stores a
 * raw value. For each event, process converts it to the String type declared by _callbackUrlType.
 * It then runs a callback through the connection object's process template, and that callback
 * calls requestAuthorization on the connector. The returned value replaces the event payload, and
 * the output metadata names RequestToken.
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

import twitter4j.auth.RequestToken;

/**
 * The messages handled by this processor are :<br>
 * <li>requestAuthorization</li>
 */
public class RequestAuthorizationMessageProcessor extends AbstractMessageProcessor<Object> implements Disposable, Initialisable, Startable, Stoppable, MessageProcessor, OperationMetaDataEnabled {
	
	
	/**
	 * Raw callback URL, unresolved until process converts it for the current event; it stays null
	 * if the setter is never called.
	 */
	protected Object callbackUrl;
	
	/**
	 * Only its declared type, String, is used: process looks the field up by name through
	 * reflection as the conversion target, so renaming it makes every call fail with a wrapped
	 * NoSuchFieldException.
	 */
	protected String _callbackUrlType;
	

    /**
     * The lifecycle hooks hold no logic, so none of them changes the processor's state.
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
    * Set callbackUrl
    * 
    * @param value Value to set
    */
    public void setCallbackUrl(Object value)
    {
        // Stored as given; nothing checks it until an event is processed.
        this.callbackUrl = value;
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
            // Gets the connection object that owns the process template; it must be castable to
            // ProcessAdapter, as the code below requires.
            moduleObject = this.findOrCreate(TwitterConnectorConnectionManager.class, false, event);
            
            
			// The target type is String.class, taken from the field, and the result is cast to
			// String; a result of another class fails here with a ClassCastException, which the
			// general catch wraps.
			final String _transformedCallbackUrl = (String) this.evaluateAndTransform(getMuleContext(), event, RequestAuthorizationMessageProcessor.class.getDeclaredField("_callbackUrlType").getGenericType(), null, this.callbackUrl);
			

			final ProcessTemplate<Object, Object> processTemplate = ((ProcessAdapter) moduleObject).getProcessTemplate();
			// The callback returns null for managed exceptions and false for protection; the
			// template runs it with this processor and the event.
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
					
					// The template supplies the connector, whose only argument is the converted
					// URL; its result becomes the new payload.
					return ((TwitterConnector) object).requestAuthorization(_transformedCallbackUrl);
					
				}
				
			}, this, event);
			
            //Set response payload
            this.overwritePayload(event, resultPayload);
        }
        catch (MessagingException messagingException)
        {
            // An existing MessagingException keeps its type and only gains the event, so it is not
            // wrapped twice.
            messagingException.setProcessedEvent(event);
            throw messagingException;
        }
        catch (Exception e)
        {
            // Any other exception, such as a reflection or cast failure, becomes a
            // MessagingException whose message names requestAuthorization.
            throw new MessagingException(CoreMessages.failedToInvoke("requestAuthorization"), event, e);
        }
        
        // The same event instance goes back to the caller, with its payload replaced.
        return event;
    }
    

    @Override
    public Result<MetaData> getInputMetaData() {
    	// Success with no input description.
    	return new DefaultResult<MetaData>(null, Result.Status.SUCCESS);
    }

    @Override
    public Result<MetaData> getOutputMetaData(MetaData inputMetadata) {
    	// Output is described as RequestToken whatever input metadata is passed in.
    	return new DefaultResult<MetaData>(new DefaultMetaData(getPojoOrSimpleModel(RequestToken.class)));
    }
    
	private MetaDataModel getPojoOrSimpleModel(Class clazz) {
		// A class classified as POJO gets a model of the class; any other data type gets a simple
		// model.
		DataType dataType = DataTypeFactory.getInstance().getDataType(clazz);
		if (DataType.POJO.equals(dataType)) {
			return new DefaultPojoMetaDataModel(clazz);
		} else {
			return new DefaultSimpleMetaDataModel(dataType);
		}
	}
}
