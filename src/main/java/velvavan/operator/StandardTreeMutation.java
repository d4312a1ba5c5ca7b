/*
 * Regrows one random internal node of a derivation tree. All nodes with children, the root
 * included, are shuffled and tried in turn. The GrowTreeFactory builds a new subtree for the
 * node's symbol from maxDepth and the node's ancestor count. The first successful build replaces
 * that node's children, and null is returned when no node can be regrown.
 */
package velvavan.operator;

import velvavan.core.AbstractMutation;
import velvavan.core.Grammar;
import velvavan.core.Node;
import velvavan.initializer.GrowTreeFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class StandardTreeMutation<T> extends AbstractMutation<Node<T>> {
    private final int maxDepth;
    private final GrowTreeFactory<T> factory;

    public StandardTreeMutation(int maxDepth, Grammar<T> grammar, Random random) {
        super(random);
        this.maxDepth = maxDepth;
        this.factory = new GrowTreeFactory<>(0, grammar);
    }

    @Override
    public List<Node<T>> apply(List<Node<T>> parents) {
        Node<T> parent = new Node<>(parents.get(0));
        parent.propagateParentship();

        List<Node<T>> nonTerminalNodes = new ArrayList<>();
        getNonTerminalNodes(parent, nonTerminalNodes);
        Collections.shuffle(nonTerminalNodes, random);

        boolean isReplaceable = false;
        for (Node<T> nonTerminalNode : nonTerminalNodes) {
            Node<T> replacement = null;
            // A null build means nothing was produced for that position, and the next shuffled
            // node is tried.
            replacement = factory.build(random, nonTerminalNode.getContent(), this.maxDepth, nonTerminalNode.getAncestors().size());
            if (null != replacement) {
                // Children are replaced in place, so the node and its symbol stay in the tree.
                nonTerminalNode.getChildren().clear();
                nonTerminalNode.getChildren().addAll(replacement.getChildren());
                isReplaceable = true;
                break;
            }
        }
        if (!isReplaceable) return null;
        else return Collections.singletonList(parent);
    }

    private void getNonTerminalNodes(Node<T> parent, List<Node<T>> nonTerminalNodes) {
        if (!parent.getChildren().isEmpty()) {
            nonTerminalNodes.add(parent);
            for (Node<T> p : parent.getChildren()){
                getNonTerminalNodes(p, nonTerminalNodes);
            }
        }
    }

}
