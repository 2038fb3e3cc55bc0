/*
 * Runs experiments through an external defsim command-line tool instead of the built-in simulator.
 * execute writes the patterns to a temporary .tst file, builds the tool's arguments from the
 * selected device and test options, and starts a ProcessRunner on a new thread. isRunning, stop
 * and getResults all act on the process held in one field. getResults turns a successful run into
 * BddResults or TestResult and releases the process. listDevices starts a short "-devlist" run of
 * its own and makes one device per non-blank output line.
 */
package com.pelvivan.defsim.core;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;

import model.base.BitVector;

/**
 * Implements a command-line executor.
 * Executes a command line tool.
 */
final class CmdLineExecutor extends Executor {

	private String path;
	private String executable;
	private ProcessRunner process = null;

	public CmdLineExecutor(String path) {
		this.path = path;
		String os = System.getProperty("os.name");
		// On Windows the tool is looked up as "defsim.win32", on other systems as "defsim".
		if (os.startsWith("Windows")) {
			this.executable = "defsim.win32";
		} else {
			this.executable = "defsim";
		}
	}

	@Override
	public final void execute(TestOptions params, BitVector[] patterns) throws ExecutionException {
		if (this.getSelectedDevice() == null) throw new ExecutionException("No device selected");

		if (process != null) {
			// Releases any earlier run before the field is replaced by the new one.
			process.release();
		}

		// Write test patterns to a file
		File tempFile;
		try {
			// The pattern file must exist before the tool starts, because its path is the tool's
			// last argument.
			tempFile = File.createTempFile("defsim_experiment", ".tst");
			TstFile tstFile = new TstFile(tempFile);
			tstFile.writeVectors(patterns);
		} catch (IOException e) {
			throw new ExecutionException("Can't create temp file with patterns", e);
		}

		Vector commands = new Vector();
		commands.addElement(this.getExecutablePath());
		commands.addElement("-device");
		commands.addElement(String.valueOf(this.getSelectedDevice().index));
		commands.addElement("-circuit");
		commands.addElement(String.valueOf(params.circuit.id));
		// Test type 1 selects all defects, 2 stuck-at defects only, and 3 one defect by id with
		// table, quiet output; any other value adds no mode flag.
		if (params.mode == TestOptions.MODE_ALL) {
			commands.addElement("-all_defects");
		} else if (params.mode == TestOptions.MODE_SAF) {
			commands.addElement("-saf_defects");
		} else if (params.mode == TestOptions.MODE_SINGLE) {
			commands.addElement("-single_defect");
			commands.addElement(String.valueOf(params.defect.id));
			commands.addElement("-table");
			commands.addElement("-quiet");
		}
		if (params.iddq) commands.addElement("-bicm");
		commands.addElement(tempFile.getAbsolutePath());

		this.startProcess((String[]) commands.toArray(new String[commands.size()]), params, tempFile);
	}

	@Override
	public final boolean isRunning() {
		if (process == null) return false;

		if (! process.isFinished()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final void stop() {
		if (process != null) {
			process.destroy();
		}
	}

	@Override
	public final SimulationResult getResults() throws IOException {
		if (process == null) return null;

		// A failed run is released and reported as null, the same as having no run at all.
		if (! process.isSucceeded()) {
			// E.g. broken
			process.release();
			return null;
		}

		SimulationResult result = null;

		// Uses the options stored when the run started, not any set since.
		if (process.options.mode != TestOptions.MODE_SINGLE) {
			result = new BddResults(
				process.options,
				process.getOutput(),
				process.getErrorOutput(),
				process.outputFile);
		} else {
			result = new TestResult(
				process.options,
				process.getOutput(),
				process.getErrorOutput());
		}

		process.release();
		return result;
	}

	@Override
	public final DeviceEntry[] listDevices() throws ExecutionException {
		// The listing run stays in this local, so the experiment run in the process field, which
		// isRunning, stop and getResults use, is kept. It has no executor, so its end is not
		// reported to the frame as a finished experiment.
		ProcessRunner process = new ProcessRunner(new String[]{getExecutablePath(), "-devlist"}, null, null, null);
		new Thread(process).start();

		// Let the listing run for a limited time, checking a fixed number of times
		for (int i = 0; i < 20 && ! process.isFinished(); i++) sleep(100);
		if (! process.isFinished()) {
			// Timed out
			process.destroy();
			sleep(1000);
		}

		try {
			if (! process.isSucceeded()) {
				// The error recorded by the process is rethrown and wrapped along with any other
				// exception from the check.
				throw process.getError();
			}
		} catch (Exception e) {
			throw new ExecutionException("Can't enumerate devices", e);
		}

		Vector devices = new Vector();
		StringTokenizer st = new StringTokenizer(process.getOutput(), "\n\r");
		while (st.hasMoreTokens()) {
			String line = st.nextToken().trim();
			if (line.length() > 0) {
				// Devices are numbered 0, 1, ... by non-blank lines, so output lines "A", "", "B"
				// give indexes 0 and 1.
				devices.addElement(new DeviceEntry(devices.size(), line));
			}
		}
		return (DeviceEntry[]) devices.toArray(new DeviceEntry[devices.size()]);
	}
	
	@Override
	public final String toString() {
		return getExecutorName() + " [path: " + getExecutablePath() + "]";
	}

	protected static void log(Level level, String msg) {
		CoreController.log(level, getExecutorName() + ": " + msg);
	}

	private static String getExecutorName() {
		return "Command-line Executor";
	}

	// Internal methods

	/**
	 * Sets path where the defsim command-line tool is located.
	 */
	protected final void setPath(String path) {
		this.path = path;
	}

	private void startProcess(String[] commands, TestOptions params, File tstFile) {
		process = new ProcessRunner(commands, params, this, tstFile);
		new Thread(process).start();
	}

	private String getExecutablePath() {
		// A path naming a file (as Browse... in the preferences chooses it) is the module itself;
		// a directory path is joined with the executable name with no separator, so it must end
		// with one.
		if (path == null) return executable;
		else if (new File(path).isFile()) return path;
		else return path + executable;
	}

}
