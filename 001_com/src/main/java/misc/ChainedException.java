/*
 * An exception that keeps an optional wrapped Exception in its own field, separate from
 * Throwable's cause, and includes that exception in toString and in both printStackTrace
 * overloads.
 */
package misc;

import java.io.PrintStream;
import java.io.PrintWriter;

public class ChainedException extends Exception {

	/** The wrapped exception (may be null). */
	private Exception cause;

	/**
	 * Create a new Exception
	 */
	public ChainedException() {
		super();
	}

	/**
	 * Create a new Exception with a specified message.
	 */
	public ChainedException(String message) {
		super(message);
	}

	/**
	 * Wraps an underlying Exception.
	 */
	public ChainedException(Exception cause) {
		// The empty message makes getMessage return an empty string rather than null when only a
		// cause is wrapped.
		this("", cause);
	}

	/**
	 * Create a new Exception with an attached cause
	 */
	public ChainedException(String message, Exception cause) {
		super(message);
		// Only this field holds the cause; Throwable.getCause is not set by these constructors.
		this.cause = cause;
	}

	/**
	 * Returns the underlying Exception.
	 */
	public final Exception getWrappedException() {
		return this.cause;
	}

	/**
	 * Appends the description of the wrapped exception, if any.
	 */
	public final String toString() {
		String message = super.toString();
		if (cause != null) {
			// The wrapped exception's description is appended on a new line after this exception's
			// own.
			message += "\n" + "Caused by: " + cause.toString();
		}
		return message;
	}

	/**
	 * Prints this exception's stack trace as well as the stack trace of the contained exception.
	 * 
	 * @see java.lang.Throwable#printStackTrace(PrintWriter)
	 */
	public final void printStackTrace(PrintWriter printWriter) {
		super.printStackTrace(printWriter);
		if (cause != null) {
			// The wrapped trace is printed in full after this one's trace, so nested
			// ChainedExceptions print each level in turn.
			cause.printStackTrace(printWriter);
		}
	}

	/**
	 * Prints this exception's stack trace as well as the stack trace of the contained exception.
	 * 
	 * @see java.lang.Throwable#printStackTrace(PrintStream)
	 */
	public final void printStackTrace(PrintStream printStream) {
		super.printStackTrace(printStream);
		if (cause != null) {
			// Same ordering as the PrintWriter overload.
			cause.printStackTrace(printStream);
		}
	}
}
