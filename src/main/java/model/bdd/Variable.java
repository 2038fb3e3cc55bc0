/*
 * Holds one logic signal of a decision-diagram model: an index, a label, role flags for input,
 * output, constant and delayed, and a boolean value with a computed flag. Inputs get values
 * through setValue, constants from a constructor, and subclasses compute values by overriding
 * ensureComputed and resolveDependencies; the base ensureComputed succeeds only when computed is
 * already set. A cycle is refresh, which clears computed for ordinary variables and moves
 * nextValue into value for delayed ones, followed by ensureComputed. forceValue sets skipReset so
 * that one refresh leaves a forced value in place, and toString writes the VAR# line that the
 * parsing constructor reads.
 */
package model.bdd;

import model.base.LineParseException;
import model.base.SettingReader;
import model.base.VariableException;

/** Logic value or signal with an optional assigned computational graph. 

All variables in a Binary Decision Diagram (including inputs, outputs,
and those whose only purpose is to supply their values to other graphs)
are stored in objects of this class or its derivatives. */
public class Variable {
  /** Index (position) of this variable in an array. */
  protected int index;
  /** Symbolic label. */
  protected String label;
  /** True if this variable is an input node. */
  protected boolean input;
  /** True if this variable is marked as output. */
  protected boolean output;
  /** True if this variable has a fixed value. */
  protected boolean constant;
  /** True if a computed value takes effect only on the next refresh. */
  protected boolean delayed;
  /** Current value. */
  protected boolean value;
  /** Flag indicating whether the current value of this variable is up to date.
  If this flag is set to false, the associated graph will be evaluated. */
  protected boolean computed = false;
  /** True if the next refresh() should keep a forced value. */
  protected boolean skipReset = false;
  /** Value to be applied on the next refresh of a delayed variable. */
  protected boolean nextValue = false;
  
  /** Create an empty variable. */
  public Variable() { this(0, new String(), new String()); }
  
  /** Create a variable of specified type and index.
  Possible flags are "i" and "c" for input and constant, respectively. */
  public Variable(int idx, String lbl, String flags) {
    index = idx;
    label = lbl;
    parseFlags(flags);
    // Inputs and constants never need graph evaluation, so marking them computed lets
    // ensureComputed pass for them.
    if (constant || input) computed = true;
  }
  
  /** Create a constant variable with specified name and value. */
  public Variable(int idx, String lbl, boolean val) {
    // The "c" flag makes the variable constant and computed before the value is stored.
    this(idx, lbl, "c");
    value = val;
  }
  
  /** Create a copy of this variable. */
  public Variable(Variable other) {
    // An empty flag string leaves every flag false, and the flags are then copied one by one;
    // skipReset and nextValue are not copied and start false.
    this(other.index, other.label, new String());
    input = other.input;
    constant = other.constant;
    delayed = other.delayed;
    output = other.output;
    computed = other.computed;
    value = other.value;
  }
  
  /** Create a variable from its text representation.
  @throws LineParseException if line format is invalid. */
  public Variable(String s) throws LineParseException {
    int indBeg, indMid, indEnd, q1, q2;
    s = s.trim();
    if (!s.startsWith("VAR# "))
      throw new LineParseException("VAR# tag expected");
    // Everything from the first space is kept and trimmed, so "VAR# 3: (i___) "a"" becomes "3:
    // (i___) "a"" and s begins with the index.
    s = s.substring(s.indexOf(' ')).trim();
    // Format: VAR# index: (signature) "label"
    indBeg = s.indexOf(':');
    // Each search starts at the previous marker, so the colon, '(', ')' and the quoted label must
    // appear in that order.
    indMid = s.indexOf('(', indBeg);
    indEnd = s.indexOf(')', indMid);
    q1 = s.indexOf('"', indEnd) + 1;
    q2 = s.indexOf('"', q1);
    if (indBeg < 0 || indMid < 0 || indEnd < 0 || q1 < 0 || q2 < 0)
      throw new LineParseException("variable format is incorrect");
    try { index = Integer.parseInt(s.substring(0, indBeg).trim()); }
    catch (NumberFormatException ex) {
      throw new LineParseException("variable index is invalid");
    }
    // The substring starts at '(' itself; parseFlags skips it, along with '_' and any other
    // character it does not recognize.
    parseFlags(s.substring(indMid, indEnd));
    if (constant || input) computed = true;
    label = s.substring(q1, q2);
    if (!constant) return;
    // Get constant value, if variable is a constant
    if (q2 == s.length() - 1) --q2;
    int val = SettingReader.parseNamedValue("VAL", s.substring(q2+1), false);
    // Only 0 and 1 are accepted as a constant's value; VAL = 2, for example, rejects the line.
    if (val == 0) value = false;
    else if (val == 1) value = true;
    else throw new LineParseException("invalid constant value: " + val);
  }
  
