/*
 * Runs one experiment on a device, usually on its own thread. Each pattern becomes one input byte
 * masked to the circuit's input count. The device is opened, a fault-free reference run is
 * transferred, then one run for the chosen defect or for each defect in the list. In every
 * response the lowest bit is the pass flag and the remaining bits, shifted down and masked to the
 * output count, are the output value. The result becomes a TestResult or BddResults and the
 * listener hears testFinished or testFailed. stop closes the driver from another thread, and
 * isFinished checks between phases keep a stopped run from notifying.
 */
package com.pelvivan.defsim.core;

import java.text.NumberFormat;
import java.util.logging.Level;

import com.pelvivan.defsim.device.ClosedDeviceException;
import com.pelvivan.defsim.device.DefsimDevice;
import com.pelvivan.defsim.device.DefsimException;
import model.base.BitVector;

/**
 * Runs a test on a DefSim device and collects its results.
 */
final class ExperimentRunner implements Runnable {

	// Fields

	public final TestOptions params;

	/**
	 * One byte per pattern, in pattern order; toInt is narrowed to its low 8 bits.
	 */
	private byte[] inputBytes;
	private boolean finished = false;

	private final DeviceEntry device;
	private DefsimDevice deviceDriver;
	private SimulationResult results; // results
	private ExecutionException error; // error, if occurred
	private Executor listener = null; // listener

	// Constructors

	/**
	 * Creates a new instance with the specified parameters.
	 */
	public ExperimentRunner(
		DeviceEntry device,
		TestOptions params,
		BitVector[] patterns,
		Executor listener)
	{
		this.params = params;
		this.device = device;
		this.inputBytes = new byte[patterns.length];
		this.listener = listener;

		for (int i = 0; i < patterns.length; i++) {
			inputBytes[i] = (byte) patterns[i].toInt();
		}

		// Mask inputs
		// With 3 inputs the mask is 0b111, so a pattern value 13 (0b1101) is sent as 5.
		maskBytes(inputBytes, params.circuit.getInputCount());
	}

	// Public methods

	public final synchronized boolean isFinished() {
		return finished;
	}

	public final void run() {
		// A runner already stopped before it starts does nothing.
		if (isFinished()) return;

		try {
			executeTest();
		} catch (Exception e) {
			// notify of error
			if (e instanceof ClosedDeviceException) {
				this.error = new ExecutionException("Experiment interrupted");
			} else {
				this.error = new ExecutionException("Error while executing experiment", e);
			}
			this.finished = true;
			if (listener != null) this.listener.onFailed(this.error);
		} finally {
			// The driver is closed on every path, a failed transfer included; close is a no-op
			// when it is already closed.
			try {
				if (deviceDriver != null) deviceDriver.close();
			} catch (DefsimException e) {
				// the run's own outcome has been reported already
			}
		}
	}

	public final synchronized void stop() {
		if (isFinished()) return;
		try {
			// Before run has opened the driver there is nothing to close; finished then ends the
			// run at its next check.
			if (deviceDriver != null) deviceDriver.close();
			// finished is set only when the close succeeds; if it fails, the error is recorded and
			// the run stays unfinished.
			finished = true;
		} catch (Exception e) {
			error = new ExecutionException("Can't stop device", e);
		}
	}

	public final SimulationResult getResults() {
		return results;
	}

	// Internal methods

	private Exception getError() {
		return error;
	}

