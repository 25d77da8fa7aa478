/* Stand-in for the host runtime's API: only what the processors and the example call. */
package org.mule.api.processor;

import org.mule.api.MuleEvent;
import org.mule.api.MuleException;

public interface MessageProcessor {

    MuleEvent process(MuleEvent event) throws MuleException;
}
