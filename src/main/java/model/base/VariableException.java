/*
 * Chained exception whose variable-index constructor formats messages like "Error (VAR: 3): msg".
 */
package model.base;

import misc.ChainedException;

public class VariableException extends ChainedException {
	public VariableException(String msg) {
		super(msg);
	}


	public VariableException(int varIndex, String msg) {
		super("Error (VAR: " + varIndex + "): " + msg);
	}


	public VariableException(String msg, Exception e) {
		super(msg, e);
	}
}
