/*
 * Runs experiments on directly attached devices. execute checks that a device is selected and that
 * no run is active, then starts an ExperimentRunner on a new thread with this executor as its
 * completion listener. isRunning, getResults and stop all go through the latest runner, which each
 * execute call replaces. listDevices probes device availability first, then numbers the reported
 * device names from zero.
 */
package com.pelvivan.defsim.core;

import java.io.IOException;
import java.util.logging.Level;

import com.pelvivan.defsim.device.DefsimDevice;
import model.base.BitVector;

/**
 * The BuiltInExecutor allows to use DEFSIM hardware devices directly.
 */
public final class BuiltInExecutor extends Executor {

    // executes experiment
    private ExperimentRunner runner = null;

    /**
     * Checks whether the built-in executor is available.
     *
     * @return
     */
    private static boolean isAvailable() {
        log(Level.INFO, "Probing availability... ");

        // Any Throwable from the probe, errors included, counts as unavailable; only the outcome
        // is logged.
        try {
            DefsimDevice.checkAvailability();
            log(Level.INFO, "Available");
            return true;
        } catch (Throwable e) {
            log(Level.INFO, "Not available");
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    public final void execute(TestOptions options, BitVector[] vectors) throws ExecutionException {
        if (getSelectedDevice() == null) {
            throw new ExecutionException("No device selected");
        }

        if (isRunning()) {
            throw new ExecutionException("Already executing experiment...");
        }

        // The runner is stored before its thread starts, so later isRunning, stop and getResults
        // calls address this run.
        runner = new ExperimentRunner(getSelectedDevice(), options, vectors, this);
        (new Thread(runner)).start();
    }

    /**
     * {@inheritDoc}
     */
    public final SimulationResult getResults() throws IOException {
        // null before any experiment has been started.
        return (runner == null) ? null : runner.getResults();
    }

    /**
     * {@inheritDoc}
     */
    public final boolean isRunning() {
        // false before the first execute call; afterwards it depends on the runner's finished
        // state.
        return ((runner != null) ? !runner.isFinished() : false);
    }

    /**
     * {@inheritDoc}
     */
    public final void stop() {
        if (isRunning()) {
            runner.stop();
        }
    }

    /**
     * {@inheritDoc}
     */
    public final DeviceEntry[] listDevices() throws ExecutionException {
        try {
            // Throwables from the probe are wrapped in an ExecutionException, so callers only
            // handle the checked type.
            DefsimDevice.checkAvailability();
        } catch (Throwable e) {
            throw new ExecutionException("Can't enumerate devices", e);
        }

        String[] names = DefsimDevice.listDevices();
        DeviceEntry[] ret = new DeviceEntry[names.length];
        for (int i = 0; i < names.length; i++) {
            // Each DeviceEntry index is the name's position in the array returned by listDevices.
            ret[i] = new DeviceEntry(i, names[i]);
        }
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    public final String toString() {
        return getExecutorName();
    }

    /**
     * Logs a message with the specified record level.
     *
     * @param level
     * @param message
     * @see Level
     */
    protected static void log(Level level, String message) {
        // Prefixes every message with the executor name before handing it to CoreController.log.
        CoreController.log(level, getExecutorName() + ": " + message);
    }

    /**
     * Gets name of the built-in executor.
     *
     * @return
     * @post $ret != null
     */
    private static String getExecutorName() {
        return "Built-In Executor";
    }
}
