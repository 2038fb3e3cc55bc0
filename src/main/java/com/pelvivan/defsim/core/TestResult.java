/*
 * Holds a tabular test result with one row per applied vector: the input bit vector, the value of
 * each circuit output, a match flag for each output and an overall pass/fail flag. One constructor
 * parses the soft simulator's text output, taking the first block of lines that begin with 0 or 1.
 * The other builds the same tables from packed byte samples, comparing expected and actual output
 * bytes. With Iddq enabled there are no per-output checks, and pass/fail comes from the Iddq
 * result instead. getHeader and getVectorLine format the tables as aligned text rows.
 */
package com.pelvivan.defsim.core;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import model.base.BitVector;
import model.bdd.HiLoVector;

/**
 * The TestResult contains results of 'Complex Test' of of circuit, running on DEFSIM device.
 */
public final class TestResult extends SimulationResult {

    // vector lines
    private BitVector[] vectors;
    // pass/fail flags
    private boolean[] passed;
    // values of outputs
    private boolean[][] values;
    // outputs checks
    private boolean[][] checks;

    // separator of the result matrix columns
    private static final String SEPARATOR = "      ";

    /**
     * @param options
     * @param output
     * @param error
     * @throws IOException
     * @pre options != null
     * @pre output  != null
     * @pre error   != null
     */
    public TestResult(TestOptions options, String output, String error) throws IOException {
        // The raw output text is stored in the superclass and also parsed below.
        super(options, output, error);
        // parse results
        String[] vl = splitVectorLines(output);

        vectors = new BitVector[vl.length];
        values = new boolean[vl.length][];

        for (int i = 0; i < vl.length; i++) {
            // values rows are sized to the circuit's output count; parseResults uses that length
            // to know how many output tokens each line must have.
            values[i] = new boolean[options.circuit.getOutputCount()];
        }
        // checks exists only when Iddq is off; hasChecks tests it for null to choose the row
        // format.
        if (!options.iddq) {
            checks = new boolean[vl.length][];
            for (int i = 0; i < vl.length; i++) {
                checks[i] = new boolean[options.circuit.getOutputCount()];
            }
        } else {
            checks = null;
        }

        passed = new boolean[vl.length];
        try {
            parseResults(vl, options.iddq);
        } catch (IOException ioe) {
            throw new IOException("Result output is incorrect: " + ioe.getMessage());
        }
    }

    /**
     * @param options
     * @param inputs
     * @param expected
     * @param outputs
     * @param iddqResult
     * @pre options != null
     * @pre inputs  != null
     * @pre expected != null
     * @pre outputs != null
     *      inputs.length == expected.length
     *      expected.length == outputs.length
     *      (options.iddq) ? (iddqResult != null && iddqResult.length == expected.length) : true
     */
    protected TestResult(TestOptions options, byte[] inputs, byte[] expected, byte[] outputs, boolean[] iddqResult) {
        super(options);

        // Each hlv row holds the inputs in bits 0 to nIn-1 and the outputs after them, both
        // unpacked highest bit first.
        HiLoVector[] hlv = toHiLoVectors(inputs, outputs);

        int nIn = options.circuit.getInputCount();
        int nOut = options.circuit.getOutputCount();

        // create vectors to store HiLoVectors
        vectors = new BitVector[hlv.length];
        values = new boolean[hlv.length][];

        for (int i = 0; i < hlv.length; i++) {
            // Output bits nIn to nIn+nOut-1 of each row are copied into values.
            vectors[i] = hlv[i].getHead();
            values[i] = new boolean[nOut];

            for (int b = 0; b < nOut; b++) {
                values[i][b] = hlv[i].getFlag(nIn + b);
            }
        }

        // initialize pass/fail
        passed = new boolean[inputs.length];
        for (int i = 0; i < passed.length; i++) {
            // Without Iddq a vector passes only when the whole expected and actual bytes are
            // equal; e.g. expected 0b10 and actual 0b10 pass, while actual 0b11 fails.
            passed[i] = options.iddq ? iddqResult[i] :
                    (expected[i] == outputs[i]);
        }
        // per-output checks: a bit is OK when expected and actual outputs match
        if (!options.iddq) {
            checks = new boolean[vectors.length][];
            for (int i = 0; i < checks.length; i++) {
                checks[i] = new boolean[nOut];
                // XOR leaves a 1 wherever expected and actual differ; e.g. with 2 outputs,
                // expected 0b10 and actual 0b11 give cc 0b01, so output 0 is OK and output 1
                // fails.
                byte cc = (byte) (expected[i] ^ outputs[i]);
                for (int b = 0; b < nOut; b++) {
                    checks[i][b] = !bitAt(cc, nOut - b - 1);
                }
            }
        } else {
            checks = null;
        }
    }

