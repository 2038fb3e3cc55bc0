/*
 * Keeps at most one stuck-at fault by pointing a node's variable at one of two constant variables,
 * saving the old reference so remove can restore it. inject always removes any earlier fault
 * first.
 */
package model.bdd;

final class FaultInjector {

    Variable zeroNode, oneNode, savedValue;
    Node fault;

    FaultInjector(Variable zeroNode, Variable oneNode) {
        this.zeroNode = zeroNode;
        this.oneNode = oneNode;
    }

    final void inject(Node fault, boolean stuckOne) {
        remove();

        this.fault = fault;

        applyValue(stuckOne);
    }

    final void remove() {
        restoreValue();

        fault = null;
        savedValue = null;
    }

    private boolean isStuckOne() {
        if (fault.variable == oneNode) {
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
        savedValue = fault.variable;

        if (stuckOne) {
            fault.variable = oneNode;
        } else {
            fault.variable = zeroNode;
        }
    }

    private void restoreValue() {
        // With no fault injected there is nothing to restore, so calling remove twice does no
        // harm.
        if (fault != null) {
            fault.variable = savedValue;
        }
    }
}
