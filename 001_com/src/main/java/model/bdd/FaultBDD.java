/*
 * Extends a BDD so that single edges of variable formulas can be forced onto a constant node,
 * standing in for a fault on that edge. The constructor copies the given BDD, then files every
 * edge of every Variable formula under its edge index in faultEdges, with the owning variable in
 * edgeOwners. setFault hands one edge to the shared tracker, which redirects it to const0 or
 * const1, and reset undoes the redirects. computeStates and orStates then compare each edge's
 * target value with its owner's value.
 */
package model.bdd;

import model.base.ModelException;

public final class FaultBDD extends BDD {
    /**
     * Field initializers run after the super constructor, so nodeCount and edgeCount are those of
     * the copied BDD and these constants take the next two node numbers.
     */
    protected Node2 const0 = new Node2(nodeCount, "FaultBDD_Const0", false);
    protected Node2 const1 = new Node2(nodeCount + 1, "FaultBDD_Const1", true);
    protected Edge[] faultEdges = new Edge[edgeCount];
    private Node2[] edgeOwners = new Node2[edgeCount];
    protected Assignment tracker;
    protected Assignment[] trackers;
    
    /**
    * Construct fault bdd with empty trackers array
    * on top of an empty BDD
    */
    public FaultBDD() {
        // build it just as a really simple BDD
        this(new BDD());
    }        
     
    /**
    * Construct fault bdd as a copy of existent BDD
    * @param other BDD to be copied 
    */
    public FaultBDD(BDD other) {
        super(other);
        // analize the vars and get fault edges and edges owners vectors
        for (int i = 0; i < nodeCount; i++) {
            if (nodes[i] instanceof Variable) {
                Variable v = (Variable)nodes[i];
                Formula vbdd = v.bdd;
                for (int j = 0; j < vbdd.edges.length; j++) {
                    Edge e = vbdd.edges[j];
                    // Slot e.index holds the edge with that index, so edge indices must be below
                    // edgeCount.
                    faultEdges[e.index] = e;
                    edgeOwners[e.index] = nodes[i];
                }
            }            
        }
        trackers = new Assignment[0];
        tracker = new Assignment(const0, const1);
    }
    
    public final void setFault(int faultIndex, boolean value) {
        // The tracker holds one edge at a time, so setting a new fault first restores the edge
        // redirected before.
        tracker.set(faultEdges[faultIndex], value);
    }
  
    private void resetTracker() {
        tracker.clear();
    }
    
    private boolean isTracking() {
        return tracker.isSet();
    }
    
    public final void reset() {
        tracker.clear();
        for (int i = 0; i < trackers.length; i++)
            trackers[i].clear();
    }
    
    public final void computeStates(boolean[] stateTable) {
        for (int n = 0; n < faultEdges.length; n++) {
            // An enabled edge whose target is true and not inverted, under an owner whose value is
            // true, yields true.
            stateTable[n] = faultEdges[n].enabled
                && (faultEdges[n].node.value ^ faultEdges[n].inverted) == edgeOwners[n].value;                
        }    
    }
    
    private void orStates(boolean[] stateTable) {
        for (int n = 0; n < faultEdges.length; n++) {
            stateTable[n] |= faultEdges[n].enabled
                && (faultEdges[n].node.value ^ faultEdges[n].inverted) == edgeOwners[n].value;                
        }    
    }
    
    protected final boolean[] getStates() throws ModelException {
        boolean[] states = new boolean[edgeCount];
        for (int i = 0; i < states.length; i++)
            states[i] = faultEdges[i].inverted ? faultEdges[i].evaluate()
                                               : !faultEdges[i].evaluate();
        return states;
    }

}
