/*
 * A node whose value comes from evaluating its own copy of a Formula. compute evaluates once and
 * marks the result computed, but in faultMode it evaluates on every call and writes faultValue
 * instead of value. busy marks a variable already being evaluated, so a chain that comes back to
 * it raises "endless loop".
 */
package model.bdd;

import model.base.ModelException;

public final class Variable extends Node2 {
    protected Formula bdd;
    protected boolean busy = false;
    
    /**
    * Create variable holding a copy of the given bdd
    */
    public Variable(Node2 bddBank, Formula bdd) {
        super(bddBank);
        this.bdd = new Formula(bdd);
    }

    /**
    * Create a copy of given variable
    */
    public Variable(Variable other) {
        this(other, other.bdd);
    }
    
    private Formula copyBdd() {
        return new Formula(bdd);
    }
    
    public final int getCount() {
        return bdd.edges.length;
    }
    
    private int getMinIndex() {
        return bdd.minIndex;
    }
    
    private int getMaxIndex() {
        return bdd.maxIndex;
    }
    
    public final void compute() throws ModelException {
        // Returns early only when already computed and not in fault mode.
        if (!(!computed || faultMode)) return;
        boolean tmpState;
        try { // for endless loop in compute chain
            if (!busy) busy = true;
            else throw new ModelException("endless loop");
            tmpState = bdd.evaluate();
        }
        catch (ModelException e) {
            // Any evaluation error is rethrown with this variable's number attached, and busy is
            // cleared so that a later compute can try again.
            busy = false;
            throw new ModelException(this.number, "can't compute variable value: " + e.getMessage());
        }        
        if (faultMode) faultValue = tmpState;
        else value = tmpState;
        computed = true;
        busy = false;
    }
    
    public final String toString() {
        return super.toString() + "\n" + bdd;
    }
    
    /**
    * Resolves the dependencies of the bdd edges against the given nodes
    */
    protected final void resolve(Node2[] nodes) throws ModelException {
        try { bdd.resolve(nodes); }
        catch (ModelException e) {
            // The original message is dropped and only the variable number is reported.
            throw new ModelException("Can't resolve dependencies in VAR# " + number);
        }
    }

}
