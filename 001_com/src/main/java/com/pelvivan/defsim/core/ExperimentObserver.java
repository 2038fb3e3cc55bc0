/*
 * Callbacks through which a running experiment reports completion or a DefsimException error.
 */
package com.pelvivan.defsim.core;

import com.pelvivan.defsim.device.DefsimException;

/**
 * Defines interface for components, which can be updated by running experiment.
 */
public interface ExperimentObserver
{
    public void notifyFinished();

    public void notifyError(DefsimException error);
}
