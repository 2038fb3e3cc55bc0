/*
 * Holds the outcome of a fault simulation as output functions plus one bit row per output
 * function, and derives a detection mask and a coverage figure from those rows. It is built either
 * from a pattern file written by an external run and read through PatternFile, or from arrays
 * produced by an internal simulator, where each row is filled per pattern with 'X' or '1'. Both
 * constructors finish in computeCoverage. Defect queries use the circuit from the test parameters,
 * filtered to enabled defects when the run mode is 2.
 */
package com.pelvivan.defsim.core;

import java.io.File;
import java.io.IOException;

import model.base.Pattern;
import model.bdd.BddBits;
import model.bdd.OutputFunction;

/**
 * This class contains the results of a simulation.
 */
public final class SimulationResult extends TestResult
{
    private OutputFunction[] outputFunctions;  //logical gate output functions
    private BddBits[]        patterns;
    /**
     * Rebuilt by computeCoverage from all rows; coverage stays 0.0 until that runs.
     */
    private BddBits          detectionMask;    //result mask

    private double  coverage = 0.0;
    private boolean safMode  = false;

    /**
     * Creates the SimulationResult instance.
     */
    public SimulationResult(
            TestParams params, String output, String err, File file)
        throws IOException
    {
        super(params, output, err);
        // mode 2: stuck-at (SAF) defects
        safMode = params.mode == TestParams.MODE_STUCK_AT;

        // Without a file, outputFunctions, patterns and the mask stay null and coverage stays 0.0.
        if (file == null)  return;

        PatternFile patFile;

        patFile         = new PatternFile(file);
        outputFunctions = patFile.getOutputFunctions();
        patterns        = patFile.getPatterns();

        computeCoverage();
    }


    /**
     * Constructor for internal simulator
     */
    protected SimulationResult(
            TestParams params, byte[] outputOrder, byte[] goldenValues,
            byte[][] patterns, boolean[][] iddqDet)
    {
        super(params);
        // mode 2: stuck-at (SAF) defects
        safMode = params.mode == TestParams.MODE_STUCK_AT;

        this.outputFunctions = buildFunctions(outputOrder, goldenValues);
        // One row per output function, each as long as the pattern count; patterns[j][i] is
        // pattern j's value at output i.
        this.patterns        = new BddBits[outputFunctions.length];

        for (int i = 0; i < outputFunctions.length; i++)
        {
            this.patterns[i] = new BddBits(patterns.length);

            for (int j = 0; j < patterns.length; j++)
            {
                // The conditional binds looser than ==, so in IDDQ mode iddqDet alone decides, and
                // otherwise the output value is compared with goldenValues[i].
                boolean detected  = params.iddq
                    ? iddqDet[j][i] : patterns[j][i]
                    == goldenValues[i];

                // 'X' when detected, '1' otherwise
                this.patterns[i].setValue(j, detected ? (byte) 88
                        : (byte) 49);
            }
        }

        computeCoverage();
    }

    /**
     * Returns the number of output functions.
     */
    public final int getPatternCount()
    {
        return outputFunctions.length;
    }

    /**
     * Returns count of defect
     */
    public final int getDefectCount()
    {
        // Uses the mode fixed at construction, so this count matches the indexing of getDefects
        // and getDefectAt.
        return getCircuit().getDefectCount(safMode);
    }

    /**
     * Returns array of defect
     */
    public final Defect[] getDefects()
    {
        return getCircuit().getDefects(safMode);
    }

    // returns pattern n
    public final Pattern getPattern(int n)
    {
        // Delegates to the n-th output function's getCircuit, which returns a Pattern.
        return outputFunctions[n].getCircuit();
    }


    /**
     * Returns value i of pattern n
     */
    public final String getBit(int n, int i)
    {
        // n selects the row and i the pattern position within it.
        return bitToString(patterns[n].getValue(i));
    }

    /**
     * Returns value i of output function n as a string.
     */
    public final String getOutputValue(int n, int i)
    {
        return String.valueOf((char) outputFunctions[n].valueAt(i));
    }

    /**
     * Returns value i of the detection mask
     */
    public final String getPatternString(int i)
    {
        return bitToString(detectionMask.getValue(i));
    }

    /**
     * Returns defect on pos i
     */
    private Defect getDefectAt(int i)
    {
        return getCircuit().getDefect(safMode, i);
    }

    /**
     * Returns outputFunctions.
     */
    public final OutputFunction[] getOutputFunctions()
    {
        return outputFunctions;
    }

    /**
     * Returns copy of patterns.
     */
    public final BddBits[] copyPatterns()
    {
        BddBits[] copies;

        copies = new BddBits[patterns.length];

        for (int i = 0; i < patterns.length; i++)
            copies[i] = new BddBits(patterns[i]);

        return copies;
    }

    /**
     * Returns copy of detectionMask.
     */
    public final BddBits copyDetectionMask()
    {
        return new BddBits(this.detectionMask);
    }

    /**
     * Returns coverage.
     */
    public final double getCoverage()
    {
        return coverage;
    }

    /**
     * Returns mode of simulation.
     */
    public final boolean isSafMode()
    {
        return safMode;
    }

    // makes from byte 1 or 0
    private static String bitToString(byte bit)
    {
        // Only the character '1' (49) maps to "1"; 'X' (88) and any other byte map to "0".
        return bit == 49 ? "1"
                         : "0";
    }

    // make calculation for coverage.
    private void computeCoverage()
    {
        // calculate coverage
        detectionMask = patterns.length > 0 ? new BddBits(patterns[0])
                                            : new BddBits();

        // The mask starts as a copy of the first row and each further row is combined into it with
        // andWith; with no rows it is a fresh empty BddBits.
        for (int i = 1; i < patterns.length; i++)
            detectionMask.andWith(patterns[i]);

        // Coverage is twice the count of ones in the mask, e.g. 4 ones give 8.0.
        coverage = (double) detectionMask.countOnes() * 2;
    }
}