	private void executeTest() throws DefsimException {
		long startTime = System.currentTimeMillis();

		// log
		BuiltInExecutor.log(Level.INFO, "Running test [params: " + params +
			", deviceID: " + device.name +
			", " + inputBytes.length + " input bytes" +
			", packet size: " + DefsimDevice.getPacketSize() +
			", delay: " + DefsimDevice.getDelay() + "ms" + "]...");

		// Open device driver, send inputs, and read outputs if applicable

		deviceDriver = new DefsimDevice(device.name);
		// Resets the timer so the logged device time covers only this run.
		deviceDriver.resetElapsedNanos();

		// The reference run uses the circuit's own codes, and its outputs are what each defect's
		// outputs are compared against.
		byte[] outputBytes = transferBytes(params.circuit.row, params.circuit.col);
		normalizeBytes(outputBytes);

		// A stop during the reference transfer ends the run here with no results and no
		// notification.
		if (isFinished()) return;

		if (params.mode == TestOptions.MODE_SINGLE) {
			// Single defect

			byte[] defectOutput = transferDefect(params.defect);
			// The driver is closed as soon as the transfers are done, before the responses are
			// processed.
			deviceDriver.close();

			// Pass flags must be taken before normalizeBytes, whose shift drops bit 0; with 2
			// outputs, 0x0B gives pass true and output 0b01.
			boolean[] passFail = toBits(defectOutput);
			normalizeBytes(defectOutput);

			results = new TestResult(params, inputBytes, outputBytes, defectOutput, passFail);

		} else {
			// All defects or SAF defects only

			boolean safOnly = params.mode == TestOptions.MODE_SAF;
			// Responses follow the order of getDefects, so defectOutputs[d] belongs to defect d,
			// matching BddResults' defectivePatterns[j][i] indexing.
			byte[][] defectOutputs = transferDefects(params.circuit.getDefects(safOnly));
			deviceDriver.close();

			boolean[][] passFail = new boolean[defectOutputs.length][];
			for (int d = 0; d < defectOutputs.length; d++) {
				passFail[d] = toBits(defectOutputs[d]);
				normalizeBytes(defectOutputs[d]);
			}

			results = new BddResults(params, inputBytes, outputBytes, defectOutputs, passFail);

		}

		// If stopped after the transfers, results are stored but the listener is not told.
		if (isFinished()) return;
		notifyFinished();

		long endTime = System.currentTimeMillis(); // overall time for simulation
		NumberFormat f = NumberFormat.getInstance();
		f.setGroupingUsed(false);
		f.setMaximumFractionDigits(4);
		f.setMinimumFractionDigits(4);
		BuiltInExecutor.log(Level.INFO, "Test execution finished successfully");
		// Nanoseconds are shown as seconds with exactly four decimals, so 1234567890 ns prints as
		// 1.2346.
		BuiltInExecutor.log(Level.INFO, "Device execution time: " + f.format(deviceDriver.getElapsedNanos() / 1E9) + " s");
		BuiltInExecutor.log(Level.INFO, "Total execution time: " + f.format((endTime - startTime) / 1000.0) + " s");
	}

	private synchronized void notifyFinished() {
		finished = true;
		if (listener != null) {
			listener.onCompleted();
		}
	}

	/**
	 * Transfers a series of defects coded by values + type
	 */
	private byte[][] transferDefects(Defect[] list) throws DefsimException {
		byte[][] response = new byte[list.length][];

		for (int i = 0; i < list.length; i++) {
			response[i] = transferDefect(list[i]);
		}

		return response;
	}

	private byte[] transferDefect(Defect defect) throws DefsimException {
		return transferBytes(defect.valueCode, defect.typeCode);
	}

	/**
	 * Every transfer sends the full input byte array to the circuit's module, together with the
	 * BICM flag.
	 */
	private byte[] transferBytes(byte value, byte type) throws DefsimException {
		return deviceDriver.transfer(
			params.circuit.library.code,
			value,
			type,
			params.iddq,
			inputBytes);
	}

	private static boolean[] toBits(byte[] response) {
		// Extract last (lowest) bits and.. return them
		boolean[] result = new boolean[response.length];
		for (int i = 0; i < response.length; i++) {
			result[i] = (response[i] & 0x1) != 0;
		}
		return result;
	}

	/**
	 * Shifts bytes to the right by one bit, then masks bits
	 * according to the circuit's actual outputs count
	 */
	private void normalizeBytes(byte[] response) {
		// >> 1
		for (int i = 0; i < response.length; i++) {
			// Drops the pass flag bit, so 0x0B becomes 0x05.
			response[i] >>= 1;
		}

		// Mask outputs
		maskBytes(response, params.circuit.getOutputCount());
	}

	private static void maskBytes(byte[] response, int bitCount) {
		byte mask = 0;
		for (int i = 0; i < bitCount; i++) {
			// The mask gets one low bit per iteration, so a count of 3 gives 0, 1, 3, 7; a count
			// of 0 clears every byte.
			mask = (byte) ((mask << 1) | 0x1);
		}
		for (int i = 0; i < response.length; i++) {
			response[i] &= mask;
		}
	}

}
