package com.pelvivan.defsim.core;

/**
 * Holds the name-attribute values that CircuitParser matches in a circuit's param elements to pick
 * out single settings.
 */
public final class ParamNames {

	public static final String TST_PARAM = "tst";
	public static final String BLOCK_DIAGRAM_PARAM = "block-diagram";
	public static final String GATE_SCHEMA_PARAM = "gate-schema";
	public static final String INPUTS_PARAM = "inputs";
	public static final String OUTPUTS_PARAM = "outputs";

}
