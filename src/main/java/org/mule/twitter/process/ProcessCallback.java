package org.mule.twitter.process;

import java.util.List;

/**
 * One operation's work, run by a {@link ProcessTemplate}.
 *
 * @param <P> type of the result
 * @param <O> type of the object the work runs against
 */
public abstract class ProcessCallback<P, O> {

    /**
     * @param object the module instance
     * @return the operation's result
     * @throws Exception whatever the operation throws
     */
    public abstract P process(O object) throws Exception;

    /**
     * @return the exceptions the template is to handle itself, or null for none
     */
    public abstract List<Class> getManagedExceptions();

    /**
     * @return whether the call is protected
     */
    public abstract boolean isProtected();
}
