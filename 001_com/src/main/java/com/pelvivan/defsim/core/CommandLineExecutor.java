/*
 * Runs an external DefSim program as a child process through a ProcessRunner on its own thread.
 * execute writes the patterns to a temporary .tst file, builds a command line from the device,
 * circuit, mode and IDDQ flag, and starts a runner. isRunning and cancel follow that runner, and
 * readResult turns its output into a SimulationResult or ParsedResult and then disposes it.
 * enumerateDevices starts its own runner with -devlist, waits about two seconds and turns each
 * non-blank output line into a Device. That runner is kept apart from the experiment's runner,
 * which alone decides what isRunning, cancel and readResult see.
 */
package com.pelvivan.defsim.core;

import com.pelvivan.defsim.device.DefsimException;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;

import model.base.Pattern;

/**
 * An internal class that encapsulates command line execution of DefSim.
 */
final class CommandLineExecutor extends Experiment
{
    private String        basePath;
    private String        executableName;
    private ProcessRunner runner = null;


    //--------------------------------------------------------------------------
    // I N T E R F A C E
    //--------------------------------------------------------------------------

    /**
     * The constructor of CommandLineExecutor class.
     *
     */
    public CommandLineExecutor(String executablePath)
    {
        String osName = System.getProperty("os.name");

        executableName = osName.startsWith("Windows") ? "defsim.exe"
                                                      : "defsim";
        basePath       = executablePath;
    }

    /**
     * Saves given patterns storing them in an external file, then pipes it into
     * command line process of DefSim.
     *
     * @param params      parameters of test.
     * @param patterns    array of patterns to process.
     * @exception         DefsimException  if creation of temp file with patterns
     *                    failed.
     */
    @Override
    public final void execute(TestParams params, Pattern[] patterns)
        throws DefsimException
    {
        File tmpFile;

        if (getDevice() == null)
            throw new DefsimException("No device selected");

        tmpFile = null;

        // A runner from an earlier call is disposed before a new one replaces it.
        if (runner != null)  runner.dispose();

        try
        {
            // The temp file reaches the process as the last argument and is also given to the
            // runner, so readResult can read results from it.
            tmpFile   = File.createTempFile("defsim_experiment", ".tst");
            (new PatternFile(tmpFile)).writePatterns(patterns);
        }
        catch (IOException e)
        {
            throw new DefsimException("Can't create temp file with patterns", e);
        }

        Vector    cmd;
        String[]  args;

        cmd = new Vector();

        // basePath is prepended exactly as given to the constructor or setBasePath, e.g. "bin/"
        // gives "bin/defsim"; without one the bare name is used.
        cmd.addElement(getExecutablePath());
        cmd.addElement("-device");
        cmd.addElement(String.valueOf(getDevice().name));
        cmd.addElement("-circuit");
        cmd.addElement(String.valueOf(params.circuit.id));

        // modes: 1 - all defects, 2 - stuck-at defects, 3 - single defect
        if (params.mode == TestParams.MODE_ALL_DEFECTS)
        {
            cmd.addElement("-all_defects");
        }
        else if (params.mode == TestParams.MODE_STUCK_AT)
        {
            cmd.addElement( "-saf_defects");
        }
        else if (params.mode == TestParams.MODE_SINGLE_DEFECT)
        {
            cmd.addElement("-single_defect");
            // Mode 3 also passes the chosen defect's index and requests -table and -quiet output;
            // a mode other than 1, 2 or 3 adds no mode flag.
            cmd.addElement(String.valueOf(params.defect.index));
            cmd.addElement("-table");
            cmd.addElement("-quiet");
        }

        // -bicm is added whenever the IDDQ flag is set, in any mode.
        if (params.iddq)  cmd.addElement( "-bicm");

        cmd.addElement(tmpFile.getAbsolutePath());

        args = (String[]) cmd.toArray(new String[cmd.size()]);

        // Returns at once; progress is seen through isRunning, and this object is handed to the
        // runner as its observer.
        startProcess(args, params, tmpFile);
    }

