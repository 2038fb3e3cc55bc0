package com.pelvivan.defsim.core;

/**
 * The CompletionListener interface allows the object to notify the owner when experiment completed or failed.
 */
public interface CompletionListener {

    /**
     * Tells the CompletionListener that the experiment completed.
     */
    public void onCompleted();

    /**
     * Tells the CompletionListener that the experiment failed.
     *
     * @param e
     */
    public void onFailed(ExecutionException e);
}
