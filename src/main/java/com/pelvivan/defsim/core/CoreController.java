/*
 * Owns exactly one Executor at a time, either the built-in simulator or the command-line tool,
 * plus the circuit list loaded at construction and the last fetched device list. setExecutor moves
 * the selected device and frame from the old executor to the new one before releasing the old one.
 * execute checks that a device is selected and that vectors are present, then delegates; results,
 * stop and device listing all go to the current executor.
 */
package com.pelvivan.defsim.core;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.pelvivan.defsim.MainFrame;
import model.base.BitVector;

/**
 * Class CoreController is the skeleton and control class of the
 * DefSim core functions. It fetches information about available devices,
 * including the corresponding circuits, executes tests, stops tests,
 * and fetches test results.
 */
public final class CoreController {

	// Fields
	private Executor executor = null;
	private DeviceEntry[] devices = new DeviceEntry[0];
	private Circuit[] circuits = new Circuit[0];

	// Constructors

	/**
	 * Creates a new instance, loads circuit information and sets the default executor.
	 */
	public CoreController() throws ExecutionException {
		// load circuits
		log(Level.INFO, "Initializing core functionality...");

		// Start time for the parse duration reported below.
		long startTime = System.currentTimeMillis();
		try {
			circuits = Circuit.loadAll();
		} catch (Exception e) {
			e.printStackTrace();
			log(Level.SEVERE, e.toString());
			// A load failure is printed, logged as SEVERE and rethrown, so no controller exists
			// without circuits.
			throw new ExecutionException("Can't load circuit information", e);
		}
		log(Level.INFO, "Circuits descriptions parsed (" + circuits.length + " circuits, " +
			(System.currentTimeMillis() - startTime) + "ms)");

		// set executor
		setExecutor(new BuiltInExecutor());
	}

	// Public methods

	/**
	 * Executes DefSim with the specified parameters.
	 */
	public final void execute(TestOptions params, BitVector[] vectors) throws ExecutionException {
		// vectors must not be null, because its length is read for logging before the checks
		// below.
		log(Level.INFO, "Executing test [params: " + params.toString() + ", vectors: " + vectors.length + "]");
		if (executor.getSelectedDevice() == null) throw new ExecutionException("No DefSim device selected");
		if (vectors.length == 0) throw new ExecutionException("No vectors specified");

		executor.execute(params, vectors);
	}

	/**
	 * Stops the test being run.
	 */
	public final void stop() {
		log(Level.INFO, "Stopping currently executing test...");
		executor.stop();
		try {
			// Blocks the caller for a fixed 500 ms after the stop request; an interruption only
			// ends the wait early.
			Thread.sleep(500);
		} catch (InterruptedException ex) {
			// skip
		}
	}

	/**
	 * Returns test results, or <code>null</code> if no results are available.
	 */
	public final SimulationResult getResults() throws ExecutionException {
		log(Level.INFO, "Getting test results...");

		try {
			// A null from the executor is passed through unchanged; only an IOException is
			// wrapped.
			return executor.getResults();
		} catch (IOException e) {
			throw new ExecutionException("Error while trying to obtain results", e);
		}
	}

	private boolean isReady() {
		return executor.isReady();
	}

	public final boolean isRunning() {
		return executor.isRunning();
	}

	/**
	 * Returns <code>Circuit</code> objects array.
	 */
	public final Circuit[] getCircuits() {
		return circuits;
	}

	/**
	 * Returns detected devices.
	 * @see DeviceEntry
	 */
	public final DeviceEntry[] getDevices() {
		return devices;
	}

	public final DeviceEntry getDevice(int index) {
		return devices[index];
	}

	public final int getDeviceCount() {
		return devices.length;
	}

	/**
	 * Returns the selected device, or <code>null</code>
	 * if no device is selected.
	 */
	public final DeviceEntry getSelectedDevice() {
		return executor.getSelectedDevice();
	}

	/**
	 * Selects the given device; <code>null</code> is ignored.
	 */
	public final void selectDevice(DeviceEntry device) {
		if (device == null) return;
		executor.selectDevice(device);
		log(Level.INFO, "Device " + device.toString() + " selected");
	}

	/**
	 * Refreshes list of available devices.
	 */
	public final void refreshDevices() throws ExecutionException {
		log(Level.INFO, "Fetching list of available devices...");
		try {
			// If listDevices throws, devices keeps its earlier array and the finally logs that
			// array's size before the exception propagates.
			devices = executor.listDevices();
		} finally {
			// A null list is replaced with an empty array so getDeviceCount and getDevices never
			// return null.
			if (devices == null)
				devices = new DeviceEntry[0];
			// indicate the actual number of devices read
			log(Level.INFO, String.valueOf(devices.length) + " devices found");
		}
	}

	public final void setFrame(MainFrame frame) {
		executor.setFrame(frame);
	}

	public final boolean usesSimulator() {
		return executor instanceof BuiltInExecutor;
	}

	public final void setUsesSimulator(boolean usesSimulator) {
		if (usesSimulator) {
			// Always installs a new executor, even when the requested kind is already in use, so
			// settings held only by the old one are dropped.
			setExecutor(new BuiltInExecutor());
		} else {
			// A new command-line executor has no path, so it runs the bare executable name until
			// setCmdLinePath supplies one.
			setExecutor(new CmdLineExecutor(null));
		}
	}

	public final void setCmdLinePath(String path) {
		// The path is kept by the command-line executor itself and is lost when setUsesSimulator
		// replaces it.
		if (!(executor instanceof CmdLineExecutor)) {
			log(Level.INFO, "Attempt to set path of non-cmdline executor ignored");
			return;
		}
		((CmdLineExecutor) executor).setPath(path);
		log(Level.INFO, "New path of cmdline executor set: " + path);
	}

	protected static void log(Level level, String message) {
		Logger.getLogger("core").log(level, message);
	}

	// Private methods

	private void setExecutor(Executor newExecutor) {
		if (newExecutor == null) throw new IllegalArgumentException("null executor passed");
		if (executor != null) {
			// Settings are read from the old executor before it is released, and the new one takes
			// the same device and frame.
			if(executor.getSelectedDevice() != null) {
				newExecutor.selectDevice(executor.getSelectedDevice());
			}
			newExecutor.setFrame(executor.getFrame());
			executor.release();
		}
		executor = newExecutor;
		log(Level.INFO, "New executor set: " + newExecutor.toString());
	}

}
