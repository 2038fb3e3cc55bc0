/*
 * Represents one decision node that refers to a variable by index. After resolveDependencies binds
 * the Variable object, getValue computes it on demand and getNextIndex uses it to pick the high or
 * low successor. The input flag inverts the variable's value. Nodes are read from and written to
 * one text line holding the absolute and relative indexes, a signature, the two successors, V =
 * variable index and a quoted label. Both copy constructors leave the bound variable null.
 */
package model.bdd;

import model.base.LineParseException;
import model.base.SettingReader;
import model.base.VariableException;

/** Node of a graph, consisting of two successors 
(low: side input is 0, high: side input is 1), connected variable,
and some other data. */
public final class Node {
  /** Index of this node in all nodes within an associated graph. */
  protected int absoluteIndex;
  /** Index of this node within its graph. */
  protected int relativeIndex;
  /** True if this node is an input node. */
  protected boolean input = false;
  /** Symbolic label of this node. */
  protected String label;
  /** Index of node's variable within the model's array. */
  protected int variableIndex;
  /** Variable connected to this node. */
  protected Variable variable = null;
  /** Index of the successor node for the logic 0 (LOW) value of main input. */
  protected int low;
  /** Index of the successor node for the logic 1 (HIGH) value of main input. */
  protected int high;
  /** Custom flag that can be used during evaluation of this node to prevent
  endless loops. */
  protected boolean visited = false;
  
  /** Create a node with specified index and location in BDD. */
  private Node(int absIndex, int relIndex, String lbl, String flags, int varIndex,
  int lo, int hi) {
    // Negative indexes and successors are clamped to 0, and a relative index larger than the
    // absolute one is also reset to 0.
    if (absIndex < 0) absoluteIndex = 0;
    else absoluteIndex = absIndex;
    if (relIndex < 0 || absIndex < relIndex) relativeIndex = 0;
    else relativeIndex = relIndex;
    label = lbl;
    parseFlags(flags);
    variableIndex = varIndex;
    if (lo < 0) low = 0; 		else low = lo;
    if (hi < 0) high = 0; else high = hi;
 }
  
  /** Create a node from its text representation. */
  public Node(String s) throws LineParseException {
    // BDD nodes in text format look as follows:
    // 3   0:  (i)  GRP (  1		 2	 )	 	 V =  6	  	"VAR 6"
    // node index : (signature) successors var = index "label"
    int indBeg, indMid, indEnd, sigEnd, labEnd, valBeg, valEnd, labBeg;
    // In the sample line, the first space ends the absolute index 3, the colon ends the relative
    // index 0, the first parentheses hold the signature, the second hold the successors 1 and 2, V
    // = 6 comes next, and the last two quotes enclose the label.
    s = s.trim();
    indBeg = s.indexOf(' ');
    // If no space separates the two indexes, a tab is used instead.
    if (indBeg < 0) indBeg = s.indexOf('\t');
    indMid = s.indexOf(':', indBeg);
    indEnd = s.indexOf('(', indMid);
    sigEnd = s.indexOf(')', indEnd);
    valBeg = s.indexOf('(', sigEnd);
    valEnd = s.indexOf(')', valBeg);
    // The label is found from the end of the line, so it may itself contain parentheses or colons;
    // labBeg is the opening quote and labEnd the closing one.
    labEnd = s.lastIndexOf('"');
    labBeg = s.lastIndexOf('"', labEnd - 1);
    if (indBeg < 0 || indMid < 0 || indEnd < 0 || sigEnd < 0 || labBeg < 0
    || labEnd < 0 || valBeg < 0 || valEnd < 0)
      throw new LineParseException("node format is invalid");
    try {
      absoluteIndex = Integer.parseInt(s.substring(0, indBeg).trim());
      relativeIndex = Integer.parseInt(s.substring(indBeg, indMid).trim());
      // Because absolute = start + relative with start >= 0, an absolute index smaller than the
      // relative one cannot be valid.
      if (absoluteIndex < 0 || relativeIndex < 0
      || absoluteIndex < relativeIndex)
        throw new NumberFormatException();
    } catch (NumberFormatException ex) {
      throw new LineParseException("node indexes are invalid");
    }
    parseFlags(s.substring(indEnd + 1, sigEnd));
    String successors = s.substring(valBeg + 1, valEnd).trim();
    try {
      // The successors are split at a space or, failing that, a tab; with no separator the value
      // is rejected, and "1\t2" gives low 1 and high 2.
      int lowHighSep = successors.indexOf(' ');
      if (lowHighSep < 0) lowHighSep = successors.indexOf('\t');
      if (lowHighSep < 1) throw new NumberFormatException();
      low = Integer.parseInt(successors.substring(0, lowHighSep).trim());
      high = Integer.parseInt(successors.substring(lowHighSep).trim());
      if (low < 0 || high < 0)
        throw new NumberFormatException();
    } catch (NumberFormatException ex) {
      throw new LineParseException("node successors are invalid");
    }
    label = s.substring(labBeg + 1, labEnd);
    // The variable index is read from the text between the successor list and the label.
    variableIndex = SettingReader.parseNamedValue("V",
      s.substring(valEnd + 1, labBeg), false);
  }
  
