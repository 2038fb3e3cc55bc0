/*
 * Fault-simulation version of BddModel. It indexes every graph node by its absolute index,
 * together with the graph variable that owns it. A single FaultInjector pins one node at a time to
 * one of two extra constant variables.
 */
package model.bdd;

import model.base.VariableException;

 /**
  * <font color="#CC3300"> Model of the circuit for work in a fault simulation mode.</font>
  *
  */
    
public final class FaultBddModel extends BddModel {

// 2 additional constant variables used to inject stuck-at faults
    protected Variable constZero = new Variable(varCount,"FaultBDD_Const0",false);
    /**
     * Field initializers run after super(model) returns, so varCount and nodeCount are the copied
     * model's values. The two constants take indices varCount and varCount+1, past every model
     * variable, and are never put into vars.
     */
    protected Variable constOne = new Variable(varCount+1,"FaultBDD_Const1",true);
    private Variable[] faultSources= new Variable[nodeCount]; 
    protected Node[] faults= new Node[nodeCount];
    protected FaultInjector injector;
    protected FaultInjector[] injectors;

    
    // === constructors ===
    
    public FaultBddModel() { this(new BddModel()); }

    /**
     * Relies on every absolute node index lying in 0..nodeCount-1. Any index left without a node
     * leaves a null in faults, which later loops over faults would dereference.
     */
    public FaultBddModel(BddModel model) {
        super(model);
        
        for (int i=0;i<varCount;i++) {
            if (vars[i] instanceof GraphVariable) {
                Graph g=((GraphVariable) vars[i]).graph;
                for(int j=0;j<g.nodes.length;j++) {
                    Node n=g.nodes[j];
                    faults[n.absoluteIndex]=n;
                    faultSources[n.absoluteIndex]=vars[i];
                }
            }
        }

        // An empty injectors array makes the loop in resetFaults do nothing beyond the main
        // injector.
        injectors= new FaultInjector[0];

        injector= new FaultInjector(constZero,constOne);
    }


    // === public interface ===

    private void clearInjection()  {
        injector.remove();
    }

    public final void injectFault(int nodeIndex, boolean stuckOne) {
        // Injecting replaces any fault injected earlier, because inject calls remove first.
        injector.inject(faults[nodeIndex], stuckOne);
    }

    private boolean isInjected() {
        return injector.isInjected();
    }

    public final void resetFaults() {
        injector.remove();

        for (int i=0;i<injectors.length;i++) {
            injectors[i].remove();
        }
    }

    /**
     * A node counts as sensitized when it was visited and its variable's value XOR its input flag
     * equals the value of the graph variable that owns it. Example: visited, value true, input
     * false gives true, so the node is sensitized only if the owner's value is true. isSensitized
     * must hold at least nodeCount entries.
     */
    public final void markSensitized(boolean[] isSensitized) {
        for (int i=0;i<faults.length;i++) {
            isSensitized[i]= faults[i].visited && ((faults[i].variable.value ^ faults[i].input) == faultSources[i].value);
        }
    }

    private void orMarkSensitized(boolean[] isSensitized) {
        for (int i=0;i<faults.length;i++) {
            isSensitized[i]|= faults[i].visited && ((faults[i].variable.value ^ faults[i].input) == faultSources[i].value);
        }
    }

    protected final boolean[] expectedValues() throws VariableException {
        boolean[] expectedValue=new boolean[nodeCount];
        for (int i=0;i<expectedValue.length;i++)  {
            // Picks getValue for nodes with the input flag set and its negation otherwise; the
            // simulator uses this as each node's stuck-at value.
            expectedValue[i]= faults[i].input ? faults[i].getValue() : !faults[i].getValue();
        }
        return expectedValue;
    }

}
