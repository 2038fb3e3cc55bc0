/*
 * Redirects one edge to a fixed zero or one node, remembering the node it pointed to so the change
 * can be undone.
 */
package model.bdd;

final class Assignment {
    Node2 zeroNode, oneNode;
    Node2 savedNode;
    Edge target;
    
    Assignment(Node2 n0, Node2 n1) {
        zeroNode = n0;
        oneNode = n1;
    }
    
    final void set(Edge edge, boolean flag) {
        // Undoing the previous redirect first keeps only one edge changed at a time.
        restore();
        target = edge;
        apply(flag);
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
    
    private void apply(boolean flag) {
        savedNode = target.node;
        target.node = flag ? oneNode : zeroNode;
    }
    
    private void restore() {
        if (target != null) {
            target.node = savedNode;
        }
    }
    
}
