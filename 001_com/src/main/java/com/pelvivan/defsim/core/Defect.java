/*
 * Holds one defect of a circuit as immutable data: its position in the defect arrays, a display
 * name, an enabled flag and the two bytes sent to the device to switch the defect on.
 */
package com.pelvivan.defsim.core;

/**
 * Represents a single defect. 
 */

public final class Defect {
	
	/** The defect's index in the arrays of defects. */
	public final int index;
	
	/** A readble description of this defect's location in the circuit. */
	public final String name;
	
	public final boolean enabled;
	
	/** Set of bits which must be passed to the microcontroller to activate the defect. */
	public final byte firstByte;
	
	/** Set of bits which must be passed to the microcontroller to activate the defect. */
	public final byte secondByte;		
	
	/**
	 * row is stored as firstByte and col as secondByte; ExperimentRunner sends secondByte as the
	 * first of the two selection bytes.
	 */
	protected Defect(final int index, 
			final String name, 
			final boolean enabled,
			final byte row, 
			final byte col) {
		super();
		this.index = index;
		this.name = name;
		this.enabled = enabled;
		this.firstByte = row;
		this.secondByte = col;
	}	
	
	/**
	 * Returns the human readable description of this defect. 
	 */
	@Override
	public final String toString() {
		return name;
	}
	
}// end class
