package model.base;

public final class LineParseException extends VariableException {
	public LineParseException(String msg) {
		super(msg);
	}


	public LineParseException(int lineNumber, String msg) {
		super("Error (line " + lineNumber + "): " + msg);
	}


	private LineParseException(String msg, Exception e) {
		super(msg, e);
	}
}
