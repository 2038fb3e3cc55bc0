package com.pelvivan.defsim.core;

/**
 * The ExecutionListener interface allows the object to be notified when the device experiment is
 * finished or failed.
 */
public interface ExecutionListener {

    /**
     * Notifies the ExecutionListener that the experiment was finished.
     */
    public void onExperimentFinished();

    /**
     * Notifies the ExecutionListener that the experiment was failed.
     *
     * @param e
     */
    public void onExperimentFailed(ExecutionException e);
}
