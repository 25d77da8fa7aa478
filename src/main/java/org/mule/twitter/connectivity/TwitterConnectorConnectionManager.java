package org.mule.twitter.connectivity;

import org.mule.api.MuleEvent;
import org.mule.api.processor.MessageProcessor;
import org.mule.twitter.TwitterConnector;
import org.mule.twitter.process.ProcessAdapter;
import org.mule.twitter.process.ProcessCallback;
import org.mule.twitter.process.ProcessTemplate;

/**
 * The config of the processors: holds the keys and runs each operation against a connector that
 * is connected with them.
 */
public class TwitterConnectorConnectionManager implements ProcessAdapter<TwitterConnector> {

    private String consumerKey;

    private String consumerSecret;

    private String accessKey;

    private String accessSecret;

    public void setConsumerKey(String value) {
        this.consumerKey = value;
    }

    public void setConsumerSecret(String value) {
        this.consumerSecret = value;
    }

    /**
     * @param value the access key, or null to connect with the consumer key alone
     */
    public void setAccessKey(String value) {
        this.accessKey = value;
    }

    public void setAccessSecret(String value) {
        this.accessSecret = value;
    }

    @Override
    public <P> ProcessTemplate<P, TwitterConnector> getProcessTemplate() {
        return new ProcessTemplate<P, TwitterConnector>() {

            @Override
            public P execute(ProcessCallback<P, TwitterConnector> processCallback, MessageProcessor messageProcessor, MuleEvent event) throws Exception {
                // Each operation gets a fresh connector, and the keys are read when execute runs,
                // not when the template is made. Keys changed through the setters apply from the
                // next event on, and no client is shared between events.
                TwitterConnector connector = new TwitterConnector();
                connector.setConsumerKey(consumerKey);
                connector.setConsumerSecret(consumerSecret);
                // A null access key connects with the consumer key alone, as requestAuthorization
                // needs.
                connector.connect(accessKey, accessSecret);
                return processCallback.process(connector);
            }
        };
    }
}
