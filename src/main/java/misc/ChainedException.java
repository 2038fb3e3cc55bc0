/*
 * Exception that can carry a nested Exception as its cause: toString appends a "Caused by" line
 * with the cause's text, and both printStackTrace overloads print this trace followed by the
 * cause's full trace.
 */
package misc;

import java.io.PrintStream;
import java.io.PrintWriter;

public class ChainedException extends Exception {
  private Exception cause;


  public ChainedException() {
    super();
  }


  public ChainedException(String s) {
    super(s);
  }


  /**
   * Passes an empty message, so getMessage returns "" rather than null.
   */
  public ChainedException(Exception e) {
    this("", e);
  }


  public ChainedException(String s, Exception e) {
    super(s);
    cause = e;
  }


  public final Exception getNestedException() {
    return cause;
  }


  public String toString() {
    String s = super.toString();

    if (cause != null) {
      s += "\nCaused by: " + cause.toString();
    }

    return s;
  }


  public void printStackTrace(PrintWriter writer) {
    super.printStackTrace(writer);
    if (cause != null) {
      cause.printStackTrace(writer);
    }
  }


  public void printStackTrace(PrintStream stream) {
    super.printStackTrace(stream);
    if (cause != null) {
      cause.printStackTrace(stream);
    }
  }
}
