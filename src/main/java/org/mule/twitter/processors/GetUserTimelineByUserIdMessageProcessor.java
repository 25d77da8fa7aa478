/*
 * Runs the connector's user-timeline call as a Mule message processor. The setters store four raw
 * values. For each event, process converts each value to the type declared by its matching
 * _xxxType field. It then gets a connection object and passes a callback to that object's process
 * template, and the callback calls getUserTimelineByUserId on the connector it receives. The
 * result replaces the event payload and the same event is returned. Failures surface as a
 * MessagingException carrying the event, and the output metadata names ResponseList.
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

import twitter4j.ResponseList;

/**
 * The messages handled by this processor are :<br>
 * <li>getUserTimelineByUserId</li>
 */
public class GetUserTimelineByUserIdMessageProcessor extends AbstractMessageProcessor<Object> implements Disposable, Initialisable, Startable, Stoppable, MessageProcessor, OperationMetaDataEnabled {
	
	
	/**
	 * Raw configured user id, kept unresolved until process converts it for the current event; it
	 * stays null if setUserId is never called.
	 */
	protected Object userId;
	
	/**
	 * Never assigned or read directly: process fetches it by name through reflection only for its
	 * declared type, primitive long, as the conversion target. Renaming or removing it makes
	 * getDeclaredField throw NoSuchFieldException, which process wraps in a MessagingException.
	 */
	protected long _userIdType;
	
	protected Object page;
	
	/**
	 * Type carrier for page, declared int and looked up by name in process, so its name must match
	 * the string used there.
	 */
	protected int _pageType;
	
	protected Object count;
	
	/**
	 * Type carrier for count, declared int, found by name in the same way.
	 */
	protected int _countType;
	
	protected Object sinceId;
	
	/**
	 * Type carrier for sinceId, declared long, found by name in the same way.
	 */
	protected long _sinceIdType;
	

    /**
     * The lifecycle hooks are empty, so starting, stopping or disposing the processor changes none
     * of its fields.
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
    * Set sinceId
    * 
    * @param value Value to set
    */
    public void setSinceId(Object value)
    {
        // Each setter stores its value as given with no check, so a bad value only fails when an
        // event is processed.
        this.sinceId = value;
    }
    
    /**
    * Set count
    * 
    * @param value Value to set
    */
    public void setCount(Object value)
    {
        this.count = value;
    }
    
    /**
    * Set page
    * 
    * @param value Value to set
    */
    public void setPage(Object value)
    {
        this.page = value;
    }
    
    /**
    * Set userId
    * 
    * @param value Value to set
    */
    public void setUserId(Object value)
    {
        this.userId = value;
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
            // Gets the object whose process template runs the call; it is cast to ProcessAdapter
            // below, and a failed cast becomes a MessagingException through the general catch.
            moduleObject = this.findOrCreate(TwitterConnectorConnectionManager.class, false, event);
            
            
			// Each raw value is converted to the generic type of its _xxxType field. For userId
			// that type is long.class, and the boxed result is cast to Long. A result of another
			// class fails the cast here, before any connector call. The variables are final so the
			// anonymous callback can capture them.
			final Long _transformedUserId = (Long) this.evaluateAndTransform(getMuleContext(), event, GetUserTimelineByUserIdMessageProcessor.class.getDeclaredField("_userIdType").getGenericType(), null, this.userId);
			final Integer _transformedPage = (Integer) this.evaluateAndTransform(getMuleContext(), event, GetUserTimelineByUserIdMessageProcessor.class.getDeclaredField("_pageType").getGenericType(), null, this.page);
			final Integer _transformedCount = (Integer) this.evaluateAndTransform(getMuleContext(), event, GetUserTimelineByUserIdMessageProcessor.class.getDeclaredField("_countType").getGenericType(), null, this.count);
			final Long _transformedSinceId = (Long) this.evaluateAndTransform(getMuleContext(), event, GetUserTimelineByUserIdMessageProcessor.class.getDeclaredField("_sinceIdType").getGenericType(), null, this.sinceId);
			

			final ProcessTemplate<Object, Object> processTemplate = ((ProcessAdapter) moduleObject).getProcessTemplate();
			// The template receives the callback, this processor and the event, and whatever it
			// returns becomes resultPayload.
			final Object resultPayload = processTemplate.execute(new ProcessCallback<Object, Object>() {
				
				@Override
				public List<Class> getManagedExceptions() {
					// The callback supplies no managed exception list and reports itself
					// unprotected.
					return null;
				}
				
				@Override
				public boolean isProtected() {
					return false;
				}
				
				@Override
				public Object process(Object object) throws Exception {
					
					// The template hands in the connector, which gets the converted values in the
					// order userId, page, count, sinceId.
					return ((TwitterConnector) object).getUserTimelineByUserId(_transformedUserId, _transformedPage, _transformedCount, _transformedSinceId);
					
				}
				
			}, this, event);
			
            //Set response payload
            this.overwritePayload(event, resultPayload);
        }
        catch (MessagingException messagingException)
        {
            // A MessagingException is only given the event and rethrown, so it is not wrapped a
            // second time; Java also requires this narrower catch before the general one.
            messagingException.setProcessedEvent(event);
            throw messagingException;
        }
        catch (Exception e)
        {
            // Any other failure, including field lookups, failed casts and errors from the call,
            // is wrapped with a message naming getUserTimelineByUserId.
            throw new MessagingException(CoreMessages.failedToInvoke("getUserTimelineByUserId"), event, e);
        }
        
        // Returns the same event instance, now carrying the result as payload.
        return event;
    }
    

    @Override
    public Result<MetaData> getInputMetaData() {
    	// Reports success while describing no input.
    	return new DefaultResult<MetaData>(null, Result.Status.SUCCESS);
    }

    @Override
    public Result<MetaData> getOutputMetaData(MetaData inputMetadata) {
    	// The output model is always built from ResponseList, and the metadata passed in is
    	// ignored.
    	return new DefaultResult<MetaData>(new DefaultMetaData(getPojoOrSimpleModel(ResponseList.class)));
    }
    
	private MetaDataModel getPojoOrSimpleModel(Class clazz) {
		// DataTypeFactory classifies the class: a POJO gets a model built from the class itself,
		// and any other data type gets a simple model of that type.
		DataType dataType = DataTypeFactory.getInstance().getDataType(clazz);
		if (DataType.POJO.equals(dataType)) {
			return new DefaultPojoMetaDataModel(clazz);
		} else {
			return new DefaultSimpleMetaDataModel(dataType);
		}
	}
}
