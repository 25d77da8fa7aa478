/* Stand-in for the host runtime's API: only what the processors and the example call. */
package org.mule.api;

public class MessagingException extends MuleException {

    private MuleEvent event;

    public MessagingException(String message, MuleEvent event, Throwable cause) {
        super(message, cause);
        this.event = event;
    }

    public void setProcessedEvent(MuleEvent event) {
        this.event = event;
    }
}
