/* Stand-in for the host runtime's API: only what the processors and the example call. */
package org.mule.api;

public class MuleMessage {

    private Object payload;

    public MuleMessage(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
