/*
 * Runs experiments on an attached DefSim device through its native library by starting an
 * ExperimentRunner on a new thread and keeping it as the current run. Starting, cancelling,
 * checking progress and reading results all go through that single runner field, which stays null
 * until the first execute.
 */
package com.pelvivan.defsim.core;

import java.io.IOException;
import java.util.logging.Level;

import com.pelvivan.defsim.device.DefsimException;
import com.pelvivan.defsim.device.DefSimDevice;

import model.base.BitVector;

/**
 * Sends commands to the DefSim-device and recieves data via the Java-Interface. <br>
 * The class acts as a transport layer between higher-level classes and the DefSim device.
 */

public final class BuiltInExecutor extends Experiment {
	
	/////////////////-----------MEMBER VARIABLES--------------/////////////////////
	
	/** Executes and stores the results of the currently running test. 
	 * Will be NULL before any experiment was started. */
	private ExperimentRunner runner = null;
	
    /**
     * Any Throwable from the library probe, errors as well as exceptions, is reported as
     * unavailable instead of propagating.
     */
    private static boolean isAvailable() {
    	log(Level.INFO,"Probing availability... ");
    	try {
    		DefSimDevice.isLibraryAvailable();
    		log(Level.INFO, "Available");
    		return true;
    	} catch (Throwable t) {
    		log(Level.INFO, "Not available");
    		return false;
    	}    	
    }
        
    
    /////////////--------------VIEW-MODEL ACCESSOR METHODS------------///////////////

    @Override
    public final void execute(TestParams params, BitVector[] vectors) throws DefsimException {
        // ensure that an experiment/test can be executed before performing it        
        if (getDevice() == null)
            throw new DefsimException("No device selected");
        
        // isRunning is true while a started runner has not finished, so this rejects a second run
        // while one is in progress; a finished runner is simply replaced.
        if (isRunning())
        	throw new DefsimException("Already executing experiment...");
        
    	runner = new ExperimentRunner(getDevice(), params, vectors, this);
    	// The run continues on its own thread; completion or failure reaches this executor through
    	// the listener callbacks the runner calls.
    	new Thread(runner).start();
    }
    
    /** Queries the result data produced by the last experiment, or null if none was started. */
    @Override
    public final TestResult readResult() throws IOException {
    	// The runner stores its result only near the end of a successful run, so this returns null
    	// while a test is still running or after one failed.
    	return runner == null ? null : runner.getResult();
    }
    
    ////////////////////---------------INTERROGATION METHODS-----------------////////////////////
    
    @Override
    public final boolean isRunning() {
    	return runner != null ? !runner.isFinished() : false;
    }
    
    /**
     * Only a runner that is still working is stopped; otherwise the call does nothing.
     */
    @Override
    public final void cancel() {
    	if (isRunning())
    		runner.stop();
    }    
    
    /////////////////--------------MISC METHODS-----------------///////////////////
    
    /** Queries the present DefSim devices connected to this computer. */
    @Override
    public final Device[] enumerateDevices() throws DefsimException {
        // The library probe is a precondition here; its failure is wrapped in DefsimException with
        // the cause kept.
        try {
        	DefSimDevice.isLibraryAvailable();
        }
        catch (Throwable t) {
        	 throw new DefsimException("Can't enumerate devices", t); 
        }
        
        String[] names = DefSimDevice.listDevices();
        Device[] devices = new Device[names.length];
                
        // Each device gets its position in the listing as its index.
        for (int i = 0; i < names.length; i++)
    		devices[i] = new Device(i, names[i]); 
    	
    	return devices;
    }
    
    ///////////////////----------OVERRIDDEN METHODS--------------/////////////////////
    
    /** @return A human-readable string representing this executor. */
    @Override
    public final String toString() {
        return displayName();
    }
    
    //////////////////-------VISIBLE STATIC METHODS-------//////////////////
    
    /** Sends a message to the core logger, prefixed with this executor's name. */
    protected static void log(Level level, String message) {
        TestManager.log(level, displayName() + ": " + message);
    }
    
    ////////////////----------MANIPULATIVE METHODS--------------//////////////////////
    
    private static String displayName() {
        return "Built-In Executor";
    }
    
} // end class
