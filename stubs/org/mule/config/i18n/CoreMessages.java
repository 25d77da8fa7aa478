/* Stand-in for the host runtime's API: only what the processors and the example call. */
package org.mule.config.i18n;

public class CoreMessages {

    /**
     * Returns a String here, where Mule's returns a Message.
     */
    public static String failedToInvoke(String name) {
        return "Failed to invoke " + name;
    }
}
