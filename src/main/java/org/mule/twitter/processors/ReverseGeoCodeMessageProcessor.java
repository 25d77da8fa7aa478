/*
 * Runs the connector's reverse-geocode call as a Mule message processor. Latitude and longitude
 * are stored raw by the setters. For each event, process converts them to the Double type declared
 * by their _xxxType fields and runs a callback through the connection object's process template,
 * and the callback calls reverseGeoCode on the connector. The result replaces the event payload
 * and the same event is returned. The output metadata names ResponseList.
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
 * <li>reverseGeoCode</li>
 */
public class ReverseGeoCodeMessageProcessor extends AbstractMessageProcessor<Object> implements Disposable, Initialisable, Startable, Stoppable, MessageProcessor, OperationMetaDataEnabled {
	
	
	/**
	 * Raw latitude, converted only when an event is processed; null until setLatitude is called.
	 */
	protected Object latitude;
	
	/**
	 * Declared as the wrapper Double, so the reflective lookup in process gives Double.class as
	 * the target type, not double.class; the field is never read otherwise, and its name must
	 * match the string in process.
	 */
	protected Double _latitudeType;
	
	/**
	 * Raw longitude, handled the same way as latitude.
	 */
	protected Object longitude;
	
	/**
	 * Type carrier for longitude, Double.class, found by name in the same way.
	 */
	protected Double _longitudeType;
	

    /**
     * The lifecycle hooks do nothing, so none of them changes the processor's state.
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
    * Set longitude
    * 
    * @param value Value to set
    */
    public void setLongitude(Object value)
    {
        // Stored as given; the order in which the two setters are called has no effect, because
        // each value is converted on its own during process.
        this.longitude = value;
    }
    
    /**
    * Set latitude
    * 
    * @param value Value to set
    */
    public void setLatitude(Object value)
    {
        this.latitude = value;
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
            moduleObject = this.findOrCreate(TwitterConnectorConnectionManager.class, false, event);
            
            
			// Latitude is converted before longitude, and both happen before the template runs, so
			// a bad value fails before any connector call. A result that is not a Double fails the
			// cast and is wrapped by the general catch.
			final Double _transformedLatitude = (Double) this.evaluateAndTransform(getMuleContext(), event, ReverseGeoCodeMessageProcessor.class.getDeclaredField("_latitudeType").getGenericType(), null, this.latitude);
			final Double _transformedLongitude = (Double) this.evaluateAndTransform(getMuleContext(), event, ReverseGeoCodeMessageProcessor.class.getDeclaredField("_longitudeType").getGenericType(), null, this.longitude);
			

			// The connection object must implement ProcessAdapter to give its process template.
			final ProcessTemplate<Object, Object> processTemplate = ((ProcessAdapter) moduleObject).getProcessTemplate();
			// The callback returns null for managed exceptions and false for protection; the
			// template's return value becomes resultPayload.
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
					
					// The converted values reach the connector in the order latitude, then
					// longitude.
					return ((TwitterConnector) object).reverseGeoCode(_transformedLatitude, _transformedLongitude);
					
				}
				
			}, this, event);
			
            //Set response payload
            this.overwritePayload(event, resultPayload);
        }
        catch (MessagingException messagingException)
        {
            // A MessagingException keeps its type and only gains the event.
            messagingException.setProcessedEvent(event);
            throw messagingException;
        }
        catch (Exception e)
        {
            // Other exceptions, including NoSuchFieldException from a renamed type field, become a
            // MessagingException naming reverseGeoCode.
            throw new MessagingException(CoreMessages.failedToInvoke("reverseGeoCode"), event, e);
        }
        
        // Returns the same event with its payload replaced.
        return event;
    }
    

    @Override
    public Result<MetaData> getInputMetaData() {
    	// Success with no input metadata.
    	return new DefaultResult<MetaData>(null, Result.Status.SUCCESS);
    }

    @Override
    public Result<MetaData> getOutputMetaData(MetaData inputMetadata) {
    	// The output is modelled on ResponseList whatever metadata is passed in.
    	return new DefaultResult<MetaData>(new DefaultMetaData(getPojoOrSimpleModel(ResponseList.class)));
    }
    
	private MetaDataModel getPojoOrSimpleModel(Class clazz) {
		// DataTypeFactory classifies the class: a POJO gets a model of the class, and any other
		// type gets a simple model.
		DataType dataType = DataTypeFactory.getInstance().getDataType(clazz);
		if (DataType.POJO.equals(dataType)) {
			return new DefaultPojoMetaDataModel(clazz);
		} else {
			return new DefaultSimpleMetaDataModel(dataType);
		}
	}
}
