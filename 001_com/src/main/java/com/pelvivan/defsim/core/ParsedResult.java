/*
 * Turns the result of one test into a table with one row per applied input vector, holding the
 * vector, each output pin's value, an optional per-pin match flag and the row's pass/fail verdict.
 * Two constructors fill the same parallel arrays: one parses a text report with parseVectors and
 * then parseRows, the other decodes raw device bytes through buildFunctions and bit comparisons.
 * The match array exists only for voltage tests; Iddq tests leave it null, and formatRow and
 * getMatchCount check this through hasMatches. formatRow and toTable build text columns of
 * matching width for display.
 */
package com.pelvivan.defsim.core;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import model.base.BitVector;
import model.bdd.TruthRow;

/**
 * The ParsedResult class takes a DefSim report or raw device data and creates an easily accessible
 * and well formatted view of it.
 */
public final class ParsedResult extends TestResult {
    
    //////////////--------WORKING MEMBER VARIABLES------------//////////////////
    
    private BitVector[] vectors;
    
	/** Contains the pass/fail values for each vector. Size equals the number of vectors used for testing. */
    private boolean[] passes;
    
    /** Contains the actual output values for each vector and output pin. */
    private boolean[][] outputs;
    
    /** Contains the matches for each vector and output pin. 
     * <p>
     * <tt>null</tt> when the test was an Iddq test. */
    private boolean[][] matches;
    
    ///////////////--------------CONSTANTS-----------------///////////////////
    
    /* The default separator seperating the individual vectorial values from each other. */
    private static final String SEPARATOR = "      ";
    
    /////////////////-----------CONSTRUCTORS--------------///////////////////
    
    /** Constructs the class from values stored in the arguments.
     * The argument "output" should be a standard report from DefSim-software. */
    public ParsedResult(TestParams params, String output, String error) 
    throws IOException {
    	// The report text is kept by the superclass as the output; the arrays below are sized from
    	// the number of vector lines found in it.
    	super(params, output, error);
    	
    	// The text is split into rows before any array is built, so all arrays share the row
    	// count.
    	String[] rows = parseVectors(output);
    	vectors = new BitVector[rows.length];
    	
    	passes = new boolean[rows.length];
    	
    	// Each row gets one slot per circuit output; parseRows uses this length to know how many
    	// output tokens a line must have.
    	outputs = new boolean[rows.length][];
    	for (int i = 0; i < rows.length; i++)
    		outputs[i] = new boolean[params.circuit.getOutputCount()];
    	
    	// Only voltage-level tests compare good and faulty outputs per pin, so the match table is
    	// built only without Iddq.
    	if (!params.iddq) {
    		matches = new boolean[rows.length][];
    		for (int i = 0; i < rows.length; i++)
        		matches[i] = new boolean[params.circuit.getOutputCount()];
    	}
    	else
    		matches = null;
    	
    	// Any parsing error is rethrown with a common prefix, so callers see one message form for
    	// a malformed report.
    	try {
    		parseRows(rows, params.iddq);
    	} catch (IOException e) {
    		throw new IOException("Result output is incorrect: " + e.getMessage());
    	}
    
    } // end constructor
    
    /** Constructs the result of a single defect test from the raw data received from the device. */
    protected ParsedResult(TestParams params, byte[] vectors, byte[] rawGoodOutputs,
            byte[] rawSingleDefectOutputs, boolean[] rawIddqResults) {
    	// The raw-data path has no report text, so the superclass stores empty output and error
    	// strings.
    	super(params);
    	
    	int inputs = params.circuit.getInputCount();
    	int outputs = params.circuit.getOutputCount();
        
    	// Each row packs a vector's input bits followed by the faulty circuit's output bits, so
    	// outputs are read below from positions inputs through inputs + outputs - 1.
    	TruthRow[] functions = buildFunctions(vectors,
    			rawSingleDefectOutputs);
    	
    	this.vectors = new BitVector[functions.length];
    	this.outputs = new boolean[functions.length][];
    	
    	for (int i = 0; i < functions.length; i++) {
    		this.vectors[i] = functions[i].toVector();
    		this.outputs[i] = new boolean[outputs];
    		
    		for (int k = 0; k < outputs; k++)
    			this.outputs[i][k] = functions[i].get(k + inputs);
    	}
    	
    	// A voltage test passes when the whole normalized good and faulty output bytes are equal;
    	// an Iddq test takes its verdict per vector from rawIddqResults. All three raw arrays must
    	// be at least as long as vectors.
    	passes = new boolean[vectors.length];
    	for (int i = 0; i < passes.length; i++)
            passes[i] = params.iddq ? rawIddqResults[i] 
                               : (rawGoodOutputs[i] == rawSingleDefectOutputs[i]);
    	
    	if (!params.iddq) {
    		matches = new boolean[this.vectors.length][];
    		for (int i = 0; i < matches.length; i++) {
        		matches[i] = new boolean[outputs];
        		// Bits set in the XOR mark where good and faulty outputs differ; for example good
        		// 0b101 and faulty 0b100 give 0b001, so matches[i][0] is false while pins 1 and 2
        		// match.
        		byte xor = (byte) (rawGoodOutputs[i] ^ rawSingleDefectOutputs[i]);
        		for (int k = 0; k < outputs; k++)
        			matches[i][k] = !bitAt(xor, k);
        	}
    	}
    	else
    		matches = null;
        
    } // end constructor
    
