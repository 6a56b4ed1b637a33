/*
 * Stand-in for com.gaurav.tree.LinkedTree (the tree library is served by no registry). It hands
 * every call on to com.googlecode.jctree.LinkedTree (same use, other package) and has only the
 * members that the app calls. A null node counts as a node not found.
 */
package com.gaurav.tree;

import java.util.List;

public class LinkedTree<E> {

    private final com.googlecode.jctree.LinkedTree<E> tree = new com.googlecode.jctree.LinkedTree<>();

    /**
     * Adds child under parent; a null parent adds the root of an empty tree.
     */
    public boolean add(E parent, E child) throws NodeNotFoundException {
        try {
            return tree.add(parent, child);
        } catch (com.googlecode.jctree.NodeNotFoundException e) {
            throw new NodeNotFoundException(e.getMessage());
        }
    }

    /** The root, or null for an empty tree */
    public E root() {
        return tree.root();
    }

    public List<E> children(E node) throws NodeNotFoundException {
        checkNode(node);
        try {
            return tree.children(node);
        } catch (com.googlecode.jctree.NodeNotFoundException e) {
            throw new NodeNotFoundException(e.getMessage());
        }
    }

    /** The parent of node, null for the root */
    public E parent(E node) throws NodeNotFoundException {
        checkNode(node);
        try {
            return tree.parent(node);
        } catch (com.googlecode.jctree.NodeNotFoundException e) {
            throw new NodeNotFoundException(e.getMessage());
        }
    }

    private static void checkNode(Object node) throws NodeNotFoundException {
        if (node == null) {
            throw new NodeNotFoundException("No node was found for null");
        }
    }
}
