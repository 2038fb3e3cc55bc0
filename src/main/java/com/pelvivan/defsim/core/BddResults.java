/*
 * Holds the result of a multi-defect run as a table: for each output pattern, one ternary row with
 * an entry per defect showing whether that defect was detected. The table is either read from a
 * .tst results file or built from raw device responses. In both cases computeDetectable then folds
 * the rows into one detectable row and sets the coverage. Defect lookups go through the
 * superclass's circuit, limited to stuck-at defects when the mode is MODE_SAF.
 */
package com.pelvivan.defsim.core;

import java.io.File;
import java.io.IOException;

import model.base.BitVector;
import model.bdd.HiLoVector;
import model.bdd.TernaryVector;

public final class BddResults extends SimulationResult {

	// Results

	private HiLoVector[] patterns;
	/**
	 * Indexed as bdds[pattern].get(defect); in rows built from device data, '1' means the defect's
	 * response differed on that pattern and 'X' means it matched.
	 */
	private TernaryVector[] bdds;
	private TernaryVector detectable;

	private double coverage = 0;
	private boolean safMode = false;

	// Constructors

	public BddResults(TestOptions params, String output, String error, File coreResults) throws IOException {
		super(params, output, error);
		safMode = params.mode == TestOptions.MODE_SAF; // SAF defects only
		// With no results file, patterns, bdds and detectable stay null and coverage stays 0.
		if (coreResults == null) return;
		TstFile tstFile = new TstFile(coreResults);
		patterns = tstFile.loadBddVectors();
		bdds = tstFile.loadTable();
		computeDetectable();
	}

	protected BddResults(TestOptions params, byte[] inputs, byte[] results, byte[][] defectivePatterns, boolean[][] passFail) {
		super(params);
		safMode = params.mode == TestOptions.MODE_SAF; // SAF defects only

		patterns = toHiLoVectors(inputs, results);
		bdds = new TernaryVector[patterns.length];

		for (int i = 0; i < patterns.length; i++) {
			bdds[i] = new TernaryVector(defectivePatterns.length);
			for (int j = 0; j < defectivePatterns.length; j++) {
				// In BICM mode the device's own pass flag decides; otherwise the defect's output
				// byte is compared with the fault-free one, so 0x04 against an expected 0x05
				// differs and stores '1'.
				boolean passed = params.iddq
					? passFail[j][i]
					: defectivePatterns[j][i] == results[i];
				bdds[i].setBit(j, (byte)(passed ? 'X' : '1'));
			}
		}
		computeDetectable();
	}

	// Public methods

	public final int getOutputCount() {
		return patterns.length;
	}

	public final int getDefectCount() {
		return getCircuit().getDefectCount(safMode);
	}

	public final Defect[] getDefects() {
		return getCircuit().getDefects(safMode);
	}

	public final HiLoVector[] getPatterns() {
		return patterns;
	}

	private Defect getDefect(int index) {
		return getCircuit().getDefect(safMode, index);
	}

	public final BitVector getPattern(int index) {
		return patterns[index].getHead();
	}

	public final String getVectorString(int index, int defectIndex) {
		return bitToString(bdds[index].getBit(defectIndex));
	}

	public final String getOutputBit(int index, int bitIndex) {
		return String.valueOf((char) patterns[index].getBit(bitIndex));
	}

	public final String getDetectableString(int index) {
		return bitToString(detectable.getBit(index));
	}

	public final TernaryVector[] copyBdds() {
		TernaryVector[] copy = new TernaryVector[bdds.length];
		for (int i = 0; i < copy.length; i++) copy[i] = new TernaryVector(bdds[i]);
		return copy;
	}

	public final TernaryVector copyDetectable() {
		return new TernaryVector(detectable);
	}

	public final double getCoverage() {
		return coverage;
	}

	public final boolean isSafMode() {
		return safMode;
	}

	// Internal methods

	private static String bitToString(byte bit) {
		// Only '1' prints as "1"; 'X' and any other value print as "0".
		return bit == '1' ? "1" : "0";
	}

	private void computeDetectable() {
		// With no rows, detectable is an empty vector; otherwise it starts from the first row and
		// each later row is merged in.
		detectable = bdds.length > 0 ? new TernaryVector(bdds[0]) : new TernaryVector();
		for (int i = 1; i < bdds.length; i++) detectable.orWith(bdds[i]);
		coverage = detectable.getDensity() * 2.0;
	}

}
