/*
 * Base for a test or simulation run: it keeps the selected device and a list of MainFrame
 * listeners, and leaves starting, cancelling, progress checks, result reading and device listing
 * to subclasses. The class is itself an ExperimentObserver, so whatever drives a run can report
 * back through notifyFinished or notifyError, which relay the event to each registered listener in
 * registration order. isReady combines both sides: a device must be set and the subclass must
 * report through isRunning that no run is in progress. getListenerArray and setListeners let
 * subclasses take a snapshot of the listener list and replace it.
 */
package com.pelvivan.defsim.core;

import com.pelvivan.defsim.device.DefsimException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import com.pelvivan.defsim.MainFrame;

import model.base.Pattern;

/**
 * This class represents a basic experiment.
 */
public abstract class Experiment implements ExperimentObserver
{
    /**
     * Null until setDevice is called; CommandLineExecutor.execute refuses to run without it.
     */
    private  Device    device    = null;
    /**
     * Holds MainFrame objects only, since the notify methods cast each element to MainFrame.
     */
    private  Vector    listeners = new Vector();


    //--------------------------------------------------------------------------
    // I N T E R F A C E
    //--------------------------------------------------------------------------

    /**
     * Selects device to perform test/modelling on.
     *
     * @param device  selected device.
     */
    public final void setDevice(Device device)
    {
        this.device = device;
    }

    /**
     * Returns current device used for test/modelling.
     *
     * @return   current device used for test/modelling.
     */
    public final Device getDevice()
    {
        return this.device;
    }

    /**
     * Checks if a device is selected and no modelling, test, or experiment is
     * currently running.
     *
     * @return   true, means this test/experiment is good to process.
     */
    public final boolean isReady()
    {
        // isRunning is true while a run is in progress, so ready means a device is set and nothing
        // is running.
        if (device != null && !isRunning())  return true;

        return false;
    }

    //--------------------------------------------------------------------------
    // S U B C L A S S    I N T E R F A C E
    //--------------------------------------------------------------------------

    /**
     * Returns true while the modelling/test/experiment is still running.
     *
     * @return  true when modelling/test/execution is in progress
     */
    public abstract boolean isRunning();

    /**
     * Cancels current modelling/test/experiment.
     */
    public abstract void cancel();

    /**
     * Starts the modelling, test, or experiment. After the execution a
     * controller should invoke specified listeners method: notifyFinished or
     * notifyError.
     *
     * @param params       parameters of a test; it might be a modelling
     *                     parameters, or test parameters, or experiment
     *                     parameters.
     * @param patterns     array of patterns for processing.
     */
    public abstract void        execute(TestParams params, Pattern[] patterns)
        throws DefsimException;

    public abstract TestResult  readResult() throws IOException;

    /**
     * Returns the list of available measuring devices.
     *
     * @return   the list of available measuring devices.
     */
    public abstract Device[] enumerateDevices() throws DefsimException;

    /**
     * Adds a new observer to be notified on modelling/test/experiment
     * processing.
     *
     * @param listener  new observer to be added.
     */
    public final void addListener(MainFrame listener)
    {
        listeners.addElement(listener);
    }

    /**
     * Removes all observers from the list of notified entities.
     */
    public final void removeAllListeners()
    {
        listeners.removeAllElements();
    }

    /**
     * Notifies all registered listeners about the result (experiment is
     * finished).
     */
    @Override
    public final void notifyFinished()
    {
        int i;

        // Listeners are called one after another on the calling thread; an exception from one
        // stops the rest from being notified.
        for (i = 0; i < listeners.size(); i++)
            ((MainFrame) listeners.elementAt(i)).notifyFinished();
    }

    /**
     * Notify all registered listeners about the error.
     *
     * @param e  occurred error.
     */
    @Override
    public final void notifyError(DefsimException e)
    {
        int i;

        for (i = 0; i < listeners.size(); i++)
            ((MainFrame) listeners.elementAt(i)).notifyError(e);
    }

    protected static void pause(long ms)
    {
        try
        {
            // An interrupt ends the sleep early without any exception reaching the caller, and the
            // thread's interrupt status is left cleared.
            Thread.sleep(ms);
        }
        catch (InterruptedException e) {}
    }

    protected final MainFrame[] getListenerArray()
    {
        // Returns a new array, so later changes to the listener list do not show up in it.
        return (MainFrame[])
            listeners.toArray(new MainFrame[listeners.size()]);
    }

    protected final void setListeners(MainFrame[] arr)
    {
        // Drops all current listeners; the new list holds the array's elements in array order.
        listeners = new Vector();
        listeners.addAll(Arrays.asList(arr));
    }
}
