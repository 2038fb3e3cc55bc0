package com.pelvivan.defsim.core;

import com.pelvivan.defsim.device.DefsimException;

/**
 * An interface for progress listeners.
 */
public interface ProgressListener
{

    /**
     * Notifies the listener that processing has finished successfully.
     */
    public void notifyFinished();

    /**
     * Notifies the listener that processing has finished with an error.
     */
    public void notifyError(DefsimException error);
}
