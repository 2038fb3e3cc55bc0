/*
 * Describes one defect by its numeric id, display name and stuck-at flag, plus the value and type
 * codes that ExperimentRunner sends to the device.
 */
package com.pelvivan.defsim.core;

public final class Defect {
	
	public final int id;
	public final String name;
	public final boolean saf;

	public final byte typeCode;
	public final byte valueCode;

	/**
	 * Creates new Defect.
	 */
	protected Defect(int id, String name, boolean saf, byte typeCode, byte valueCode) {
		this.id = id;
		this.name = name;
		this.saf = saf;
		this.typeCode = typeCode;
		this.valueCode = valueCode;
	}

	public final String toString() { return name; }

}
