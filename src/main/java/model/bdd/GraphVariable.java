/*
 * Gives a Variable its own copy of a Graph so that its value is computed rather than set.
 * ensureComputed evaluates the graph and stores the result in value, or in nextValue for delayed
 * variables, using the evaluating flag to catch re-entry through other graphs. Because copied
 * nodes start unbound, resolveDependencies must run before evaluation.
 */
package model.bdd;

import model.base.VariableException;

/** Variable with associated Binary Decision Diagram, aka "equation" or "graph". */
public final class GraphVariable extends Variable {
  /** Underlying Binary Decision Diagram. */
  protected Graph graph;
  /** True while the graph is being evaluated, to detect endless loops. */
  protected boolean evaluating = false;
  
  /** Create a variable with specified properties and computational graph. */
  public GraphVariable(Variable var, Graph g) {
    super(var);
    graph = new Graph(g);
  }
  
  /** Create a copy of specified variable. */
  public GraphVariable(GraphVariable other) { this(other, other.graph); }
  
  /** Create a copy of this variable's computational graph. */
  private Graph copyGraph() { return new Graph(graph); }
  
  /** Get the size of associated graph, as the number of nodes. */
  public final int getGraphSize() { return graph.nodes.length; }
  
  /** Get the index of associated graph. */
  private int getGraphIndex() { return graph.index; }
  
  /** Get the index of first associated node in the Binary Decision Diagram. */
  private int getGraphStart() { return graph.start; }
  
  /** Compute value of this variable by evaluating its graph if necessary. */
  public final void ensureComputed() throws VariableException {
    // Delayed variables are evaluated on every call, because refresh marks them computed when it
    // applies their pending value.
    if (computed && !delayed) return;
    boolean val;
    try {
      // Reaching here while already evaluating means this variable's graph led back to itself.
      if (evaluating) throw new VariableException("endless loop");
      evaluating = true;
      val = graph.evaluate();
    } catch (VariableException ex) { evaluating = false; throw new VariableException(index,
      "can't compute variable value: " + ex.getMessage());}
    if (delayed) nextValue = val;
    else value = val;
    computed = true;
    evaluating = false;
  }
  
  public final String toString() {
    String s = super.toString();
    s += "\n";
    return s + graph;
  }
  
  protected final void resolveDependencies(Variable[] vars)
  throws VariableException {
    try { graph.resolveDependencies(vars); }
    catch (VariableException ex) {
      throw new VariableException("Can't resolve dependencies in VAR# " + index);
    }
  }
}