    /**
     * Returns the number of input vectors test consists of.
     *
     * @return
     */
    public final int getVectorCount() {
        return vectors.length;
    }

    /**
     * Gets the defect to be tested bu running 'Complex Test'.
     *
     * @return
     * @post $ret != null
     */
    private Defect getDefect() {
        // TestOptions keeps a defect only in MODE_SINGLE, so this is null for the other modes.
        return getOptions().defect;
    }

    /**
     * Returns the ID of defect to be tested bu running 'Complex Test'.
     *
     * @return
     */
    public final int getDefectId() {
        return getDefect().id;
    }

    /**
     * Gets string representation of result Matrix.
     *
     * @param index
     * @return
     * @pre index >= 0 && idx < getVectorCount()
     * @post $ret != null
     */
    public final String getVectorLine(int index) {
        // Every output cell after the separator is six characters wide so the columns line up:
        // "1/OK  " and "0/Fail" with checks, or the value plus five spaces without them; the
        // overall PASS or FAIL comes last.
        String ret = vectors[index].toString();
        for (int b = 0; b < values[index].length; b++) {
            ret += SEPARATOR + (values[index][b] ? '1' : '0');
            if (hasChecks()) {
                ret += '/' + (checks[index][b] ? "OK  " : "Fail");
            } else {
                ret += "     ";
            }
        }
        return ret + SEPARATOR + (passed[index] ? "PASS" : "FAIL");
    }

    /**
     * Returns the header of result matrix.
     *
     * @return
     * @post $ret != null
     */
    public final String getHeader() {
        String ret = "";
        // The loop runs at most once and acts as an if: input names are appended only when the
        // circuit has inputs, with nothing between them, e.g. inputs a and b give "ab".
        for (Circuit cc = getCircuit(), c = cc; c.getInputCount() > 0; c = cc) {
            for (int i = 0; i < c.getInputCount(); i++) {
                ret += c.getInput(i);
            }
            break;
        }
        ret += SEPARATOR;
        for (int i = 0; i < getCircuit().getOutputCount(); i++) {
            ret += getCircuit().getOutput(i);
            // Pads each output name to at least six characters to match the six-wide cells of
            // getVectorLine; e.g. a 2-character name gets 4 spaces, and a name of 6 or more
            // characters gets none.
            for (int s = 5 - getCircuit().getOutput(i).length(); s >= 0; s--) {
                ret += ' ';
            }
            ret += SEPARATOR;
        }
        return ret + "PASS/FAIL";
    }

    /**
     * Retreives the pass/fail flag for particular test row.
     *
     * @param index
     * @return
     * @pre index >= 0 && idx < getVectorCount()
     */
    private boolean isPassed(int index) {
        return passed[index];
    }

    /**
     * Retreives particular vector of the test.
     *
     * @param index
     * @return
     * @pre index >= 0 && idx < getVectorCount()
     * @post $ret != null
     */
    private BitVector getVectorCopy(int index) {
        return new BitVector(vectors[index]);
    }

    /**
     * Gets the particular value for particular test line.
     *
     * @param index
     * @param out
     * @return
     * @pre index >= 0 && idx < getVectorCount()
     * @pre out >= 0 && out < getOutputCount()
     */
    private boolean getValue(int index, int out) {
        return values[index][out];
    }

    /**
     * Returns the pass/fail flag for particular vector and particular output bit.
     *
     * @param index
     * @param out
     * @return
     * @pre index >= 0 && idx < getVectorCount()
     * @pre out >= 0 && out < getOutputCount() || getCheckCount() == 0
     * @pre hasChecks()
     */
    private boolean getCheck(int index, int out) {
        return checks[index][out];
    }

