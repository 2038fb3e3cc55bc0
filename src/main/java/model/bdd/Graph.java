/*
 * Stores one decision path as an array of Node objects whose relative indexes equal their array
 * positions and whose absolute indexes run upward from start. The text constructor reads a GRP#
 * header and then LEN node lines from the SettingReader, and toString writes the same layout. Once
 * resolveDependencies has bound each node to its Variable, evaluate walks from node 0 along the
 * chosen successors, and the last node, whose chosen successor is 0, gives the result.
 */
package model.bdd;

import java.io.IOException;
import model.base.LineParseException;
import model.base.SettingReader;
import model.base.VariableException;

/** Graph of a Binary Decision Diagram, aka "path". 

Provides a means to store, modify, and evaluate the graph of
one BDD variable (aka "function" or "path"). */
public final class Graph {
  /** Index of this graph. */
  protected int index;
  /** Absolute index of the first node of this graph. */
  protected int start;
  /** Nodes of this graph. */
  protected Node[] nodes;
  
  /** Create a graph of specified size. */
  private Graph(int graphIndex, int graphStart, Node[] nds) {
    // Each copied node is renumbered to absolute index graphStart+i and relative index i, so
    // positions in the source array decide the numbering.
    if (graphIndex < 0)
      throw new IllegalArgumentException("graph index is <0: " + graphIndex);
    if (graphStart < 0)
      throw new IllegalArgumentException("graph start index is <0: " + graphStart);
    if (nds.length == 0)
      throw new IllegalArgumentException("graph is empty");
    index = graphIndex;
    start = graphStart;
    nodes = new Node[nds.length];
    for (int i = 0; i < nds.length; ++i)
      nodes[i] = new Node(graphStart, i, nds[i]);
  }
  
  /** Create a graph of specified size from an array of nodes. */
  private Graph(int graphIndex, Node[] nds) throws LineParseException {
    // This constructor keeps the nodes' own indexes; node i must have relative index i and
    // absolute index start+i, with start taken from the first node.
    if (graphIndex < 0) 
      throw new LineParseException("graph index is <0: " + graphIndex);
    if (nds.length == 0)
      throw new LineParseException("graph is empty");
    index = graphIndex;
    start = nds[0].absoluteIndex;
    nodes = new Node[nds.length];
    for (int i = 0; i < nds.length; ++i) {
      if (nds[i].absoluteIndex != i + start || nds[i].relativeIndex != i)
        throw new LineParseException("while creating graph from array of nods: "
          + "node " + i + " indexes are incorrect");
      nodes[i] = new Node(nds[i]);
    }
  }
  
  /** Load and create a graph from text representation. */
  public Graph(String s, SettingReader r)
  throws LineParseException, IOException {
    // The check runs before trimming, so the tag must open the line.
    if (!s.startsWith("GRP# "))
      throw new LineParseException("GRP# expected");
    int ind = 0, indBeg, indMid, indEnd, indLast;
    s = s.trim();
    // Format: GRP# index: BEG = start, LEN = length -----
    indBeg = s.indexOf('#') + 1;
    indMid = s.indexOf(':', indBeg);
    indEnd = s.indexOf(',', indMid);
    indLast = s.indexOf('-', indEnd);
    if (indBeg < 0 || indMid < 0 || indEnd < 0 || indLast < 0)
      throw new LineParseException("invalid graph header");
    try {
      index = Integer.parseInt(s.substring(indBeg, indMid).trim());
      // A negative index goes to the same handler as unparsable text, so both produce one message.
      if (index < 0)
        throw new NumberFormatException();
    } catch (NumberFormatException ex) {
      throw new LineParseException("invalid graph index: "
        + s.substring(indBeg, indMid).trim());
    }
    start = SettingReader.parseNamedValue("BEG", s.substring(indMid+1, indEnd),
      false);
    int len = SettingReader.parseNamedValue("LEN", s.substring(indEnd+1,
      indLast), false);
    if (len <= 0) throw new LineParseException("graph is empty");
    s = s.substring(indLast).trim();
    nodes = new Node[len];
    try { // Load all nodes
      // Exactly len further lines are read, and each node is stored at its own relative index, so
      // the lines may come in any order; a repeated index is rejected.
      for (ind = 0; ind < nodes.length; ++ind) {
        s = r.readLine();
        if (s == null) throw new LineParseException("unexpected end of file");
        Node nd = new Node(s);
        if (nd.relativeIndex >= len)
          throw new LineParseException("invalid relative index of node: "
            + nd.relativeIndex);
        if (nodes[nd.relativeIndex] != null)
          throw new LineParseException("duplicate node, relative index: "
            + nd.relativeIndex);
        if (nd.absoluteIndex < start || nd.absoluteIndex > start + nodes.length)
          throw new LineParseException("invalid absolute index of node: "
            + nd.absoluteIndex);
        nodes[nd.relativeIndex] = nd;
      }
    } catch (LineParseException ex) {
      // ind is the number of lines read so far, not the failing node's relative index.
      throw new LineParseException("error while processing node " + ind
        + " of graph " + index + ": " + ex.getMessage());
    }
  }
  
