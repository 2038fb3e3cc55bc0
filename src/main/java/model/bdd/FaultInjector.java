/*
 * Keeps at most one stuck-at fault by pointing a node's variable at one of two constant variables,
 * saving the old reference so remove can restore it. inject always removes any earlier fault
 * first.
 */
package model.bdd;

final class FaultInjector {

    Variable constZero, constOne, savedVariable;
    Node fault;

    FaultInjector(Variable constZero, Variable constOne) {
        this.constZero = constZero;
        this.constOne = constOne;
    }

    final void inject(Node fault, boolean stuckOne) {
        remove();

        this.fault = fault;

        applyValue(stuckOne);
    }

    final void remove() {
        restoreValue();

        fault = null;
        savedVariable = null;
    }

    private boolean isStuckOne() {
        if (fault.variable == constOne) {
            return true;
        }

        return false;
    }

    final boolean isInjected() {
        if (fault != null) {
            return true;
        }

        return false;
    }

    private void applyValue(boolean stuckOne) {
        savedVariable = fault.variable;

        if (stuckOne) {
            fault.variable = constOne;
        } else {
            fault.variable = constZero;
        }
    }

    private void restoreValue() {
        // With no fault injected there is nothing to restore, so calling remove twice does no
        // harm.
        if (fault != null) {
            fault.variable = savedVariable;
        }
    }
}
