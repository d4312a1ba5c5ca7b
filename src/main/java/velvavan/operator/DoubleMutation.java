/*
 * Mutates two distinct cond/cons subtrees of a derivation tree in one step. Candidate nodes are
 * collected in pre-order, and two of the first three positions are chosen either by weights from
 * the rule's partial WSC or uniformly. Each chosen node's children are swapped for those of a
 * StandardTreeMutation result. A failed sub-mutation makes the whole call return null.
 */
package velvavan.operator;

import velvavan.core.AbstractMutation;
import velvavan.core.Grammar;
import velvavan.core.Node;
import velvavan.initializer.GrowTreeFactory;
import velvavan.mining.Config;
import velvavan.rebac.ParseDerivationTree;
import velvavan.rebac.ReBACFitnessHelper;
import util.Rule;
import velvavan.rebac.WeightedDistributor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class DoubleMutation<T> extends AbstractMutation<Node<T>> {
    private final int maxDepth;
    private final Config config;
    private final Grammar<T> grammar;
    private final GrowTreeFactory<T> factory;
    private boolean isUsingWeightedWSC;
    /**
     * Regrows one random internal node inside whichever subtree it is given; it serves both chosen
     * positions.
     */
    private StandardTreeMutation standardTreeMutation;

    public DoubleMutation(int maxDepth, Config config, Random random, boolean isUsingWeightedWSC) {
        super(random);
        this.maxDepth = maxDepth;
        this.config = config;
        this.grammar = (Grammar<T>) config.getGrammar();
        this.isUsingWeightedWSC = isUsingWeightedWSC;
        this.factory = new GrowTreeFactory<>(0, this.grammar);
        this.standardTreeMutation = new StandardTreeMutation<>(this.maxDepth, this.grammar, this.random);
    }

    public boolean getIsUsingWeightedWSC() {
        return isUsingWeightedWSC;
    }

    public void setIsUsingWeightedWSC(boolean isUsingWeightedWSC) {
        this.isUsingWeightedWSC = isUsingWeightedWSC;
    }

    @Override
    public List<Node<T>> apply(List<Node<T>> parents) {
        Node<T> parent = new Node<>(parents.get(0));
        parent.propagateParentship();

        List<Node<T>> nonTerminalNodes = new ArrayList<>();
        // The indices below reach only the first three collected nodes, so the tree needs at least
        // three of them.
        getNonTerminalNodes(parent, nonTerminalNodes);
        int[] replacementIndices=new int[2];
        if (isUsingWeightedWSC) {
            // weighted choice
            replacementIndices = WeightedDistributor.getDoubleChoice(getPartialWSC(parent), random);
        } else {
            // random choice
            replacementIndices[0] = random.nextInt(3);
            replacementIndices[1] = random.nextInt(3);
            // Makes the two indices distinct: (0,0) becomes (0,1) or (0,2), and (k,k) for k of 1
            // or 2 becomes (k,k-1), e.g. (2,2) to (2,1).
            if (replacementIndices[0] == replacementIndices[1] && replacementIndices[0] == 0) {
                replacementIndices[1] = random.nextInt(2)+1;
            } else if (replacementIndices[0] == replacementIndices[1]) {
                replacementIndices[1] = replacementIndices[1] - 1;
            }
        }

        // The two subtrees are handled in order; if the second mutation fails after the first was
        // grafted, null is still returned and the edited tree is dropped.
        for (int ind : replacementIndices) {
            Node<T> replaced = nonTerminalNodes.get(ind);
            List<Node<T>> mutated = standardTreeMutation.apply(Collections.singletonList(replaced));
            if (null == mutated) return null;
            Node<T> replacement = mutated.get(0);
            if (null == replacement) return null;
            // Grafting the replacement's children rather than the node itself keeps the replaced
            // node, and its place under its own parent, in the tree.
            replaced.getChildren().clear();
            replaced.getChildren().addAll(replacement.getChildren());
        }
        return Collections.singletonList(parent);
    }

    private void getNonTerminalNodes(Node<T> parent, List<Node<T>> nonTerminalNodes) {
        if (!parent.getChildren().isEmpty()) {
            // Only nodes with children count, matched case-insensitively on contents containing
            // "cond>" or "cons>"; the descent continues below a match, so nested matches are
            // collected too.
            if (((String)parent.getContent()).toLowerCase().contains("cond>") || ((String)parent.getContent()).toLowerCase().contains("cons>")) {
                nonTerminalNodes.add(parent);
            }
            for (Node<T> p : parent.getChildren()){
                getNonTerminalNodes(p, nonTerminalNodes);
            }
        }
    }

    private double[] getPartialWSC(Node<T> parent) {
        // Turns the tree into a rule string, simplifies it and processes it with the config, then
        // reads the per-part WSC values of the resulting Rule as weights.
        String ruleString = ParseDerivationTree.getRuleStringFromTree((Node) parent, this.config.getGrammar());
        String simplifiedRuleString = ReBACFitnessHelper.simplifyRuleString(ruleString);
        Rule rule = ReBACFitnessHelper.processRule(simplifiedRuleString, this.config).getFirst();
        return rule.getPartialWSC();
    }

}
