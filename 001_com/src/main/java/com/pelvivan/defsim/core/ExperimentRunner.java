/*
 * Carries out one test on the device: it sends the input bytes for the fault-free circuit, then
 * for one defect or for every defect of the chosen set, and builds a ParsedResult or a
 * SimulationResult from the answers. It runs as a Runnable on a thread started by BuiltInExecutor,
 * reports success or failure to that executor through notifyFinished or notifyError, and can be
 * halted from another thread by stop, which closes the device handle. The finished flag is checked
 * between phases, so a stopped run returns without calling notifyFinished.
 */
package com.pelvivan.defsim.core;

import java.text.NumberFormat;
import java.util.logging.Level;

import com.pelvivan.defsim.device.ClosedDeviceException;
import com.pelvivan.defsim.device.DefsimException;
import com.pelvivan.defsim.device.DefSimDevice;
import com.pelvivan.defsim.device.DeviceException;

import model.base.BitVector;

/**
 * Executes the test by communicating with DefSim's device.
 */
final class ExperimentRunner implements Runnable {
	
    /** Parameters of the test being executed. */
    public final TestParams params;
    
	/** Values to be send to the microcontroller during an ordinary test. */
    private byte[] inputBytes;
    
    /** Reflective value of the thread state. */
    private boolean finished = false;
    
    /** The device the test is executed on. */
    private final Device device;
    
    /** The interface to the real DefSim device. */
    private DefSimDevice deviceHandle;
	
	/** The result built from the outputs the microcontroller sent. */
	private TestResult result;
    
    /** A reference to the error occured while executing this thread, ot null. */
    private DefsimException error;
    
    /** Notified for a ready response. */
    private Experiment listener = null;
        
    /** Prepares the object before maybe running it multithreaded. */
    public ExperimentRunner(final Device device, final TestParams params,
    		final BitVector[] vectors, final Experiment listener) {
    	super();
    	
    	this.params = params;
    	this.device = device;
    	
    	// Each vector is reduced to its integer value in one byte, so at most eight inputs fit;
    	// masking then clears bits above the circuit's input count, e.g. 3 inputs keep only 0b111.
    	this.inputBytes = new byte[vectors.length];
    	this.listener = listener;
    	
    	for (int i = 0; i < vectors.length; i++)
    		inputBytes[i] = (byte)vectors[i].toInt();
    	
    	// reset all unused bits to remove garbage
		maskBits(inputBytes, params.circuit.getInputCount());
    }
    
    public final synchronized boolean isFinished() {
    	return finished;
    }
    
    /** Runs the experiment unless it is already finished. */
    public final void run() {
    	// A runner that was stopped before its thread started does nothing.
    	if (isFinished())
    		return;
    	
        try {
            execute();
        } catch (Exception e) {
        	// A closed device is reported as an interruption; other failures keep the original
        	// cause.
        	if (e instanceof ClosedDeviceException)
        		error = new DefsimException("Experiment interrupted");
        	else
        		error = new DefsimException("Error while executing experiment", e);
        	finished = true;
        	if (listener != null) {
        		listener.notifyError(error);
        	}
        } finally {
        	// The handle is closed however the run ends; close does nothing once it is closed.
        	try {
        		if (deviceHandle != null)
        			deviceHandle.close();
        	} catch (DeviceException e) {
        		// the run's own outcome has been reported already
        	}
        }
        
    }
    
    public final synchronized void stop() {
    	if (isFinished())
    		return; // nothing to do with an already finished thread
    	
        try {
        	// Closing the handle is how a running transfer gets ended; finished is set only if
        	// close succeeds, otherwise the error is recorded and the run goes on. Before the
        	// handle is opened there is nothing to close, and finished ends the run at its next
        	// check.
        	if (deviceHandle != null)
        		deviceHandle.close();
            finished = true;
        } catch (Exception e) {
            error = new DefsimException("Can't stop device", e);
        }
    }
	
    public final TestResult getResult() {
    	return result;
    }
    
    private Exception getError() {
        return error;
    }
    
    /////////////////--------------MANIPULATIVE METHODS-----------///////////////////////
        
