/*
 * Serves as the front end for the user interface: it loads the circuit list at construction, owns
 * the current Experiment executor and a cached device list, and forwards test, cancel, result and
 * device calls to that executor after logging them. Switching executors goes through setExecutor,
 * which moves the selected device and the listeners to the new one, so callers need not redo
 * selection or registration. Devices are known only after refreshDevices; until then the cache is
 * empty.
 */
package com.pelvivan.defsim.core;

import com.pelvivan.defsim.device.DefsimException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.base.BitVector;

/**
 * Acts as a single access point for the whole test program. It holds the
 * Executor and rules which one is used, provides storage for the read in
 * circuit descriptions and the found devices.
 */

public final class TestManager {
	
	///////////////////----------MEMBER VARIABLES----------////////////////////
	
	/** Performs an operation with the real DefSim-device. */
	private Experiment executor = null;
	
	///////////////////-------------CACHED VALUES-------------////////////////
	
	/** Cached mirror of the currently available devices. May be refreshed by interrogating the executor again. */
	private Device[] devices = new Device[0];
	
	/** The loaded circuit descriptions. */
	private Circuit[] circuits = new Circuit[0];
	
    /////////////////--------CONSTRUCTOR, CONSTANTS-----------/////////////////////
	
	/** Initializes the system. <br>
	 * Loads the circuit descriptions and sets the built-in executor.
	 * */
	public TestManager() throws DefsimException {
		// init ASIC descriptions
		
		log(Level.INFO, "Initializing core functionality...");
		
		// Start time for the load duration reported in the log.
		long startTime = System.currentTimeMillis();
		
		// A load failure is printed, logged as severe and rethrown, so the constructor completes
		// only when the circuits have loaded.
		try {
			circuits = Circuit.loadCircuits();
		}
		catch (Exception ex) {
            ex.printStackTrace();
            log(Level.SEVERE, ex.toString());
            throw new DefsimException("Can't load circuit information", ex);
		}
		
		log(Level.INFO, "Circuits descriptions parsed (" + 
		        circuits.length + " circuits, " + (System.currentTimeMillis() - startTime) + "ms)");
		
        // The built-in executor is the default; executor is still null here, so nothing is handed
        // over.
        setExecutor(new BuiltInExecutor());
    
	} // end constructor
	
	/////////////////////---------------VIEW-MODEL ACCESSOR METHODS-------------///////////////////////
	
	/** Publicly available method to start the test execution. */
	public final void execute(TestParams params, BitVector[] vectors) 
	throws DefsimException {
		log(Level.INFO, "Executing test [params: " + params.toString() +
                ", vectors: " + vectors.length + "]");
		
		// Both checks run before the executor sees the call; BuiltInExecutor repeats the device
		// check itself.
		if (executor.getDevice() == null)
			throw new DefsimException("No DefSim device selected");
		
		if (vectors.length == 0)
			throw new DefsimException("No vectors specified");
		
		// Returns once the executor has started the run; results are fetched later with
		// getResults.
		executor.execute(params, vectors);
	}
	
	/** Cancels the currently executing test and waits half a second. */
	public final void stopTest() {
		log(Level.INFO, "Stopping currently executing test...");
		executor.cancel();
		// The fixed half-second pause gives the executor time to react to the cancel before the
		// caller continues.
		try { Thread.sleep(500); } catch (InterruptedException e) { /* ignore */ }
    }
	
	/** Queries the present test results from the executor. */
	public final TestResult getResults() throws DefsimException {
		log(Level.INFO, "Getting test results...");
		TestResult result = null;
		
		try {
			// With the built-in executor this is null until a run has completed successfully.
			result = executor.readResult();
		}
		catch (IOException e) {
			throw new DefsimException("Error while trying to obtain results", e);
		}
		
		return result;
	}
	
    private boolean isExecutorReady() {
    	return executor.isReady();
    }
	
	///////////////////-------------------INTERROGATION MARKS------------------//////////////////////////////
	
	/** Tells whether the program executes the test through the built-in executor. */
	public final boolean isBuiltIn() {
		return executor instanceof BuiltInExecutor;
	}
	
	/** Tells whether the executor is currently running an experiment. */
	public final boolean isExecutorRunning() {
		// For BuiltInExecutor, isRunning is true while a runner is still working, so this reports a
		// running test.
		return executor.isRunning();
	}
	
