/*
 * Stand-in for com.gaurav.tree.NodeNotFoundException (the tree library is served by no registry):
 * thrown by the LinkedTree stand-in when a node is not in the tree.
 */
package com.gaurav.tree;

public class NodeNotFoundException extends Exception {

    public NodeNotFoundException(String message) {
        super(message);
    }
}
