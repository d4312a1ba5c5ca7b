/*
 * Swaps matching subtrees between two derivation trees. Each parent is copied and its cond, cons
 * and <actions> nodes are gathered. Every internal node under them is grouped by content, and a
 * shared content is picked at random. The first random pair of same-content nodes whose swap keeps
 * both trees within maxDepth exchanges children. Both edited trees are returned, or null when no
 * content is shared or no pair fits.
 */
package velvavan.operator;

import velvavan.core.AbstractCrossover;
import velvavan.core.Node;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class StandardTreeCrossover<T> extends AbstractCrossover<Node<T>> {
    private final int maxDepth;

    public StandardTreeCrossover(int maxDepth, Random random) {
        super(random);
        this.maxDepth = maxDepth;
    }

    @Override
    public List<Node<T>> apply(List<Node<T>> parents) {
        Node<T> tree1 = new Node<>(parents.get(0));
        Node<T> tree2 = new Node<>(parents.get(1));
        tree1.propagateParentship();
        tree2.propagateParentship();

        List<Node<T>> nonTerminalNodes1 = new ArrayList<>();
        getNonTerminalNodes(tree1, nonTerminalNodes1);
        List<Node<T>> nonTerminalNodes2 = new ArrayList<>();
        getNonTerminalNodes(tree2, nonTerminalNodes2);

        ArrayListMultimap<T, Node<T>> groupedNodes1 = ArrayListMultimap.create();
        ArrayListMultimap<T, Node<T>> groupedNodes2 = ArrayListMultimap.create();
        // A node nested under several collected nodes is put once for each enclosing one, since
        // ArrayListMultimap keeps duplicates, so such nodes are more likely to come up first after
        // shuffling.
        for (Node<T> n1: nonTerminalNodes1) populateMultimap(n1, groupedNodes1);
        for (Node<T> n2: nonTerminalNodes2) populateMultimap(n2, groupedNodes2);

        List<T> sharedKeys = new ArrayList<>();
        sharedKeys.addAll(groupedNodes1.keySet());
        // Keys are contents found in both trees, so children are only ever exchanged between nodes
        // carrying the same symbol.
        sharedKeys.retainAll(groupedNodes2.keySet());
        if (sharedKeys.isEmpty()) return null;

        boolean isReplaceable = false;
        Collections.shuffle(sharedKeys, random);
        for (T sharedKey : sharedKeys) {
            List<Node<T>> options1 = new ArrayList<>(groupedNodes1.get(sharedKey));
            List<Node<T>> options2 = new ArrayList<>(groupedNodes2.get(sharedKey));
            Collections.shuffle(options1, random);
            Collections.shuffle(options2, random);
            for (Node<T> option1 : options1) {
                for (Node<T> option2 : options2) {
                    // Check if the replacement is valid.
                    if (option1.getAncestors().size() + option2.depth() <= this.maxDepth && option2.getAncestors().size() + option1.depth() <= this.maxDepth) {
                        // Children are exchanged through a temporary list, so each node keeps its
                        // place and only the child lists move.
                        ArrayList<Node<T>> temp = new ArrayList<>(option1.getChildren());
                        option1.getChildren().clear();
                        option1.getChildren().addAll(option2.getChildren());
                        option2.getChildren().clear();
                        option2.getChildren().addAll(temp);
                        isReplaceable = true;
                        break;
                    }
                }
                if (isReplaceable) break;
            }
            if (isReplaceable) break;
        }
        if (!isReplaceable) return null;
        else {
            List<Node<T>> offspring = new ArrayList<>(2);
            offspring.add(tree1);
            offspring.add(tree2);
            return offspring;
        }
    }

    private void populateMultimap(Node<T> parent, Multimap<T, Node<T>> groupedNodes) {
        // Leaves are never keys; only nodes with children are grouped, and the walk covers the
        // whole subtree below.
        if (parent.getChildren().isEmpty()) return;
        groupedNodes.put(parent.getContent(), parent);
        for (Node<T> p : parent.getChildren()){
            populateMultimap(p, groupedNodes);
        }
    }

    private void getNonTerminalNodes(Node<T> parent, List<Node<T>> nonTerminalNodes) {
        if (!parent.getChildren().isEmpty()) {
            if (((String)parent.getContent()).toLowerCase().contains("cond>") || ((String)parent.getContent()).toLowerCase().contains("cons>") || ((String)parent.getContent()).toLowerCase().contains("<actions>")) {
                nonTerminalNodes.add(parent);
            }
            for (Node<T> p : parent.getChildren()){
                getNonTerminalNodes(p, nonTerminalNodes);
            }
        }
    }
}
