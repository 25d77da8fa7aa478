package org.mule.twitter.process;

/**
 * A module object that hands out the template its operations run in.
 *
 * @param <O> type of the object the callbacks run against
 */
public interface ProcessAdapter<O> {

    /**
     * @return the template that runs a callback against an instance of the module
     */
    <P> ProcessTemplate<P, O> getProcessTemplate();
}
