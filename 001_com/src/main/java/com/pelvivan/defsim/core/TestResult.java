/*
 * Base for test results: holds the parameters, the captured standard and error output text and a
 * creation time, and offers helpers that subclasses use to decode device bit maps into truth-table
 * rows. Fields are set only in the constructors and exposed through final getters.
 */
package com.pelvivan.defsim.core;

import java.util.Date;

import model.bdd.TruthRow;

/**
 * The TestResult class abstracts fetching the data obtained by the microcontroller from the process of tests.
 */

public abstract class TestResult {
    
    /////////////////------------MEMBER VARIABLES-----------////////////////////
    
    private TestParams params;
    
    /** The data contained in the standard output stream after the execution of the command-line application. */
    private String output;
    
    /** The data contained in the error output stream after the execution of the command-line application. */
    private String error;
    
    /** Time of creation of this object. */
    private Date timestamp;
    
    ////////////-------------CONSTRUCTORS--------------////////////////
    
    /** Creates an object with empty output and error. */
    public TestResult(TestParams params) {
        // Used for results built from raw device data, which have no text output; getFullReport
        // then returns an empty string.
        this(params, "", "");
    }
    
    public TestResult(TestParams params, String output, String error) {
        super();
        this.params = params;
        this.output = output;
        this.error = error;
        // The timestamp marks when the result object was built, not when the test started.
        this.timestamp = new Date();
    }

    ///////////////--------------QUERIES--------------/////////////////////
    
    /** Gets the tested circuit. */
    public final Circuit getCircuit() {
    	return params.circuit;
    }
    
    /** Queries the parameters this experiment was performed with. <p> 
     * They can only be set when creating this object. */
    public final TestParams getParams() {
    	return params;
    }
    
    /** Returns the standard output data. */
    public final String getOutput() {
    	return output;
    }
    
    /** Returns the complete error stream. */
    public final String getError() {
    	return error;
    }
    
    /** Returns both standard and error output. */
    public final String getFullReport() {  
        // The error section is appended only when the error text is non-empty.
        return error.length() == 0 ? output : output + "\nERROR:\n" + error;
    }
    
    /** Queries the date at which this object was created. */
    public final Date getTimestamp() {
        // Handing out a clone keeps callers from changing the stored Date.
        return (Date) timestamp.clone(); // return a copy of date object
    }
    
    ///////////////////-------------MISC------------//////////////////
    
    /**
     * Builds a series of truth table rows from raw inputs and outputs.
     * @param vectors input vectors represented as a bit map
     * @param outputs output vectors represented as a bit map
     * @return One row per vector, holding its input bits followed by its output bits.
     */
    protected final TruthRow[] buildFunctions(byte[] vectors, byte[] outputs) {
    	// The highest used bit of each byte becomes the first column: with 3 inputs and vector
    	// byte 0b110, input 0 reads bit 2 (1), input 1 bit 1 (1) and input 2 bit 0 (0). Outputs
    	// follow the same order from position inputs onward. outputs must hold at least as many
    	// bytes as vectors.
    	int inputs = params.circuit.getInputCount();
    	int out = params.circuit.getOutputCount();
    	
    	TruthRow[] functions = new TruthRow[vectors.length];
    	
    	for (int i = 0; i < functions.length; i++) {
    		functions[i] = new TruthRow(inputs + out);
    		for (int k = 0; k < inputs; k++)
    			functions[i].setInput(k, bitAt(vectors[i], inputs - k - 1));
    		for (int k = 0; k < out; k++)
    			functions[i].setOutput(k + inputs, bitAt(outputs[i], out - k - 1));
    	}
    	return functions;
    }
    
    /**
     * Returns the value of a bit in a byte. 
     */
    protected static boolean bitAt(byte value, int pos) {
    	// pos counts from bit 0, the least significant; e.g. bitAt(0b0100, 2) is true.
    	return (value & (1 << pos)) != 0; 
    }
    
} // end class
