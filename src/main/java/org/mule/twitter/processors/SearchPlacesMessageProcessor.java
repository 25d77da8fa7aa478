/*
 * Runs the connector's place search as a Mule message processor. Latitude, longitude and ip are
 * stored raw by the setters. For each event, process converts each value to the type declared by
 * its _xxxType field and passes a callback to the connection object's process template, and the
 * callback calls searchPlaces on the connector. The result replaces the event payload and the same
 * event is returned. Failures surface as a MessagingException, and the output metadata names
 * ResponseList.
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
 * <li>searchPlaces</li>
 */
public class SearchPlacesMessageProcessor extends AbstractMessageProcessor<Object> implements Disposable, Initialisable, Startable, Stoppable, MessageProcessor, OperationMetaDataEnabled {
	
	
	/**
	 * Raw latitude, converted per event in process; null until setLatitude is called.
	 */
	protected Object latitude;
	
	/**
	 * Only its declared type matters: Double, a wrapper, so the conversion target is Double.class.
	 * The field is found by name through reflection, so renaming it breaks process.
	 */
	protected Double _latitudeType;
	
	protected Object longitude;
	
	/**
	 * Type carrier for longitude, also Double.class, found by name in the same way.
	 */
	protected Double _longitudeType;
	
	protected Object ip;
	
	/**
	 * Type carrier for ip, String.class, found by name in the same way.
	 */
	protected String _ipType;
	

    /**
     * All four lifecycle hooks are empty, so none of them changes the processor's state.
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
        // Setters only store the given value; order of calls is irrelevant, since nothing is
        // converted until process runs.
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
    * Set ip
    * 
    * @param value Value to set
    */
    public void setIp(Object value)
    {
        this.ip = value;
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
            // Gets the connection object; it is cast to ProcessAdapter below to reach its process
            // template.
            moduleObject = this.findOrCreate(TwitterConnectorConnectionManager.class, false, event);
            
            
			// The three values are converted in the order latitude, longitude, ip, each to its
			// field's type and then cast; any failure here aborts before the connector is called.
			// The finals let the callback capture them.
			final Double _transformedLatitude = (Double) this.evaluateAndTransform(getMuleContext(), event, SearchPlacesMessageProcessor.class.getDeclaredField("_latitudeType").getGenericType(), null, this.latitude);
			final Double _transformedLongitude = (Double) this.evaluateAndTransform(getMuleContext(), event, SearchPlacesMessageProcessor.class.getDeclaredField("_longitudeType").getGenericType(), null, this.longitude);
			final String _transformedIp = (String) this.evaluateAndTransform(getMuleContext(), event, SearchPlacesMessageProcessor.class.getDeclaredField("_ipType").getGenericType(), null, this.ip);
			

			final ProcessTemplate<Object, Object> processTemplate = ((ProcessAdapter) moduleObject).getProcessTemplate();
			// The template is given the callback, this processor and the event; its result becomes
			// resultPayload.
			final Object resultPayload = processTemplate.execute(new ProcessCallback<Object, Object>() {
				
				@Override
				public List<Class> getManagedExceptions() {
					// The callback supplies no managed exception list and marks itself
					// unprotected.
					return null;
				}
				
				@Override
				public boolean isProtected() {
					return false;
				}
				
				@Override
				public Object process(Object object) throws Exception {
					
					// The connector passed in by the template gets latitude, longitude and ip in
					// that order.
					return ((TwitterConnector) object).searchPlaces(_transformedLatitude, _transformedLongitude, _transformedIp);
					
				}
				
			}, this, event);
			
            //Set response payload
            this.overwritePayload(event, resultPayload);
        }
        catch (MessagingException messagingException)
        {
            // A MessagingException only gains the processed event and is rethrown, avoiding a
            // double wrap.
            messagingException.setProcessedEvent(event);
            throw messagingException;
        }
        catch (Exception e)
        {
            // Any other failure, reflective lookup, cast or call, is wrapped with a message naming
            // searchPlaces and the event.
            throw new MessagingException(CoreMessages.failedToInvoke("searchPlaces"), event, e);
        }
        
        // Returns the same event instance, now holding the search result.
        return event;
    }
    

    @Override
    public Result<MetaData> getInputMetaData() {
    	// Success with no input description.
    	return new DefaultResult<MetaData>(null, Result.Status.SUCCESS);
    }

    @Override
    public Result<MetaData> getOutputMetaData(MetaData inputMetadata) {
    	// The output metadata is built from ResponseList; the input metadata argument is not used.
    	return new DefaultResult<MetaData>(new DefaultMetaData(getPojoOrSimpleModel(ResponseList.class)));
    }
    
	private MetaDataModel getPojoOrSimpleModel(Class clazz) {
		// A POJO classification gives a model of the class itself; other data types get a simple
		// model.
		DataType dataType = DataTypeFactory.getInstance().getDataType(clazz);
		if (DataType.POJO.equals(dataType)) {
			return new DefaultPojoMetaDataModel(clazz);
		} else {
			return new DefaultSimpleMetaDataModel(dataType);
		}
	}
}