  /** Create a copy of specified graph. */
  public Graph(Graph other) {
    // Node's copy constructor does not carry over the bound variable, so a copied graph must
    // resolve its dependencies again before it is evaluated.
    index = other.index;
    start = other.start;
    nodes = new Node[other.nodes.length];
    for (int i = 0; i < nodes.length; ++i)
      nodes[i] = new Node(other.nodes[i]);
  }
  
  private int getIndex() { return index; }
  
  public final int getStart() { return start; }
  
  /**
   * Start 5 with 3 nodes gives 7.
   */
  public final int getEnd() { return start + nodes.length - 1; }
  
  private int getNodeCount() { return nodes.length; }
  
  private int getAbsoluteIndex(int index) { return nodes[index].absoluteIndex; }
  
  private String getNodeLabel(int index) { return nodes[index].label; }
  
  private Node getNode(int index) { return nodes[index]; }
  
  private int getLowSuccessor(int index) { return nodes[index].low; }
  
  private int getHighSuccessor(int index) { return nodes[index].high; }
  
  private int getVariableIndex(int index) { return nodes[index].variableIndex; }
  
  private boolean isInputNode(int index) { return nodes[index].input; }
  
  /** Evaluate by following successors from the first node until successor 0,
  raising exception in case of endless loops or missing dependencies. */
  public final boolean evaluate() throws VariableException {
    // The visited flags are kept in the nodes between evaluations, so they are cleared first.
    for (int i = 0; i < nodes.length; ++i) nodes[i].visited = false;
    int next = 0, node = 0;
    do {
      // Reaching a node twice means the successors loop without ever returning to 0, so the walk
      // stops with an error.
      if (nodes[next].visited)
        throw new VariableException("endless loop, node: " + next);
      node = next;
      // Computing this node's variable may evaluate other graphs; a true value picks high and a
      // false value picks low.
      next = nodes[node].getNextIndex(); // Get next node of the graph
      nodes[node].visited = true;
    } while (next != 0);
    // If nodes 0 and then 2 are visited and node 2 chooses successor 0, node 2's value is
    // returned; if node 0 chooses 0 at once, node 0 is the terminal.
    return nodes[node].getValue(); // Evaluate terminal node
  }
  
  /** Get text representation of this graph. */
  public final String toString() {
    String s = "GRP#   " + index;
    s += ": BEG =   " + start + ", LEN =   " + nodes.length + " -----\n";
    for (int i = 0; i < nodes.length; ++i) s += nodes[i] + "\n";
    return s;
  }
  
  protected final void resolveDependencies(Variable[] vars)
  throws VariableException {
    // The first node that fails to bind stops the loop with its exception.
    for (int i = 0; i < nodes.length; ++i) nodes[i].resolveDependencies(vars);
  }
}
