/*
 * Base for the ways an experiment can be run. Subclasses implement execute, result retrieval,
 * running state, stopping and device listing, while this class keeps the selected device and the
 * registered MainFrame listeners. As a CompletionListener it is handed to runners, and onCompleted
 * and onFailed forward each event to every listener in registration order. isReady combines the
 * selected device with the subclass's isRunning.
 */
package com.pelvivan.defsim.core;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import com.pelvivan.defsim.MainFrame;
import model.base.BitVector;

/**
 * Executor is the base class for different approaches of experiment execution on DEFSIM hardware device.
 */
public abstract class Executor implements CompletionListener {

    // selected device entry
    private DeviceEntry selectedDevice = null;
    // vector of all listeners
    private Vector listeners = new Vector();

    /**
     * Sets the particular device as selected (current active).
     *
     * @param deviceEntry
     */
    public final void setSelectedDevice(DeviceEntry deviceEntry) {
        selectedDevice = deviceEntry;
    }

    public final void selectDevice(DeviceEntry deviceEntry) {
        setSelectedDevice(deviceEntry);
    }

    /**
     * Sets the frame that hears of completed and failed experiments, in place of any other.
     */
    public final void setFrame(MainFrame frame) {
        setListeners(frame == null ? new MainFrame[0] : new MainFrame[] { frame });
    }

    public final MainFrame getFrame() {
        return listeners.isEmpty() ? null : (MainFrame) listeners.firstElement();
    }

    /**
     * Releases the executor when another one replaces it: its listeners hear no more events.
     */
    public void release() {
        clearListeners();
    }

    /**
     * Gets the currently selected (active) DEFSIM device entry.
     *
     * @return
     */
    public final DeviceEntry getSelectedDevice() {
        return selectedDevice;
    }

    /**
     * Indicates whether the Executor is ready for execution, ie not busy.
     *
     * @return
     */
    public final boolean isReady() {
        // false until setSelectedDevice has been given a non-null entry, and false while a run is
        // active.
        return (selectedDevice != null && !isRunning());
    }

    /**
     * Executes the experiment with the given parameters.
     *
     * @param options
     * @param vectors
     * @throws ExecutionException
     * @pre options != null
     * @pre vectors != null
     */
    public abstract void execute(TestOptions options, BitVector[] vectors) throws ExecutionException;

    /**
     * Retrieves experiment result.
     *
     * @return
     * @throws IOException
     */
    public abstract SimulationResult getResults() throws IOException;

    /**
     * Checks whether the Executor is busy right now, ie already processing the experiment.
     *
     * @return
     */
    public abstract boolean isRunning();

    /**
     * Stops execution pocess.
     */
    public abstract void stop();

    /**
     * Lists all available DEFSIM devices (if any), connected to the PC, currently running Executor.
     *
     * @return
     * @throws ExecutionException
     */
    public abstract DeviceEntry[] listDevices() throws ExecutionException;

    /**
     * Registers new ExecutionListener.
     *
     * @param listener
     */
    public final void addListener(MainFrame listener) {
        // Duplicates are not filtered, so a frame added twice is notified twice.
        listeners.addElement(listener);
    }

    /**
     * Unregisters all ExecutionListener's.
     */
    public final void clearListeners() {
        listeners.removeAllElements();
    }

    /**
     * CompletionListeners are notified when experiment completed.
     */
    public final void onCompleted() {
        // Runs on whichever thread calls it; ProcessRunner calls it from its run method, so
        // listeners are notified on the runner's thread.
        for (int i = 0; i < listeners.size(); i++) {
            ((MainFrame) listeners.elementAt(i)).onExperimentFinished();
        }
    }

    /**
     * CompletionListeners are notified when failed to execute the experiment.
     *
     * @param e
     */
    public final void onFailed(ExecutionException e) {
        for (int i = 0; i < listeners.size(); i++) {
            ((MainFrame) listeners.elementAt(i)).onExperimentFailed(e);
        }
    }

    /**
     * Sleeps for particular time in msecs.
     *
     * @param msec
     */
    protected static void sleep(long msec) {
        // An interrupt only ends the sleep early; the exception is dropped and no other action
        // follows.
        try {
            Thread.sleep(msec);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Returns copy of the array of all corrently registered ExecutionListener's.
     *
     * @return
     * @post $ret != null
     */
    protected final MainFrame[] getListeners() {
        // Returns a new array, so the caller can change it without affecting the registered list.
        return (MainFrame[]) listeners.toArray(new MainFrame[listeners.size()]);
    }

    /**
     * Sets the new array of ExecutionListener's.
     *
     * @param listeners
     * @pre listeners != null
     */
    protected final void setListeners(MainFrame[] listeners) {
        // Builds a new Vector from the array, so later changes to the caller's array do not reach
        // the listeners.
        this.listeners = new Vector();
        this.listeners.addAll(Arrays.asList(listeners));
    }
}