    private void execute() throws DeviceException {
    	long time = System.currentTimeMillis();
    	    	
    	BuiltInExecutor.log(Level.INFO, "Running test [params: " + params + 
    			", deviceID: " + device.name + ", " + inputBytes.length + " input bytes]...");
    	
    	// The handle is opened by device name for each run, and its timer is reset so
    	// getElapsedNanos covers only this run.
    	deviceHandle = new DefSimDevice(device.name);
    	deviceHandle.resetElapsedNanos();    	
    	
    	// The fault-free reference run uses the circuit's own row and col bytes as the selection
    	// pair.
    	byte[] goodOut = readOutput(params.circuit.row, params.circuit.col);
    						  
    	normalizeOutput(goodOut);
        
        if (isFinished())
        	return;
    	

    	if (params.mode == TestParams.MODE_SINGLE_DEFECT) {
    		byte[] faultyOut = readDefectOutput(params.defect);
    		
    		// toBooleans must run before normalizeOutput, because bit 0 carries the Iddq result
    		// and the shift removes it.
    		boolean[] iddq = toBooleans(faultyOut);
    		normalizeOutput(faultyOut);
    		
    		result = new ParsedResult(params, inputBytes, goodOut, faultyOut, iddq);
    	} else {
    		// Any mode other than single defect, including MODE_ALL_DEFECTS, tests a defect list;
    		// only MODE_STUCK_AT asks the circuit for its stuck-at subset.
    		boolean stuckAt = params.mode == TestParams.MODE_STUCK_AT;
    		Defect[] defects = params.circuit.getDefects(stuckAt);
    		// One device transfer per defect, in defect order, so the outer index matches defects.
    		byte[][] faultyOut = readDefectOutputs(defects);
    		
    		boolean[][] iddq = new boolean[faultyOut.length][];
    		for (int i = 0; i < faultyOut.length; i++) {
        		iddq[i] = toBooleans(faultyOut[i]);
    			normalizeOutput(faultyOut[i]);
    		}
    		
    		result = new SimulationResult(params, inputBytes, goodOut, faultyOut, iddq);
    	}
    	
    	// A stop during the defect runs leaves the result set but skips notifyFinished and the
    	// timing log.
    	if (isFinished())
    		return;
    	
		markFinished();
		
		time = System.currentTimeMillis() - time;
		NumberFormat f = NumberFormat.getInstance();
		f.setGroupingUsed(false);
		f.setMaximumFractionDigits(4);
		f.setMinimumFractionDigits(4);
		BuiltInExecutor.log(Level.INFO, "Test execution finished successfully");
		// Elapsed nanos are divided by 1e9 and shown with exactly four decimals and no grouping in
		// the default locale's format, e.g. 1234567890 ns prints as 1.2346 s.
		BuiltInExecutor.log(Level.INFO, "Device execution time: " + f.format(deviceHandle.getElapsedNanos() / 1000000000.) + " s");
		BuiltInExecutor.log(Level.INFO, "Total execution time: " + f.format(time / 1000.) + " s");
	}
	
	private synchronized void markFinished() {
		finished = true;
		// The listener is notified while this object's lock is held.
		if (listener != null) listener.notifyFinished();
	}
	
    /**
     * Reads output from circuits with single defects.
     *
     * @param defects defects used in the experiment set
     * @return microcontroller output for each defect in bytes.
     * @throws DeviceException if fatal error occurred
     */
    private byte[][] readDefectOutputs(Defect[] defects) throws DeviceException {
    	byte[][] result = new byte[defects.length][];
    	
    	for (int i = 0; i < defects.length; i++)
    		result[i] = readDefectOutput(defects[i]);
    	
    	return result;
    }
    
    private byte[] readDefectOutput(Defect defect) throws DeviceException {
		// secondByte goes first as tx1 and firstByte as tx0, in the same positions as the
		// circuit's row and col in the reference run.
		return readOutput(defect.secondByte, defect.firstByte);
	}

	private byte[] readOutput(byte tx1, byte tx0) throws DeviceException {
			
		// Every transfer sends the same inputBytes; only the selection bytes differ, and the Iddq
		// flag is passed through from the params.
		return deviceHandle.transfer(params.circuit.library.code, tx1, tx0, params.iddq, inputBytes);
	}
	    
    //////////////////----------------CONVENIENCE METHODS--------------/////////////////////
    
    /** Creates a boolean array from the lowest bit of each byte. */
    private static boolean[] toBooleans(byte[] values) {
    	boolean[] result = new boolean[values.length];
    	
    	for (int i = 0; i < values.length; i++)
    		result[i] = (values[i] & 1) != 0;
    	
    	return result;
    }
    
    private void normalizeOutput(byte[] values) {
    	// The shift is arithmetic on a signed byte, so a set top bit is copied downward; the mask
    	// that follows clears those copies. E.g. 0b10110101 with 3 outputs shifts to 0b11011010
    	// and masks to 0b010.
    	for (int i = 0; i < values.length; i++)
        	values[i] >>= 1;
        
        maskBits(values, params.circuit.getOutputCount());    	
    }
    
    /**
     * Makes all MSB bits zero. This is necessary to remove potential garbage values from unused
     * pins of the circuit. Otherwise it would be complicated to compare the whole values
     * in the bitmap to each other.
     *
     * @param values - the values recieved from the device.
     * @param pins - the correct number of outputs as used by the circuit.
     */
    private static void maskBits(byte[] values, int pins) {
   	 // mask gets one low bit per pin: 3 pins give 0b00000111, and 8 or more give all ones, leaving
   	 // values unchanged.
   	 byte mask = 0;
        for (int i = 0; i < pins; i++)
        	mask = (byte) ((byte) (mask << 1) | 1);
        
        for (int i = 0; i < values.length; i++)
        	values[i] &= mask;    	
    }
	
}