    /////////----------------BASIC QUERIES----------------------////////////////
      
     /** Returns the amount of tested vectors. */
     public final int getVectorCount() {
         return vectors.length;
     }
     
     /** Returns the object representing the single defect used performing the query. */
     private Defect getDefect() {
         return getParams().defect;
     }
    
    /** Returns the ID of the single defect used performing the query. <p>
     * This is derived from the test's parameters. */
    public final int getDefectId() {
        // The params hold a defect only in single-defect mode; in the other modes TestParams
        // stores null here.
        return getDefect().index;
    }
    
    /////////////////----------OTHERS---------------////////////////////////
    
    /** Formats a single row of the table described by this object. */
    public final String formatRow(int row) {
    	// The row is the vector text, then for each pin the separator and a six-character cell
    	// (the digit plus "/OK  ", "/Fail" or five spaces), then the separator and PASS or FAIL.
    	String s = vectors[row].toString();
    	
    	for (int c = 0; c < outputs[row].length; c++) {
    		s += SEPARATOR + (outputs[row][c] ? '1' : '0');
    		
    		if (hasMatches())
        		s += "/" + (matches[row][c] ? "OK  " : "Fail");
    		else
    			s += "     ";
    	}
    	
    	s += SEPARATOR + (passes[row] ? "PASS" : "FAIL");
    	return s;
    }
    
    /** Returns the header line of the table, with separators between all elements. 
     * @return A single line of text.<br><br>
     * It should look such like:<br>
     *   <br>Inputs          Output names         PASS/FAIL */
    public final String toTable() {
    	String s = "";
    	Circuit c = getCircuit();
    	
    	for (int i = 0; i < c.getInputCount(); i++) 
    		s += c.getInput(i);
    	
    	s += SEPARATOR;
    	for (int i = 0; i < c.getOutputCount(); i++) {
    		// The padding loop adds 6 - length spaces (five for a one-letter name), so a name of
    		// up to six characters fills the same six-character cell formatRow writes per output;
    		// longer names get no padding.
    		s += c.getOutput(i);
    		// pad the output name to the column width
    		for (int k = 5 - c.getOutput(i).length(); k >= 0; k--)
    			s += ' ';
    		s += SEPARATOR;
    	}
    	s += "PASS/FAIL";
    	return s;
    }
    
    ////////////////-----------TYPE-SAVE QUERIES----------------///////////////////
    
    /** Returns true when the specified vector performed a 'pass'. Else the result is 'false'. */
    private boolean getPass(int vector) {
    	return passes[vector];
    }
    
    /** Returns a copy of the input vector that was applied to the microcontrollers input pins. */
    private BitVector getVector(int vector) {
    	return new BitVector(vectors[vector]);
    }
    
    /** Gets the voltage on the given output pin for the given test vector. */
    private boolean getActual(int vectorNumber, int output) {
    	return outputs[vectorNumber][output];
    }
    
    /** Queries -weather the good circuit output matching the faulty circuit output of the specified output one. */
    private boolean getMatch(int vectorNumber, int outputPin) {
        return matches[vectorNumber][outputPin];
    }    
    
    /** Queries the amount of outputs of the tested circuit. */
    private int getOutputCount() {
        return getCircuit().getOutputCount();
    }
    
