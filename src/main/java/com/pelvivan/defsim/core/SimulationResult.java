/*
 * Holds the outcome of one experiment together with the options it ran with, the simulator's
 * stdout and stderr text, and the moment the object was built. Subclasses fill in the result
 * tables; the constructors here only record the options and messages and stamp the current date.
 * toHiLoVectors and bitAt turn packed byte samples into HiLoVector rows whose first bits are the
 * circuit inputs and whose remaining bits are the outputs. The input and output counts come from
 * the circuit stored in the options.
 */
package com.pelvivan.defsim.core;

import java.util.Date;

import model.bdd.HiLoVector;

/**
 * The SimulationResult contains results of experiment. Also it stores all data related to it: circuit,
 * experiment options as well as string messages, output by the simulator.
 */
public abstract class SimulationResult {

    // experiment options
    private TestOptions options;
    // output string
    private String output;
    // error output string
    private String error;
    // date and time of result generation
    private Date date;

    /**
     * @param options
     * @pre options != null
     */
    public SimulationResult(TestOptions options) {
        // Delegates with empty messages, so getMessage returns just the empty output and never
        // adds the ERROR section.
        this(options, "", "");
    }

    /**
     * @param options
     * @param output
     * @param error
     * @pre options != null
     * @pre output != null
     * @pre error != null
     */
    public SimulationResult(TestOptions options, String output, String error) {
        this.options = options;
        this.output = output;
        this.error = error;
        // The timestamp is taken when the object is constructed, not when the simulator itself
        // finished.
        this.date = new Date();
    }

    /**
     * Gets the circuit used in the experiment.
     *
     * @return
     * @post $ret != null
     */
    public final Circuit getCircuit() {
        // Reads the circuit straight from the options, so it is null when the options were built
        // without a circuit.
        return options.circuit;
    }

    /**
     * Returns the options used for the experiment.
     *
     * @return
     */
    public final TestOptions getOptions() {
        return options;
    }

    /**
     * Gets the string messages, ehich were output to stdout by the simulator.
     *
     * @return
     * @post $ret != null
     */
    public final String getOutput() {
        return output;
    }

    /**
     * Gets the string messages, ehich were output to stderr by the simulator.
     *
     * @return
     * @post $ret != null
     */
    public final String getError() {
        return error;
    }

    /**
     * Gets joined messages, output to stdout and stderr.
     *
     * @return
     * @post $ret != null
     */
    public final String getMessage() {
        // An empty error string means no stderr section; e.g. output "a" and error "b" give
        // "a\nERROR:\nb", while error "" gives just "a".
        if (error.length() == 0) {
            return output;
        } else {
            return output + "\nERROR:\n" + error;
        }
    }

    /**
     * Gets the time and date, when result was obtained.
     *
     * @return
     * @post $ret != null
     */
    public final Date getDate() {
        // Returns a clone, so callers cannot change the stored timestamp through the returned
        // Date.
        return (Date) date.clone();
    }

    /**
     * Transforms the arrays of input vectors and output vectors of the circuit into the HiLoVector's.
     *
     * @param inputs
     * @param outputs
     * @return
     * @pre inputs != null
     * @pre outputs != null
     * @pre outputs.length == inputs.length
     * @post $ret != null
     */
    protected final HiLoVector[] toHiLoVectors(byte[] inputs, byte[] outputs) {
        // Each byte packs one sample with the highest used bit first; e.g. with 3 inputs, vector
        // bit 0 takes byte bit 2, bit 1 takes bit 1 and bit 2 takes bit 0.
        int nIn = options.circuit.getInputCount();
        int nOut = options.circuit.getOutputCount();
        HiLoVector[] ret = new HiLoVector[inputs.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = new HiLoVector(nIn + nOut);
            for (int b = 0; b < nIn; b++) {
                ret[i].setBit(b, bitAt(inputs[i], nIn - b - 1));
            }
            for (int b = 0; b < nOut; b++) {
                // Output bits go after the inputs, are set with setHardBit rather than setBit, and
                // use the same reversed order; e.g. with 2 outputs, vector bit nIn reads byte bit
                // 1 and bit nIn+1 reads byte bit 0.
                ret[i].setHardBit(nIn + b, bitAt(outputs[i], nOut - b - 1));
            }
        }
        return ret;
    }

    /**
     * Retrieves the value of particular bit of the byte simulation result.
     *
     * @param b
     * @param idx
     * @return
     */
    protected static boolean bitAt(byte b, int idx) {
        // Tests bit idx counted from the least significant end; e.g. b = 0b0101 gives true for idx
        // 0 and 2 and false for idx 1.
        return ((b & (1 << idx)) != 0);
    }
}
