/* Stand-in for the host runtime's API: only what the processors and the example call. */
package org.mule.api;

public class MuleEvent {

    private final MuleMessage message;

    public MuleEvent(MuleMessage message) {
        this.message = message;
    }

    public MuleMessage getMessage() {
        return message;
    }
}