    /** Queries the amount of compared output pairs. */
    private int getMatchCount() {
        return hasMatches() ? getCircuit().getOutputCount() : 0;
    }
    
    /** Tells weather this object is able to give any information about pin- and matches. */
    private boolean hasMatches() {
    	return matches != null;
    }
    
    //////////////////--------------PRIVATE METHODS------------------//////////////////
    
    /** Parses the given output string into single vector parts, while ignoring information lines 
     * inserted by DefSim-unit before the vectors. */
    private static String[] parseVectors(String output) {
    	// Splitting on CR and LF skips empty lines, so every token has at least one character.
    	StringTokenizer tok = new StringTokenizer(output, "\n\r");
    	Vector<String> v = new Vector<String>(tok.countTokens());
        
        // after a line with invalid start character was reached, 
        // no more vectors are recorded! 
        // CAREFUL! This shall fail when informative text has the same
        // header, ending, etc as expected report output!
        boolean record = false;
        
        while (tok.hasMoreTokens()) {
        	String s = tok.nextToken();
            
            // Recording starts at the first line beginning with 0 or 1 and ends at the next line
            // that does not; e.g. a header, two vector lines, a summary and another vector line
            // yield only the two middle lines.
            if (s.length() > 0 && (s.charAt(0) == '0' || s.charAt(0) == '1')) {
            	record = true;
                v.addElement(s);
            }
            else if (record) {
            	break;
            }
        }
        
        return v.toArray(new String[v.size()]);
    }
    
    /** Parses the input vector and the output values of every row. */
    private void parseRows(String[] contents, boolean iddqEnabled) 
    throws IOException {
        // StringTokenizer merges runs of spaces, so the wide separators count as one. A line must
        // have the input vector, one token per output and, for Iddq, a final verdict: with 3
        // outputs that is 4 tokens, or 5 with Iddq.
        for (int l = 0; l < contents.length; ++l) {
        	
            StringTokenizer tokens = new StringTokenizer(contents[l], " ");        	
            if (tokens.countTokens() != outputs[l].length + (iddqEnabled ? 2 : 1))
                throw new IOException("invalid number of tokens " + tokens.countTokens());
            
            // The vector may contain only 0 and 1; its length is not compared with the circuit's
            // input count.
            String inputVector = tokens.nextToken();
            for (int i = 0; i < inputVector.length(); i++)
                if (inputVector.charAt(i) != '0' && inputVector.charAt(i) != '1')
                    throw new IOException("invalid vector: " + inputVector);
            vectors[l] = new BitVector(inputVector);
            
            for (int o = 0; o < outputs[l].length; ++o) {
            	
                String thisOutput = tokens.nextToken().trim();
                
                // Only the first character gives the pin value; any other first character leaves
                // the default false.
                if (thisOutput.charAt(0) == '0')
                    outputs[l][o] = false;
                else if (thisOutput.charAt(0) == '1')
                    outputs[l][o] = true;
                
                // The else belongs to the inner if: in a voltage test a bare digit means the pin
                // matched and a trailing * marks a mismatch, while in an Iddq test matches is null
                // and is never touched.
                if (!iddqEnabled)
                    if (thisOutput.length() > 1) {
                    if (thisOutput.charAt(1) == '*')
                        matches[l][o] = false;
                    else
                        throw new IOException("invalid symbol at output pass/fail: " + thisOutput.charAt(1));
                }
                else
                    matches[l][o] = true;
            }
            
            if (iddqEnabled) {
                
                String iddqResult = tokens.nextToken();
                
                // The verdict token is compared case-sensitively, so only exactly Pass or Fail is
                // accepted.
                if (iddqResult.equals("Pass"))
                    passes[l] = true;
                else if (iddqResult.equals("Fail"))
                    passes[l] = false;
                else
                    throw new IOException("Result output is incorrect: only 'Pass' or 'Fail' are allowed: " + iddqResult);
                
            } else {
                // the vector passes only if all outputs match
            	passes[l] = true;
            	// Without Iddq the verdict is the AND of all pin matches, so a single * on the row
            	// makes it fail.
            	for (int i = 0; i < matches[l].length; i++)
                    passes[l] &= matches[l][i];
            }
        }
        
    } // end method
    
}// end class
