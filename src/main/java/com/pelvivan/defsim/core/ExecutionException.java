/*
 * Checked exception for failures to start or complete an experiment, carrying a message, a cause
 * or both.
 */
package com.pelvivan.defsim.core;

/**
 * The ExecutionException is thrown when DEFSIM Executor cannot execute experiment.
 */
public final class ExecutionException extends Exception {

    /**
     * @param e
     * @pre e != null
     */
    private ExecutionException(Throwable e) {
        // Private, so code outside this class must always supply a message.
        super(e);
    }

    /**
     * @param msg
     * @pre msg != null
     */
    public ExecutionException(String msg) {
        super(msg);
    }

    /**
     * @param msg
     * @param e
     * @pre msg != null
     * @pre e != null
     */
    public ExecutionException(String msg, Throwable e) {
        super(msg, e);
    }
}
