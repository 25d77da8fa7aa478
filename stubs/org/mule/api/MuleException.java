/* Stand-in for the host runtime's API: only what the processors and the example call. */
package org.mule.api;

public abstract class MuleException extends Exception {

    protected MuleException(String message, Throwable cause) {
        super(message, cause);
    }
}
