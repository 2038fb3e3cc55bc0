/*
 * Redirects one edge to a fixed zero or one node, remembering the node it pointed to so the change
 * can be undone.
 */
package model.bdd;

final class Assignment {
    Node2 zeroNode, oneNode;
    Node2 savedNode;
    Edge target;
    
    Assignment(Node2 zeroNode, Node2 oneNode) {
        this.zeroNode = zeroNode;
        this.oneNode = oneNode;
    }
    
    final void set(Edge edge, boolean value) {
        // Undoing the previous redirect first keeps only one edge changed at a time.
        restore();
        target = edge;
        apply(value);
    }
    
    final void clear() {
        restore();
        target = null;
        savedNode = null;
    }
    
    private boolean isOne() {
        return target.node == oneNode ? true : false;
    }
    
    final boolean isSet() {
        return target != null ? true : false;
    }
    
    private void apply(boolean value) {
        savedNode = target.node;
        target.node = value ? oneNode : zeroNode;
    }
    
    private void restore() {
        if (target != null) {
            target.node = savedNode;
        }
    }
    
}