  /** Create a node with specified index and location in Binary Decision Diagram,
  and copy its properties from an existing node. */
  public Node(int graphStart, int graphRel, Node other) {
    // All data is copied, and then the node is renumbered: negative arguments become 0, and start
    // 5 with relative 2 gives absolute 7.
    this(other);
    if (graphStart < 0) graphStart = 0;
    if (graphRel < 0) graphRel = 0;
    absoluteIndex = graphStart + graphRel;
    relativeIndex = graphRel;
  }
  
  /** Create a copy of specified node. */
  public Node(Node other) {
    // The copy starts with visited false and no bound variable, so getValue fails until
    // dependencies are resolved again.
    absoluteIndex = other.absoluteIndex;
    relativeIndex = other.relativeIndex;
    label = other.label;
    input = other.input;
    variableIndex = other.variableIndex;
    variable = null;
    low = other.low;
    high = other.high;
 }
  
  private boolean isInput() { return input; }
  
  /** Return index of this node in the array of all model's nodes. */
  private int getAbsoluteIndex() { return absoluteIndex; }
  
  private String getLabel() { return label; }
  
  /** Return index of this node in its graph (starting from 0). */
  private int getRelativeIndex() { return relativeIndex; }
  
  private int getVariableIndex() { return variableIndex; }
  
  private int getLow() { return low; }
  
  private int getHigh() { return high; }
  
  /** Evaluate the node's variable, invert if dependent on inverted input. 
  @throws VariableException if node's variable is not properly resolved or
    does not exist. */
  public final boolean getValue() throws VariableException {
    // An unbound node has a null variable; the NullPointerException this causes is turned into a
    // VariableException. A variable that is already computed is not asked again.
    try { if (!variable.computed) variable.ensureComputed(); }
    catch (NullPointerException ex) {
      throw new VariableException("dependencies are not resolved");
    }
    // For example, a true variable on an input node gives false.
    return variable.getValue() ^ input; // invert output if enabled
  }
  
  /** Compute value of the node's variable and return its next successor.
  This method does not check if the node was already evaluated, for performance
  reasons. To prevent evaluation of a node or graph twice, call Variable's
  ensureComputed() before this method is called.
  @throws VariableException if node's variable is not properly resolved or
    does not exist. */
  public final int getNextIndex() throws VariableException {
    if (getValue()) return high; else return low;
  }
  
  /** Get text representation of this node. */
  public final String toString() {
    // Example output: "   7   2:  (____)\t(\t0\t3)  V = 4\t"x"".
    String s = "   " + absoluteIndex + "   " + relativeIndex;
    s += ":  (" + getSignature() + ")\t";
    s += "(\t" + low + '\t' + high + ")";
    s += "  V = " + variableIndex + "\t\"" + label + "\"";
    return s;
  }
  
  /** Get the flags of this node as a string of 4 characters. */
  private String getSignature() {
    // Only position 0 is used, with 'I' for an input node, and parseFlags reads it back.
    char[] sgn = {'_', '_', '_', '_'};
    if (input) sgn[0] = 'I';
    return new String(sgn);
  }
  
  private void bindVariable(Variable v) throws VariableException {
    // Binding succeeds only when the candidate's own index equals the wanted variable index.
    if (variableIndex == v.index) { variable = v; return; }
    throw new VariableException("can't resolve dependencies in node "
      + absoluteIndex);
  }
  
  /**
   * The slot at variableIndex is tried first, which matches when variables sit at their own index;
   * otherwise the whole array is searched. If nothing matches, no exception is raised here.
   */
  protected final void resolveDependencies(Variable[] vars)
  throws VariableException {
    // First, try the variable stored at position variableIndex
    if (variableIndex < vars.length)
      try { bindVariable(vars[variableIndex]);  return;
      } catch (VariableException ex) {} // Do nothing yet
    // If not, find the variable with the matching index
    for (int i = 0; i < vars.length; ++i)
      if (vars[i].index == variableIndex) bindVariable(vars[i]);
  }
  
  /**
   * Only uppercase 'I' is recognized; every other character is ignored.
   */
  private void parseFlags(String s) {
    for (int i = 0; i < s.length(); ++i)
      switch (s.charAt(i)) {
        case 'I': input = true; break;
      }
  }
}
