/*
 * Mutates one cond/cons subtree of a derivation tree. Candidate nodes are gathered in pre-order,
 * and one of the first three is picked either by weights from the rule's partial WSC or uniformly.
 * Its children are replaced by those of a StandardTreeMutation result built on that subtree. The
 * call returns null when that mutation yields nothing.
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

public class SingleMutation<T> extends AbstractMutation<Node<T>> {
    private final int maxDepth;
    private final Config config;
    private final Grammar<T> grammar;
    private final GrowTreeFactory<T> factory;
    private boolean isUsingWeightedWSC;
    /**
     * Does the actual regrowing, bounded by maxDepth, on the chosen subtree.
     */
    private final StandardTreeMutation standardTreeMutation;

    public SingleMutation(int maxDepth, Config config, Random random, boolean isUsingWeightedWSC) {
        super(random);
        this.maxDepth = maxDepth;
        this.config = config;
        this.grammar = (Grammar<T>) config.getGrammar();
        this.isUsingWeightedWSC = isUsingWeightedWSC;
        this.factory = new GrowTreeFactory<>(0, this.grammar);
        standardTreeMutation = new StandardTreeMutation<>(this.maxDepth, this.grammar, this.random);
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
        getNonTerminalNodes(parent, nonTerminalNodes);
        int replacementIndex;
        if (isUsingWeightedWSC) {
            // weighted choice
            replacementIndex = WeightedDistributor.getSingleChoice(getPartialWSC(parent), random);
        } else {
            // random choice
            replacementIndex = random.nextInt(3);
        }
        Node<T> replaced = nonTerminalNodes.get(replacementIndex);
        List<Node<T>> mutated = standardTreeMutation.apply(Collections.singletonList(replaced));
        // A null list and a null first element are both treated as a failed mutation.
        Node<T> replacement = null == mutated ? null : mutated.get(0);
        if (null != replacement) {
            // The chosen node keeps its identity and place; only its children change, so the link
            // from its parent stays intact.
            replaced.getChildren().clear();
            replaced.getChildren().addAll(replacement.getChildren());
            return Collections.singletonList(parent);
        } else {
            return null;
        }

    }

    private void getNonTerminalNodes(Node<T> parent, List<Node<T>> nonTerminalNodes) {
        if (!parent.getChildren().isEmpty()) {
            // A node qualifies only if it has children and its lower-cased content contains
            // "cond>" or "cons>"; matches do not stop the descent, so nested ones are listed after
            // their ancestor.
            if (((String)parent.getContent()).toLowerCase().contains("cond>") || ((String)parent.getContent()).toLowerCase().contains("cons>")) {
                nonTerminalNodes.add(parent);
            }
            for (Node<T> p : parent.getChildren()){
                getNonTerminalNodes(p, nonTerminalNodes);
            }
        }
    }
    
    private double[] getPartialWSC(Node<T> parent) {
        // The weights come from evaluating the tree as a rule: the derivation tree becomes a rule
        // string, which is simplified and processed with the config, and the first result is taken
        // as a Rule.
        String ruleString = ParseDerivationTree.getRuleStringFromTree((Node) parent, this.config.getGrammar());
        String simplifiedRuleString = ReBACFitnessHelper.simplifyRuleString(ruleString);
        Rule rule = ReBACFitnessHelper.processRule(simplifiedRuleString, this.config).getFirst();
        return rule.getPartialWSC();
    }

}
