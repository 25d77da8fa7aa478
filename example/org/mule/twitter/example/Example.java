/*
 * Runs one processor from the command line. The arguments fill the config, the operation name
 * picks the processor class by reflection, and each name=value pair goes to a setter found by
 * reflection. The processor is then initialised and started, and its output data type is printed.
 * Each line of standard input is sent through it as a String payload, and the result or the
 * failure is printed. Stop and dispose follow once input ends.
 */
package org.mule.twitter.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.mule.api.MessagingException;
import org.mule.api.MuleContext;
import org.mule.api.MuleEvent;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.Disposable;
import org.mule.api.lifecycle.Initialisable;
import org.mule.api.lifecycle.Startable;
import org.mule.api.lifecycle.Stoppable;
import org.mule.api.processor.MessageProcessor;
import org.mule.common.metadata.OperationMetaDataEnabled;
import org.mule.twitter.connectivity.TwitterConnectorConnectionManager;
import org.mule.twitter.processors.AbstractMessageProcessor;

/**
 * Does the host's part: configures one processor and sends it an event for each line of standard
 * input, that line its payload.
 * <p>
 * Arguments: operation consumerKey consumerSecret accessKey accessSecret [name=value ...], where
 * an access key of - connects with the consumer key alone.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        MuleContext context = new MuleContext();
        TwitterConnectorConnectionManager config = new TwitterConnectorConnectionManager();
        config.setConsumerKey(args[1]);
        config.setConsumerSecret(args[2]);
        // An access key of - becomes null, so the connector sets no access token and may ask for a
        // request token; the secret on the next line is then unused.
        config.setAccessKey("-".equals(args[3]) ? null : args[3]);
        config.setAccessSecret(args[4]);

        String operation = args[0];
        // The operation retweetStatus loads
        // org.mule.twitter.processors.RetweetStatusMessageProcessor, and an empty operation fails
        // at charAt(0).
        @SuppressWarnings("unchecked")
        AbstractMessageProcessor<Object> processor = (AbstractMessageProcessor<Object>) Class.forName("org.mule.twitter.processors."
                + Character.toUpperCase(operation.charAt(0)) + operation.substring(1) + "MessageProcessor").getDeclaredConstructor().newInstance();
        processor.setMuleContext(context);
        processor.setModuleObject(config);
        for (int i = 5; i < args.length; i++) {
            String name = args[i].substring(0, args[i].indexOf('='));
            // A pair such as count=3 calls setCount with the String "3". It is found only as a
            // public setter declared with one Object parameter. Everything after the first = is
            // the value, and a pair without = fails at substring.
            processor.getClass().getMethod("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), Object.class)
                    .invoke(processor, args[i].substring(name.length() + 1));
        }
        ((Initialisable) processor).initialise();
        ((Startable) processor).start();
        System.out.println("output: " + ((OperationMetaDataEnabled) processor).getOutputMetaData(null).get().getPayload().getDataType());

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            try {
                MuleEvent event = ((MessageProcessor) processor).process(new MuleEvent(new MuleMessage(line)));
                System.out.println(event.getMessage().getPayload());
            } catch (MessagingException e) {
                System.out.println(e.getMessage() + ": " + e.getCause());
            }
        }
        ((Stoppable) processor).stop();
        ((Disposable) processor).dispose();
    }
}
