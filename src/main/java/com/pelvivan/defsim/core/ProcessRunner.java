/*
 * Runs one external simulator command on its own thread and reports the outcome to an Executor.
 * run launches the process, drains stdout and stderr through two StreamReader threads, waits for
 * the process to exit and for the readers to stop, then checks the exit code and the readers'
 * errors. Each failure goes through fail, which records an ExecutionException, marks the run
 * finished, deletes the output file and calls onFailed. isFinished, isSucceeded, getError and the
 * output getters read the state that run leaves behind; the output getters need run to have
 * created the readers first.
 */
package com.pelvivan.defsim.core;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

/**
 * Class ProcessRunner helps to run experiment on DEFSIM soft simulator
 * as an external process.
 */
final class ProcessRunner implements Runnable {

    // command to run
    private final String[] command;
    // executor owner
    private final Executor executor;
    // output file
    public final File outputFile;
    // experiment options
    public final TestOptions options;
    // execution status tracking
    private boolean finished = false;
    // process
    private Process process = null;
    // output redirector
    private StreamReader outputReader;
    private StreamReader errorReader;
    // error caught
    private ExecutionException error = null;

    /**
     * @param command
     * @param options
     * @param executor
     * @param outputFile
     * @pre command       != null
     * @pre options       != null
     * @pre command.length > 0
     */
    public ProcessRunner(String[] command, TestOptions options, Executor executor, File outputFile) {
        this.command = command;
        this.executor = executor;
        this.outputFile = outputFile;
        this.options = options;
    }

    /**
     * {@inheritDoc}
     */
    public final void run() {
        // reset status
        error = null;
        finished = false;
        // Builds a space-joined copy of the command for the log only; it starts with a space, e.g.
        // " sim -a".
        String cmd = new String();
        for (int i = 0; i < command.length; i++) {
            cmd += ' ' + command[i];
        }
        CmdLineExecutor.log(Level.INFO, "Executing: " + cmd);
        try {
            // process execution
            process = Runtime.getRuntime().exec(command);

            // run stream readers
            outputReader = new StreamReader(process.getInputStream());
            errorReader = new StreamReader(process.getErrorStream());

            // Both streams are drained concurrently so that the process does not stall on a full
            // pipe while waitFor is pending.
            outputReader.start();
            errorReader.start();

            // Blocks this thread until the process exits.
            process.waitFor();
        } catch (IOException e) {
            fail(new ExecutionException("Can't execute process", e));
            return;
        } catch (InterruptedException e) {
            fail(new ExecutionException("Process was interrupted", e));
            return;
        } finally {
            // stop stream readers
            if (outputReader != null) {
                // The finally block asks the readers to stop on every path; on the two early
                // returns above they are not awaited.
                outputReader.requestStop();
            }
            if (errorReader != null) {
                errorReader.requestStop();
            }
        }

        // wait until stream readers stop
        outputReader.awaitTermination();
        // Waiting for both readers ensures their buffers hold all the output before the exit code
        // and errors are checked.
        errorReader.awaitTermination();

        // process ended normally
        if (process.exitValue() != 0) {
            // A non-zero exit code fails the run and skips the reader checks.
            fail(new ExecutionException("Process returned error value: " + process.exitValue()
                    + ": " + errorReader.getOutput().trim(), error));
            return;
        }
        // Reader failures are checked only after a zero exit code; the first one found fails the
        // run and ends it.
        if (outputReader.getError() != null) {
            fail(new ExecutionException("Can't get process output stream",
                    outputReader.getError()));
            return;
        }
        if (errorReader.getError() != null) {
            fail(new ExecutionException("Can't get process error stream",
                    errorReader.getError()));
            return;
        }
        // finished is set here on this path; fail sets it on the others.
        finished = true;
        if (executor != null) {
            executor.onCompleted();
        }
    }

    /**
     * Determines whether the process is finished.
     *
     * @return
     */
    public final boolean isFinished() {
        return finished;
    }

    /**
     * Determines whethet the process ended successfully.
     *
     * @return
     */
    public final boolean isSucceeded() {
        // true only when run reached an end and no failure was recorded, e.g. false while the
        // process is still running and false after fail.
        return (finished && error == null);
    }

    /**
     * Stops the process.
     */
    public final void destroy() {
        if (process != null) {
            // Has no effect before run has started the process.
            process.destroy();
        }
    }

    /**
     * Stops the process if it still runs and removes its output file.
     */
    public final void release() {
        destroy();
        deleteOutputFile();
    }

    /**
     * Return captured error or null.
     *
     * @return
     */
    public final ExecutionException getError() {
        return error;
    }

    /**
     * Returns output buffer of the OutputReader.
     *
     * @return
     */
    public final String getOutput() {
        // Needs run to have created the readers first.
        return outputReader.getOutput();
    }

    /**
     * Returns a error output buffer of the OutputReader.
     *
     * @return
     */
    public final String getErrorOutput() {
        return errorReader.getOutput();
    }

    /**
     * Marks the process as failed and finished.
     *
     * @param e
     * @pre e != null
     */
    private void fail(ExecutionException e) {
        // error and finished are set before the executor is notified, so a listener that queries
        // this runner already sees the failure.
        error = e;
        finished = true;

        // on failure output file is to be removed
        deleteOutputFile();

        if (executor != null) {
            executor.onFailed(e);
        }
    }

    /**
     * Removes the output file, since the process failed.
     */
    protected final void deleteOutputFile() {
        if (outputFile == null) {
            return;
        }

        try {
            // A failed delete is not reported; File.delete signals failure by returning false.
            outputFile.delete();
        } catch (Exception ignore) {
        }
    }
}
