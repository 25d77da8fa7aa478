/* Stand-in for the host runtime's API: only what the processors and the example call. */
package org.mule.common;

public interface Result<T> {

    enum Status {
        SUCCESS
    }

    T get();
}
