package velvavan.core;

import java.util.ArrayList;
import java.util.List;

/** A node of a derivation tree: a grammar symbol, its ordered children and a link to its parent. */
public class Node<T> {

    private final T content;
    private final List<Node<T>> children = new ArrayList<>();
    private Node<T> parent;

    public Node(T content) {
        this.content = content;
    }

    /**
     * Deep-copies the subtree rooted at {@code other}. The copy has no parent, and every copied
     * child has its copied parent as parent.
     */
    public Node(Node<T> other) {
        this.content = other.content;
        for (Node<T> child : other.children) {
            Node<T> copy = new Node<>(child);
            copy.parent = this;
            this.children.add(copy);
        }
    }

    public T getContent() {
        return content;
    }

    /** The children, in order; the list is the node's own and may be changed in place. */
    public List<Node<T>> getChildren() {
        return children;
    }

    public Node<T> getParent() {
        return parent;
    }

    /** Makes every node below this one the parent of its children, repairing links after children were moved. */
    public void propagateParentship() {
        for (Node<T> child : children) {
            child.parent = this;
            child.propagateParentship();
        }
    }

    /** The ancestors, nearest first: the parent, its parent, and so on up to the root (empty for a root). */
    public List<Node<T>> getAncestors() {
        List<Node<T>> ancestors = new ArrayList<>();
        for (Node<T> p = parent; p != null; p = p.parent) {
            ancestors.add(p);
        }
        return ancestors;
    }

    /** The number of levels of the subtree: 1 for a leaf, else 1 plus the largest depth of a child. */
    public int depth() {
        int deepest = 0;
        for (Node<T> child : children) {
            deepest = Math.max(deepest, child.depth());
        }
        return 1 + deepest;
    }
}
