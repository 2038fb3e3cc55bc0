/*
 * Fault simulator over a FaultBddModel, driven through the Evaluator evaluation methods. Each
 * pattern is first evaluated fault-free to get the sensitized nodes and the reference output
 * values. Each sensitized node is then pinned to its expected value and the model is evaluated
 * again. A fault is recorded when any output changes. Detections are merged into the running
 * detected vector shared across patterns.
 */
package model.bdd;

import model.base.BitVector;
import model.base.VariableException;

 /**
  * <font color="#CC3300"> Fault simulator working on a FaultBddModel. For each test pattern
  * it injects stuck-at faults at the sensitized nodes and records the faults whose
  * effect reaches the outputs.</font>
  *
  */
    
public final class FaultSimulator extends Evaluator {

    protected FaultBddModel faultModel;
    protected TernaryVector detected;

    // === constructors ===

    public FaultSimulator() { this(new FaultBddModel()); }

    private FaultSimulator(BddModel model)  {
        super(new FaultBddModel(model));
        // The Evaluator keeps the model it was given in graph; the cast restores the fault-model
        // type for the fault calls.
        faultModel=(FaultBddModel)graph;
        initDetected();
    }


    private TernaryVector simulate(BitVector input) throws VariableException {
        setInputs(input);
        // Clearing faults before the first computeAll makes the reference outputs fault-free.
        faultModel.resetFaults();

        computeAll();
        boolean[] isSensitized= new boolean[faultModel.nodeCount];
        faultModel.markSensitized(isSensitized);

        boolean[] originalValue= new boolean[faultModel.outputCount]; 
        for(int i=0;i<faultModel.outputCount;i++)
            originalValue[i]= faultModel.outputs[i].getValue();
        // Expected values are read before any injection, so each comes from the fault-free
        // evaluation.
        boolean[] expectedValue= faultModel.expectedValues();

        TernaryVector result = new TernaryVector(faultModel.nodeCount);
        for(int i=0;i<faultModel.nodeCount;i++)  {
            if (isSensitized[i] == true)  {
                // Each injection replaces the previous one. The last one stays in place until the
                // next simulate call resets faults.
                faultModel.injectFault(i,expectedValue[i]);

                computeAll();

                if (differsFrom(originalValue))
                    result.setBit(i,expectedValue[i]);
            }
        }

        // The per-pattern result is also merged into the running total of detected faults.
        detected.orWith(result);

        return result;
    }


    private TernaryVector[] simulateAll(BitVector[] testPatterns) throws VariableException {
        TernaryVector[] res = new TernaryVector[testPatterns.length];

        for(int i=0;i<testPatterns.length;i++)
            res[i]= simulate(testPatterns[i]); 

        return res;
    }


    private void initDetected() {
        detected= new TernaryVector(faultModel.nodeCount);
    }

    private TernaryVector copyDetected() {
        return new TernaryVector(detected);
    }

    private int detectedCount() {
        return detected.countBits();
    }


    private int faultCount() {
        return faultModel.nodeCount;
    }

    /**
     * Compares only as many outputs as originalValue holds, and returns at the first difference.
     */
    private boolean differsFrom(boolean[] originalValue) {
        for (int i=0;i<originalValue.length;i++) {
            if (faultModel.outputs[i].getValue() != originalValue[i]) {
                return true;
            }
        }
        return false;
    }

    private void setDetected(TernaryVector result) {
        detected.orWith(result);
    }

    /**
     * Unlike simulate, pins every node, sensitized or not, at the same stuck value and recomputes
     * once per node.
     */
    private void applyFaults(TernaryVector result,boolean[] originalValue, boolean stuckOne) throws VariableException {
        for (int i=0;i<faultModel.nodeCount;i++) {
            faultModel.injectFault(i, stuckOne);

            computeAll();

            if (differsFrom(originalValue)) {
                result.setBit(i, stuckOne);
            }
        }
    }
}
