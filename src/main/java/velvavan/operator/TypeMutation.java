/*
 * Generalizes the two types of a derivation tree's first <sub_res_pair>, then applies a further
 * single or double mutation. The pair's aggregate content, such as "<A_B>", is split into two type
 * names. One or both names are replaced by their parent class from the config's class model. The
 * aggregate, type and cons nodes are then rebuilt under the new names while keeping their existing
 * subtrees. The follow-up mutation's result is returned, so null from either step means no
 * offspring.
 */
package velvavan.operator;

import velvavan.core.AbstractMutation;
import velvavan.core.GeneticOperator;
import velvavan.core.Grammar;
import velvavan.core.Node;
import velvavan.mining.Config;
import util.Class1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TypeMutation<T> extends AbstractMutation<Node<T>> {
    private final Config config;
    private final Grammar<T> grammar;
    /**
     * Follow-up operators: index 0 is a SingleMutation and index 1 a DoubleMutation, both with
     * weighted choice off.
     */
    private final List<GeneticOperator> geneticOperators;

    public TypeMutation(int maxDepth, Config config, Random random) {
        super(random);
        this.config = config;
        this.grammar = (Grammar<T>) config.getGrammar();
        this.geneticOperators = new ArrayList<>();
        // Both take config.getMaxTreeDepth() as their depth limit.
        this.geneticOperators.add(new SingleMutation(this.config.getMaxTreeDepth(), this.config, this.random, false));
        this.geneticOperators.add(new DoubleMutation(this.config.getMaxTreeDepth(), this.config, this.random, false));

    }

    @Override
    public List<Node<T>> apply(List<Node<T>> parents) {
        Node<T> parent = new Node<>(parents.get(0));
        parent.propagateParentship();

        List<Node<T>> subResPairNodes = new ArrayList<>();
        getNonTerminalNodes(parent, subResPairNodes);

        // The aggregate content loses its first and last character and is split on "_", so "<A_B>"
        // gives A and B.
        String subResPairContent = (String) subResPairNodes.get(0).getChildren().get(0).getContent();
        String[] subResPairParts = subResPairContent.substring(1, subResPairContent.length() - 1).split("_");

        String parentSubResPair = getParentSubResPair(subResPairNodes.get(0));
        // An empty string means no type could be generalized, so no offspring is made.
        if (parentSubResPair.isEmpty()) return null;
        String[] parentSubResPairParts = parentSubResPair.substring(1, parentSubResPair.length() - 1).split("_");

        Map rules = grammar.getRules();

        Node<T> existingSubResPair = subResPairNodes.get(0);
        Node<T> existingSubResPairAggregate = existingSubResPair.getChildren().get(0);
        // The new aggregate carries the generalized name and takes over all children of the old
        // one, then replaces it as the only child of the pair node.
        Node<T> mutatedSubResPairAggregate = new Node<>((T) parentSubResPair);
        mutatedSubResPairAggregate.getChildren().clear();
        mutatedSubResPairAggregate.getChildren().addAll(existingSubResPairAggregate.getChildren());
        existingSubResPair.getChildren().clear();
        existingSubResPair.getChildren().add(mutatedSubResPairAggregate);

        // In the aggregate's child list, index 0 holds the first type node, index 2 the second and
        // index 4 the cons node.
        List<Node<T>> mutatedSubResPairChildren = mutatedSubResPairAggregate.getChildren();
        // Only a type that actually changed is rebuilt; e.g. with "<A_B>" generalized to "<P_B>",
        // only this block runs.
        if (!subResPairParts[0].equals(parentSubResPairParts[0])) {
            String mutatedType = parentSubResPairParts[0];
            Node<T> mutatedSubjectTypeNode = new Node<>((T) ("<" + mutatedType + ">"));
            Node<T> existingSubjectTypeNode = mutatedSubResPairChildren.get(0);
            mutatedSubjectTypeNode.getChildren().clear();
            mutatedSubjectTypeNode.getChildren().addAll(existingSubjectTypeNode.getChildren());
            List<Node<T>> mutatedSubjectTypeNodeChildren = mutatedSubjectTypeNode.getChildren();
            // The first production of the new type's rule supplies two symbols: its first symbol
            // becomes child 0 and its second names child 1.
            List<List<Object>> replacementToMutatedSubjectType = (List<List<Object>>) rules.get("<" + mutatedType + ">");
            mutatedSubjectTypeNodeChildren.set(0, new Node<>((T) replacementToMutatedSubjectType.get(0).get(0)));
            Node<T> conditionNode = new Node<>((T) replacementToMutatedSubjectType.get(0).get(1));
            conditionNode.getChildren().clear();
            // The new child 1 takes over the old child 1's children, so the subtree beneath it is
            // kept under the new type.
            conditionNode.getChildren().addAll(existingSubjectTypeNode.getChildren().get(1).getChildren());
            mutatedSubjectTypeNodeChildren.set(1, conditionNode);
            mutatedSubResPairChildren.set(0, mutatedSubjectTypeNode);
        }
        // The same rebuild for the second type, whose node sits at index 2.
        if (!subResPairParts[1].equals(parentSubResPairParts[1])) {
            String mutatedType = parentSubResPairParts[1];
            Node<T> mutatedResourceTypeNode = new Node<>((T) ("<" + mutatedType + ">"));
            Node<T> existingResourceTypeNode = mutatedSubResPairChildren.get(2);
            mutatedResourceTypeNode.getChildren().clear();
            mutatedResourceTypeNode.getChildren().addAll(existingResourceTypeNode.getChildren());
            List<Node<T>> mutatedResourceTypeNodeChildren = mutatedResourceTypeNode.getChildren();
            List<List<Object>> replacementToMutatedResourceType = (List<List<Object>>) rules.get("<" + mutatedType + ">");
            mutatedResourceTypeNodeChildren.set(0, new Node<>((T) replacementToMutatedResourceType.get(0).get(0)));
            Node<T> conditionNode = new Node<>((T) replacementToMutatedResourceType.get(0).get(1));
            conditionNode.getChildren().clear();
            conditionNode.getChildren().addAll(existingResourceTypeNode.getChildren().get(1).getChildren());
            mutatedResourceTypeNodeChildren.set(1, conditionNode);
            mutatedSubResPairChildren.set(2, mutatedResourceTypeNode);
        }
        // The cons node is always renamed after both generalized types, e.g. "<P_B_cons>", and
        // keeps its children.
        String mutatedConsType = "<" + parentSubResPairParts[0] + "_" + parentSubResPairParts[1] + "_" + "cons" + ">";
        Node<T> mutatedConsTypeNode = new Node<>((T) mutatedConsType);
        Node<T> existingConsType = mutatedSubResPairChildren.get(4);
        mutatedConsTypeNode.getChildren().clear();
        mutatedConsTypeNode.getChildren().addAll(existingConsType.getChildren());
        mutatedSubResPairChildren.set(4, mutatedConsTypeNode);

        // apply next single or double mutation on parent depending on probability
        int choice = 0;
        // With probability config.getSingleMutationProbImprove() a SingleMutation follows,
        // otherwise a DoubleMutation.
        if (random.nextDouble() < config.getSingleMutationProbImprove()) {
            choice = 0;
        } else {
            choice = 1;
        }
        return this.geneticOperators.get(choice).apply(Collections.singletonList(parent));
    }

    private void getNonTerminalNodes(Node<T> parent, List<Node<T>> nonTerminalNodes) {
        if (!parent.getChildren().isEmpty()) {
            // Matching is an exact, case-insensitive comparison with "<sub_res_pair>", and only
            // nodes with children count; apply uses the first one found in pre-order.
            if (((String) parent.getContent()).toLowerCase().equals("<sub_res_pair>")) {
                nonTerminalNodes.add(parent);
            }
            for (Node<T> p : parent.getChildren()) {
                getNonTerminalNodes(p, nonTerminalNodes);
            }
        }
    }

    private String getParentSubResPair(Node<T> subResPairNode) {
        String subResPairAggregateContent = (String) subResPairNode.getChildren().get(0).getContent();
        String[] subResPairParts = subResPairAggregateContent.substring(1, subResPairAggregateContent.length() - 1).split("_");
        String firstType = subResPairParts[0];
        String secondType = subResPairParts[1];

        Map<String, Class1> classModel = config.getClassModel();

        Class1 firstTypeClass = classModel.get(firstType);
        Class1 secondTypeClass = classModel.get(secondType);
        // Both types must be in the class model; if either is missing, the result is empty.
        if (firstTypeClass != null && secondTypeClass != null) {
            Class1 firstTypeParent = firstTypeClass.getParentClass();
            Class1 secondTypeParent = secondTypeClass.getParentClass();
            if ((null != firstTypeParent && null != secondTypeParent)) {
                // When both types have a parent class, each of three outcomes has chance 1/3:
                // generalize the first, the second, or both.
                int probOfChange = random.nextInt(3);
                if (probOfChange == 0) {
                    // change first type
                    firstTypeClass = firstTypeParent;
                } else if (probOfChange == 1) {
                    // change second type
                    secondTypeClass = secondTypeParent;
                } else {
                    // change both i.e. first and second type
                    firstTypeClass = firstTypeParent;
                    secondTypeClass = secondTypeParent;
                }
            } else if ((null != firstTypeParent && null == secondTypeParent)) {
                firstTypeClass = firstTypeParent;
            } else if ((null == firstTypeParent && null != secondTypeParent)) {
                secondTypeClass = secondTypeParent;
            } else if ((null == firstTypeParent && null == secondTypeParent)) {
                return "";
            }
        } else {
            return "";
        }
        // The result uses class names from the model in the same "<first_second>" form as the
        // aggregate content.
        return "<" + firstTypeClass.getClassName() + "_" + secondTypeClass.getClassName() + ">";
    }
}
