/*
 * ModelNode type plus a nested contract for parent and child links.
 */
package com.bridania.master.modelcore.cache;

public interface ModelNode {
    interface ModelNodeLink {
        ModelNode getParent();
        ModelNode attachChild(ModelNode modelNode);
        void detachChild(ModelNode modelNode);
    }
}
