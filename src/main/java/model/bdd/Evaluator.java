/*
 * Runs a BddModel against input vectors: evaluate copies a vector into the model's input
 * variables, refreshes and recomputes every variable, and then reads all values back as a
 * HiLoVector. The model is validated once, either by an explicit initialize or on the first
 * computeAll. All state lives in the shared model, so each evaluation overwrites the values left
 * by the previous one.
 */
package model.bdd;

import model.base.BitVector;
import model.base.VariableException;

/** Full evaluator of a Binary Decision Diagram. 

Provides an interface to resolving the graph of a BDD for specific
test vectors. */
public class Evaluator {
  /** Binary Decision Diagram to be evaluated. */
  protected BddModel graph;
  /** True once the model has been validated. */
  private boolean initialized = false;
  
  /** Initialize a new evaluator with an empty graph. */
  public Evaluator() { this(new BddModel()); }
  
  /** Initialize a new evaluator to use specified graph. */
  public Evaluator(BddModel g) { graph = g; }
  
  /** Evaluate graph for a specific combination of input values. 
  @returns a vector with bits set based on values of all model's variables.
  @throws VariableException in case of invalid or missing dependencies within
    the model. */
  public final HiLoVector evaluate(BitVector x) throws VariableException {
    // Inputs must be set before computeAll, because the graphs it evaluates read them.
    setInputs(x);
    computeAll();
    return getOutput();
  }
  
  /** Evaluate graph for multiple input combinations. 
  @returns an array in which element index corresponds to the input
    combination in test vectors array with the same index.
  @throws VariableException in case of invalid test vector or missing
    dependencies within the model. */
  public final HiLoVector[] evaluateAll(BitVector[] tests)
  throws VariableException {
    // Tests run one after another on the same model; each result is a new vector taken before the
    // next test changes any values, and an empty array gives an empty result.
    HiLoVector[] results = new HiLoVector[tests.length];
    for (int i = 0; i < tests.length; ++i)
      results[i] = evaluate(tests[i]);
    return results;
  }
  
  /** Check model's dependencies and validate nodes and variables.
  @throws VariableException if dependencies were not resolved or
    contain invalid indices. */
  public final void initialize() throws VariableException {
    // initialized is set only after validate returns, so after a failure the next computeAll
    // validates again.
    try { graph.validate(); initialized = true; }
    catch (VariableException ex) { throw ex; }
  }
  
  /** Get the number of model's input variables, or size of required
  test vectors. */
  public final int getInputCount() { return graph.inputCount; }
  
  /** Get the number of variables in the BDD model used by this evaluator. */
  public final int getVarCount() { return graph.varCount; }
  
  /** Get values of all variables of the Binary Decision Diagram. */
  public final HiLoVector getOutput() {
    // There is one bit per variable, in array order: inputs become plain bits, outputs hard bits
    // and all others soft bits.
    HiLoVector v = new HiLoVector(graph.varCount);
    for (int i = 0; i < graph.varCount; ++i)
      v.setFromVariable(i, graph.vars[i]);
    return v;
  }
  
  /** Get BDD model used by this evaluator. */
  public final BddModel getGraph() { return graph; }
  
  /** Evaluate all variable graphs within the model.
  This method assumes that all inputs have values set, but does not perform
  any verification.
  @see setInputs() */  
  protected final void computeAll() throws VariableException {
    // Every variable is refreshed before any of them is computed, so no graph reads a value left
    // over from the previous vector; inputs and constants stay computed.
    if (!initialized) initialize();
    // Signalize to all variables that they are out of date
    for (int i = graph.varCount - 1; i >= 0; --i)
      graph.vars[i].refresh();
    // Recalculate all outdated variables
    for (int i = 0; i < graph.varCount; ++i)
        graph.vars[i].ensureComputed();
  }
  
  /** Assign values of a test input vector to this model's inputs.
  @throws VariableException is test vector length does not match input count. */
  protected final void setInputs(BitVector x) throws VariableException {
    // A vector of the wrong length is rejected before any input changes, so the model's inputs
    // stay as they were.
    if (x.length() != graph.inputCount)
      throw new VariableException("number of elements in test vector and "
        + "number of inputs are not equal");
    // Bit i goes to the i-th entry of the model's inputs array, not to variable i.
    for (int i = 0; i < graph.inputCount; ++i)
      graph.inputs[i].setValue(x.getFlag(i));
  }
}
