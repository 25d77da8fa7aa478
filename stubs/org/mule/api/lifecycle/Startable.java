/* Stand-in for the host runtime's API: only what the processors and the example call. */
package org.mule.api.lifecycle;

import org.mule.api.MuleException;

public interface Startable {

    void start() throws MuleException;
}