    /**
     * Checks if a process is still running.
     *
     * @return    true if the process is still running.
     */
    @Override
    public final boolean isRunning()
    {

        // True only while a runner exists and has not finished; before any run it is false.
        if (runner != null)
        {
            if (!runner.isFinished())  return true;
        }

        return false;
    }

    /**
     * Cancels the invocation of running process.
     */
    @Override
    public final void cancel()
    {
        if (runner != null)  runner.cancel();
    }

    /**
     * Reads the result of the last process run. Returns null if there was no
     * run or it was not successful.
     */
    @Override
    public final TestResult readResult() throws IOException
    {
        TestResult result;

        if (runner == null)  return null;

        // A failed run is disposed and yields null, the same as when no run has happened.
        if (!runner.isSuccessful())
        {
            runner.dispose();
            return null;
        }

        result = null;

        // mode 3: single defect
        if (runner.params.mode != TestParams.MODE_SINGLE_DEFECT)
        {
            // Mode 3 output is parsed from text into a ParsedResult; every other mode reads the
            // temp pattern file through SimulationResult.
            result = new SimulationResult(
                         runner.params, runner.getOutput(),
                         runner.getErrorOutput(), runner.file);
        }
        else
        {
            result = new ParsedResult(
                         runner.params, runner.getOutput(),
                         runner.getErrorOutput());
        }

        // The runner field keeps the disposed instance after this.
        runner.dispose();
        return result;
    }

    /**
     * Executes the process in command-line mode and retrieves list of supported
     * devices.
     *
     * @return   array of supported devices.
     */
    @Override
    public final Device[] enumerateDevices() throws DefsimException
    {
        // create runner; it stays in this local, so the experiment's runner in the field is kept
        ProcessRunner runner  = new ProcessRunner(
                      new String[]{ getExecutablePath(), "-devlist" }, null, null, null);

        // start runner in a separate thread
        (new Thread(runner)).start();

        // The loop below polls up to 20 times at 100 ms, about two seconds, and leaves early once
        // the runner finishes.
        int i;
        // wait for 2 sec until runner finishes
        for (i = 0; i < 20 && !runner.isFinished(); i++)
            pause(100);

        // if the runner still isn't finished, then shut down the thread of runner
        if (!runner.isFinished())
        {
            // A runner still going is cancelled and given one more second before its outcome is
            // checked.
            runner.cancel();
            pause(1000);
        }

        String    name;
        Vector    devVector;
        // check results of operation
        try
        {
            // Any failure, including a timed-out run, is rethrown as DefsimException with the
            // runner's exception as its cause.
            if (!runner.isSuccessful())  throw runner.getException();
        }
        catch (Exception e)
        {
            throw new DefsimException("Can't enumerate devices", e);
        }

        devVector  = new Vector();

        // Splits on CR and LF, trims each line and skips blank ones; each index is the line's
        // position among kept lines, e.g. "A\r\n\r\nB" gives devices 0: A and 1: B.
        for (StringTokenizer st = new StringTokenizer(runner.getOutput(), "\n\r"
                );
                st.hasMoreTokens();)
            if ((name = st.nextToken().trim()).length() > 0)
                devVector.addElement(new Device(devVector.size(), name));

        return
            (Device[]) devVector.toArray(new Device[devVector.size()]);
    }

    @Override
    public final String toString()
    {
        return getDisplayName() + " [path: " + getExecutablePath() + "]";
    }

    protected static void log(Level level, String message)
    {
        // Prefixes the message with the display name and passes it to TestManager.log at the
        // given level.
        TestManager.log(level, getDisplayName() + ": " + message);
    }

    private static String getDisplayName()
    {
        return "Command-line Executor";
    }


    protected final void setBasePath(String path)
    {
        basePath = path;
    }

    private void startProcess(String[] cmd, TestParams params, File file)
    {
        // 1 create runner/parser
        runner  = new ProcessRunner(cmd, params, this, file);

        // 2 create/start thread and execute runner there.
        (new Thread(runner)).start();
    }


    private String getExecutablePath()
    {
        // With no base path set, only the bare name is used, e.g. "defsim".
        return basePath == null ? executableName : basePath + executableName;
    }
}