  /** Assign new value to this variable, delay or skip if necessary. */
  public final void setValue(boolean v) {
    // Calls on non-input variables are ignored; a delayed input keeps its current value and stores
    // the new one in nextValue.
    if (!input) return;
    if (delayed) nextValue = v;
    else value = v;
  }
  
  /** Get current value of this variable.
  For performance reasons, this method does not check if the associated graph
  is up to date (in case if they were updated, but the flag "computed" is not
  true). To make sure the value is valid, either call one of the "compute"
  methods that would evaluate the associated graph or call ensureComputed()
  before this method. */
  public final boolean getValue() { return value; }
  
  /** Signal that associated graphs of all variables need updating. */
  public final void refresh() {
    // Inputs and constants return here, before the skipReset and delayed handling, and stay
    // computed across every refresh.
    if (input || constant) {computed = true; return;}
    // A forced value survives exactly one refresh, because the flag is consumed here.
    if (skipReset) { skipReset = false; return; }
    computed = false;
    // applyNextValue marks a delayed variable computed again, so the value stored during the
    // previous cycle becomes current only now.
    if (delayed) applyNextValue();
  }
  
  /** Force a value onto a non-constant variable and mark it computed,
  so that the next refresh() keeps it. */
  public final void forceValue(boolean v) {
    // Constants ignore forcing; any other variable, including an input, takes the value.
    if (constant) return;
    value = v;
    computed = true;
    skipReset = true;
  }
  
  public final boolean isConstant() { return constant; }
  
  public final String getLabel() { return label; }
  
  public final boolean isDelayed() { return delayed; }
  
  public final boolean isInput() { return input; }
  
  public final boolean isOutput() { return output; }
  
  public final boolean isComputed() { return computed; }
  
  /** Compute and store value of this variable's graph if necessary.
  @throws VariableException if computation fails due to missing dependencies
    or endless loops in the underlying computational graph. */
  public void ensureComputed() throws VariableException {
    // The base class has no graph, so it can only confirm a value that is already computed;
    // otherwise it fails and reports its index.
    if (computed) return;
    throw new VariableException(index, "can't compute variable");
  }
  
  /** Get textual representation of this variable and its graph, if any. */
  public String toString() {
    // Example output: VAR#   3:  (i_______)  "a"; a constant adds a tab and VAL = 0 or 1, as the
    // parsing constructor expects.
    String s = "VAR#   " + index + ":  (" + getSignature() + ")  \"" +
      label + "\"";
    if (constant) {
      s += "\tVAL = ";
      if (value) s += "1"; else s += "0";
    }
    return s;
  }
  
  /** Apply the pending value of a delayed variable. */
  protected final void applyNextValue() {
    // For delayed variables, the value left in nextValue by setValue or by a graph evaluation
    // becomes current and counts as computed.
    if (!delayed) return;
    value = nextValue;
    computed = true;
  }
  
  /** Get the flags of this variable as a string of 8 characters. */
  public final String getSignature() {
    // Positions 0 to 3 mark input, output, constant and delayed, and positions 4 to 7 are always
    // '_'; an output constant gives "_oc_____".
    char[] sgn = {'_','_','_','_','_','_','_','_'};
    if (input) sgn[0] = 'i';
    if (output) sgn[1] = 'o';
    if (constant) sgn[2] = 'c';
    if (delayed) sgn[3] = 'd';
    return new String(sgn);
  }
  
  /** Resolve inter-object dependencies, if any.
  Derived classes should resolve dependencies of their "Graph" objects. */
  protected void resolveDependencies(Variable[] vs) throws VariableException {}
  
  /** Set flags based on characters in a flag string.
  Possible flag characters are 'i' for input, 'c' for constant,
  'o' for output and 'd' for delayed. */
  private void parseFlags(String s) {
    // Flags are only ever switched on here, never cleared, so calling this twice adds flags
    // together.
    for (int i = 0; i < s.length(); ++i)
      switch (s.charAt(i)) {
        case 'i': input = true; break;
        case 'c': constant = true; break;
        case 'o': output = true; break;
        case 'd': delayed = true; break;
      }
  }
}
