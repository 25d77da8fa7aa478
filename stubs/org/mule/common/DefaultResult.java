/* Stand-in for the host runtime's API: only what the processors and the example call. */
package org.mule.common;

public class DefaultResult<T> implements Result<T> {

    private final T value;

    /**
     * The status is dropped here. Mule's DefaultResult keeps it.
     */
    public DefaultResult(T value, Status status) {
        this.value = value;
    }

    public DefaultResult(T value) {
        this(value, Status.SUCCESS);
    }

    @Override
    public T get() {
        return value;
    }
}