	///////////////////-----CONVENIENCE LOOKUP METHODS---------/////////////////////////
	
	/** Returns the available circuits. */
	public final Circuit[] getCircuits() {
		return circuits;
	}
	
	/**
	 * Queries all the known devices, fetched by the last query.
	 * To obtain a refreshed set, please refer to 'refreshDevices'.
	 */
	public final Device[] getDevices() {
		return devices;
	}
	
	/** Returns the count of all available DefSim units/devices. 
	 * Will be 0 if refreshDevices() wasn't called yet.
	 */
	public final int getDeviceCount() {
		return devices.length;
	}
	
	/////////////////////-----------DEVICE MANIPULATION--------////////////////////////////
	
	/**
     * (Device refresh method)<br>
     * Fetches the currently available devices from the executor.
	 */
    public final void refreshDevices() throws DefsimException {
    	log(Level.INFO, "Fetching list of available devices...");
    	try {
    		devices = executor.enumerateDevices();
    	}
    	catch (DefsimException e) {
    		throw e;
    	}
    	finally {
    		// Runs on success and on failure, so devices is never left null and the count is
    		// always logged.
    		if (devices == null)
        		devices = new Device[0]; // always stay as empty array if not initialized
    		log(Level.INFO, String.valueOf(devices.length) + " devices found");
    	}
    }
	
    /** Returns the device with the specified index. <p>
     * <strong>For the sake of performance, this method has no checks.</strong>
	 * 'getDeviceCount()' might provide useful information before attempting to use this method.
	 */
	public final Device getDevice(int index) {
		// An index outside 0 to getDeviceCount() - 1 throws ArrayIndexOutOfBoundsException.
		return devices[index];
	}
	
	/**
     * Activates a device as recipient for the executor's commands. 
     *
     * @param device Object describing the new active device; ignored if null
     */
    public final void selectDevice(Device device) {
    	if (device == null)
    		return;
    	
    	// The device is set on the executor only; the cached list is not changed.
    	executor.setDevice(device);
    	log(Level.INFO, "Device " + device.toString() + " selected");
    }
    
    ///////////////////-------------LISTENER REGISTERING-------------///////////////////////
    
    /** Registers a listener at the current executor. */
    public final void setListener(com.pelvivan.defsim.MainFrame listener) {
    	executor.addListener(listener);
    }
    
    /////////////////////-------------EXECUTOR SWSTCHING-------------//////////////////////////////
    
    /** Switches between the built-in and the command-line executor. */
    public final void useBuiltIn(boolean use) {
    	// A new executor is created on every call, even if the same kind is already active;
    	// setExecutor carries the device and listeners over.
    	if (use)
	        setExecutor(new BuiltInExecutor());
    	else
	        setExecutor(new CommandLineExecutor(null));
    }
    
    /** Sets the base path to the calling-executor-command-line. <br>
     * <br><strong>WARNING</strong><br>
     * This will have no effect on other executor types! */
	public final void setCmdLinePath(String path) {
		// Only CommandLineExecutor has a base path; with any other executor the call is logged and
		// dropped.
		if (!(executor instanceof CommandLineExecutor)) {
			log(Level.INFO, "Attempt to set path of non-cmdline executor ignored");
			return;
		}
		
		((CommandLineExecutor) executor).setBasePath(path);
		log(Level.INFO, "New path of cmdline executor set: " + path);
	}
    
    ////////////////////----INTERNAL UTILITY & MISC METHODS----///////////////////////////
    
    protected static void log(Level level, String line) {
        // All core classes log through the logger named core.
        Logger.getLogger("core").log(level, line);
    }
    
    /** Switches the executor, handing over the selected device and the listeners
     * of the previous executor.
     *
     * @param newExecutor The Executor-to-use object
     */
    private void setExecutor(Experiment newExecutor) {
    	if (newExecutor == null)
    		throw new IllegalArgumentException("null executor passed");
    	// The new executor takes over the old one's device and listeners, and the old one loses
    	// its listeners so it no longer notifies them.
    	if (executor != null) {
    		if (executor.getDevice() != null)
    			newExecutor.setDevice(executor.getDevice());
    		newExecutor.setListeners(executor.getListenerArray());
    		executor.removeAllListeners();
    	}
	    executor = newExecutor;
	    log(Level.INFO, "New executor set: " + newExecutor.toString());
    }    
    
}// end class
