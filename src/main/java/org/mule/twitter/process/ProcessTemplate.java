package org.mule.twitter.process;

import org.mule.api.MuleEvent;
import org.mule.api.processor.MessageProcessor;

/**
 * Runs a callback against an instance of the module.
 *
 * @param <P> type of the callback's result
 * @param <O> type of the object the callback runs against
 */
public interface ProcessTemplate<P, O> {

    /**
     * @param processCallback the work to run
     * @param messageProcessor the processor asking for it
     * @param event the event being processed
     * @return what the callback returns
     * @throws Exception whatever the callback or the connection throws
     */
    P execute(ProcessCallback<P, O> processCallback, MessageProcessor messageProcessor, MuleEvent event) throws Exception;
}