    /**
     * Gets the number of outputs in the circuit.
     *
     * @return
     */
    private int getOutputCount() {
        return getCircuit().getOutputCount();
    }

    /**
     * Gets the number of checks, performed by running 'Complex Test' on the circuit.
     *
     * @return
     */
    private int getCheckCount() {
        return hasChecks() ? getCircuit().getOutputCount() : 0;
    }

    /**
     * Answers whether checks, performed by 'Complex Test', were presented in specification.
     *
     * @return
     */
    private boolean hasChecks() {
        return (checks != null);
    }

    /**
     * Splits the string into single lines with results.
     *
     * @param output
     * @return
     * @pre output != null
     * @post $ret != null
     */
    private static String[] splitVectorLines(String output) {
        // Splits on both CR and LF, so CRLF output works, and blank lines disappear because empty
        // tokens are skipped.
        StringTokenizer stk = new StringTokenizer(output, "\n\r");
        Vector lines = new Vector(stk.countTokens());
        boolean started = false;
        while (stk.hasMoreTokens()) {
            String s = stk.nextToken();
            // Keeps only the first contiguous run of lines starting with 0 or 1; lines before it
            // are skipped and the first other line after it ends the scan. e.g. a header, "01 1",
            // "10 0", a footer and "11 1" keep only the two middle lines.
            if (s.length() > 0 && (s.charAt(0) == '0' || s.charAt(0) == '1')) {
                started = true;
                lines.addElement(s);
            } else if (started) {
                break;
            }
        }
        return (String[]) lines.toArray(new String[lines.size()]);
    }

    /**
     * Parses results of simulation taken from soft simulator.
     *
     * @param vl
     * @param iddq
     * @throws IOException
     * @pre vl != null
     */
    private void parseResults(String[] vl, boolean iddq) throws IOException {
        for (int i = 0; i < vl.length; i++) {
            StringTokenizer stk = new StringTokenizer(vl[i], " ");
            // Each line must hold the vector, one token per output and, with Iddq, one more
            // Pass/Fail token; e.g. 2 outputs need 3 tokens without Iddq and 4 with it.
            if (stk.countTokens() != values[i].length + (iddq ? 2 : 1)) {
                throw new IOException("invalid number of tokens " + stk.countTokens());
            }
            String vec = stk.nextToken();
            for (int j = 0; j < vec.length(); j++) {
                if (vec.charAt(j) != '0' && vec.charAt(j) != '1') {
                    throw new IOException("invalid vector: " + vec);
                }
            }
            vectors[i] = new BitVector(vec);

            for (int b = 0; b < values[i].length; b++) {
                String s = stk.nextToken().trim();
                // Only the first character sets the value; a token starting with any other
                // character leaves the default false.
                if (s.charAt(0) == '0') {
                    values[i][b] = false;
                } else if (s.charAt(0) == '1') {
                    values[i][b] = true;
                }

                if (!iddq) {
                    // Without Iddq a trailing '*' marks a mismatch on that output, e.g. "1*" is
                    // value 1 failing and "0" is value 0 OK; any other second character is
                    // rejected.
                    if (s.length() > 1) {
                        if (s.charAt(1) != '*') {
                            throw new IOException("invalid symbol at output pass/fail: " + s.charAt(1));
                        } else {
                            checks[i][b] = false;
                        }
                    } else {
                        checks[i][b] = true;
                    }
                }
            }

            if (iddq) {
                String s = stk.nextToken();
                // Matched case-sensitively: only "Pass" and "Fail" are accepted.
                if (s.equals("Pass")) {
                    passed[i] = true;
                } else if (s.equals("Fail")) {
                    passed[i] = false;
                } else {
                    throw new IOException("Result output is incorrect: " +
                            "only 'Pass' or 'Fail' are allowed: " + s);
                }
            } else {
                // Without Iddq a vector passes only if every output check passed; a circuit with
                // no outputs therefore always passes.
                passed[i] = true;
                for (int b = 0; b < checks[i].length; b++) {
                    passed[i] &= checks[i][b];
                }
            }
        }
    }
}
