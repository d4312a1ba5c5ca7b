/*
 * Shrinks a derivation tree by pruning one deep child of a cond/cons node down to a single "null"
 * leaf. The search starts at a random collected node. If that node has no child of depth above 2,
 * it moves on to the next one, wrapping around, for at most three nodes.
 */
package velvavan.operator;

import velvavan.core.AbstractMutation;
import velvavan.core.Grammar;
import velvavan.core.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SimplifyMutation<T> extends AbstractMutation<Node<T>> {
    private final Grammar<T> grammar;

    public SimplifyMutation(Random random, Grammar grammar) {
        super(random);
        this.grammar = grammar;
    }

    @Override
    public List<Node<T>> apply(List<Node<T>> parents) {
        Node<T> parent = new Node<>(parents.get(0));
        parent.propagateParentship();

        List<Node<T>> nonTerminalNodes = new ArrayList<>();
        getNonTerminalNodes(parent, nonTerminalNodes);

        // Random choice for mutation point of the parent tree.
        int startIndex = random.nextInt(nonTerminalNodes.size());
        List<Node<T>> deepChildNodes = new ArrayList<>();
        // If none of the three inspected nodes has a deep child, the loop ends without change and
        // the tree is still returned, not null; e.g. with five nodes and a start of 4 it checks 4,
        // 0 and 1.
        for (int checkedNodes = 0; checkedNodes < 3; checkedNodes++) {
            for (Node<T> child : nonTerminalNodes.get(startIndex).getChildren()) {
                if (child.depth() > 2) {
                    deepChildNodes.add(child);
                }
            }
            if (!deepChildNodes.isEmpty()) {
                Node<T> reduced = deepChildNodes.get(random.nextInt(deepChildNodes.size()));
                // Clearing the child's children and adding a "null" node keeps the child itself,
                // so the grammar symbol it holds stays in place.
                reduced.getChildren().clear();
                reduced.getChildren().add(new Node<>((T) "null"));
                break;
            } else {
                startIndex = (startIndex + 1) % nonTerminalNodes.size();
            }
        }

        return Collections.singletonList(parent);
    }

    private void getNonTerminalNodes(Node<T> parent, List<Node<T>> nonTerminalNodes) {
        if (!parent.getChildren().isEmpty()) {
            if (((String)parent.getContent()).toLowerCase().contains("cond>") || ((String)parent.getContent()).toLowerCase().contains("cons>")) {
                nonTerminalNodes.add(parent);
            }
            for (Node<T> p : parent.getChildren()){
                getNonTerminalNodes(p, nonTerminalNodes);
            }
        }
    }
}
