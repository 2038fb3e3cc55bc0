/*
 * Bundles one test's settings: the circuit, a mode constant, the defect for single-defect runs and
 * whether an Iddq test replaces the voltage-level test. All fields are final, and toString builds
 * the label used in log lines.
 */
package com.pelvivan.defsim.core;

/**
 * Test parameters, chosen by users while using the program. <br>
 * The object prevents co-existence of mutually exclusive / redundant / invalid values. */
public final class TestParams {
	
	/**
	 * Used only by the no-argument constructor for a placeholder without circuit or defect.
	 */
	protected static final int MODE_NONE = 0;
	
	public static final int
	MODE_ALL_DEFECTS = 1,
	MODE_STUCK_AT = 2,
	MODE_SINGLE_DEFECT = 3;
	
	/** Tells weather this object is configured to execute an Iddq (current) test or not. 
	 * An ordinary, voltage-level test is executed otherwise. */
	public final boolean iddq;
	
	public final int mode;
	
	/** Tested circuit. */
	public final Circuit circuit;
	
	/** The tested defect. Always <tt>null</tt>, except for the mode <tt>MODE_SINGLE_DEFECT</tt>. */
	public final Defect defect;

	@Override
	public String toString() {
		String s = circuit.name;

		// MODE_NONE and unknown mode values add no text, leaving just the circuit name.
		switch (mode) {
		case MODE_ALL_DEFECTS: s += ", all defects"; break;
		case MODE_STUCK_AT: s += ", stuck-at defects"; break;
		case MODE_SINGLE_DEFECT: s += ", single defect: " + defect; break;
		}            	

		if (iddq)
			s += ", Iddq activated";
		return s;
	}

	/** Creates parameters without circuit and defect. */
	private TestParams(int mode, boolean iddq) {
		this.mode = mode;
		this.iddq = iddq;
		this.defect = null;
		this.circuit = null;
	};
	
	public TestParams(Circuit circuit, int testMode, Defect defect, boolean iddq) {
		this.circuit = circuit;
		this.mode = testMode;
		this.iddq = iddq;
        // A defect passed with any other mode is dropped, so defect is non-null only in
        // single-defect mode.
        this.defect = testMode == MODE_SINGLE_DEFECT ? defect : null;
	};

	protected TestParams() {
		this(MODE_NONE, false);
	}
		
}// end class
