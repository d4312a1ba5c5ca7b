/*
 * Converts between a mined Rule and a derivation tree over a grammar, and flattens such a tree
 * back into rule text. getTreeFromRule lays out the <rule> skeleton, picks the subject/resource
 * alternative by type names, fills condition slots from the rule, and passes the constraint and
 * action lists to expandMulValNode. A grammar entry's first alternative serves as a slot's default
 * filling and its second as the concrete form. getRuleStringFromTree treats any symbol that has a
 * grammar entry as a nonterminal.
 */
package velvavan.rebac;

import util.AtomicCondition;
import util.AtomicConstraint;
import util.Rule;
import velvavan.core.Grammar;
import velvavan.core.Node;

import java.util.ArrayList;
import java.util.List;

public class ParseDerivationTree {

    /**
     * Gives a list node one child per symbol of its first alternative. Delimiters ({, }, and,
     * comma) stay leaves. Any other symbol s is a slot, filled with the symbols of its second
     * alternative when their space-joined text is in selected, and otherwise with the first symbol
     * of its first alternative. Example: if s has the alternatives [[A], [B, C]], it gets children
     * B and C when selected contains "B C", and just A otherwise.
     */
    public static void expandMulValNode(Node<String> mulValNode, List<String> selected, Grammar<String> grammar)
    {
        // A first alternative starting with "null" yields a single null leaf and no slots.
        if (grammar.getRules().get(mulValNode.getContent()).get(0).get(0).equals("null"))
        {
            mulValNode.getChildren().add(new Node<>("null"));
        }
        else
        {
            for (String s : grammar.getRules().get(mulValNode.getContent()).get(0))
            {
                mulValNode.getChildren().add(new Node<>(s));
                if (!s.equals("{") && !s.equals("}") && !s.equals("and") && !s.equals(","))
                {
                    Node<String> slotNode = mulValNode.getChildren().get(mulValNode.getChildren().size() - 1);
                    StringBuilder builderStr = new StringBuilder();
                    for (String symbol : grammar.getRules().get(s).get(1))
                    {
                        builderStr.append(symbol);
                        builderStr.append(" ");
                    }
                    if (selected.contains(builderStr.toString().trim()))
                    {
                        for (String id : grammar.getRules().get(s).get(1))
                        {
                            slotNode.getChildren().add(new Node<>(id));
                        }
                        // Skips the default so a matched slot never gets both fillings.
                        continue;
                    }
                    slotNode.getChildren().add(new Node<>(grammar.getRules().get(s).get(0).get(0)));
                }
            }
        }
    }

    public static Node<String> getTreeFromRule(Rule rule, Grammar<String> grammar)
    {
        Node<String> root = new Node<>("<rule>");
        // The first <rule> alternative is read by position: symbols 1 and 3 become the
        // subject/resource and actions nodes, and 0, 2 and 4 become plain leaves around them.
        Node<String> subResPairNode = new Node<>(grammar.getRules().get(root.getContent()).get(0).get(1));
        Node<String> actionsNode = new Node<>(grammar.getRules().get(root.getContent()).get(0).get(3));
        root.getChildren().add(new Node<>(grammar.getRules().get(root.getContent()).get(0).get(0)));
        root.getChildren().add(subResPairNode);
        root.getChildren().add(new Node<>(grammar.getRules().get(root.getContent()).get(0).get(2)));
        root.getChildren().add(actionsNode);
        root.getChildren().add(new Node<>(grammar.getRules().get(root.getContent()).get(0).get(4)));
        // Pick the alternative whose subject/resource type names match the rule's types
        Node<String> entityNode = subResPairNode;
        for (List<String> alternative : grammar.getRules().get(entityNode.getContent()))
        {
            // Alternative names are split as <Subject_Resource>, so "<User_Doc>" gives "User" and
            // "Doc" once the outer brackets are dropped. Matching is a case-insensitive substring
            // test, so the first alternative containing both class names is chosen.
            String[] str = alternative.get(0).split("_");
            String subjectStr = str[0].substring(1);
            String resourceStr = str[1].substring(0, str[1].length() - 1);
            if (subjectStr.toLowerCase().contains(rule.getSubjectType().getClassName().toLowerCase()) && resourceStr.toLowerCase().contains(rule.getResourceType().getClassName().toLowerCase()))
            {
                entityNode.getChildren().add(new Node<>(alternative.get(0)));
                entityNode = entityNode.getChildren().get(0);
                break;
            }
        }
        // Positional again: symbols 0, 2 and 4 are the subject type, resource type and constraint,
        // and 1 and 3 are separator leaves.
        Node<String> subjectTypeNode = new Node<>(grammar.getRules().get(entityNode.getContent()).get(0).get(0));
        Node<String> resourceTypeNode = new Node<>(grammar.getRules().get(entityNode.getContent()).get(0).get(2));
        Node<String> constraintNode = new Node<>(grammar.getRules().get(entityNode.getContent()).get(0).get(4));
        entityNode.getChildren().add(subjectTypeNode);
        entityNode.getChildren().add(new Node<>(grammar.getRules().get(entityNode.getContent()).get(0).get(1)));
        entityNode.getChildren().add(resourceTypeNode);
        entityNode.getChildren().add(new Node<>(grammar.getRules().get(entityNode.getContent()).get(0).get(3)));
        entityNode.getChildren().add(constraintNode);
        List<Node<String>> typeNodes = new ArrayList<>();
        typeNodes.add(subjectTypeNode);
        typeNodes.add(resourceTypeNode);
        for (Node<String> typeNode : typeNodes)
        {
            typeNode.getChildren().add(new Node<>(grammar.getRules().get(typeNode.getContent()).get(0).get(0)));
            Node<String> conditionNode = new Node<>(grammar.getRules().get(typeNode.getContent()).get(0).get(1));
            typeNode.getChildren().add(conditionNode);
            for (String slot : grammar.getRules().get(conditionNode.getContent()).get(0))
            {
                conditionNode.getChildren().add(new Node<>(slot));
                if (!slot.equals("and"))
                {
                    Node<String> slotNode = conditionNode.getChildren().get(conditionNode.getChildren().size() - 1);
                    // A slot's path is the text before the first underscore of its concrete form's
                    // first symbol, and it is matched against AtomicCondition.getPathString().
                    String path = grammar.getRules().get(slot).get(1).get(0).split("_")[0];
                    List<AtomicCondition> conditions;
                    // Reference comparison selects either the subject or the resource conditions
                    // for this slot.
                    if (typeNode == subjectTypeNode)
                        conditions = rule.getSubjectCondition();
                    else
                        conditions = rule.getResourceCondition();
                    boolean found = false;
                    for (AtomicCondition condition : conditions)
                    {
                        if (condition.getPathString().equals(path))
                        {
                            found = true;
                            for (String symbol : grammar.getRules().get(slot).get(1))
                            {
                                slotNode.getChildren().add(new Node<>(symbol));
                                if (grammar.getRules().get(symbol) != null)
                                {
                                    List<String> constants = new ArrayList<>(condition.getConstant());
                                    // Multi-valued symbols keep each entry whose text is among the
                                    // constants. Other nonterminals take only the first constant,
                                    // so a matching condition needs at least one.
                                    if (symbol.contains("Mul"))
                                    {
                                        expandMulValNode(slotNode.getChildren().get(slotNode.getChildren().size() - 1), constants, grammar);
                                    }
                                    else
                                    {
                                        slotNode.getChildren().add(new Node<>(constants.get(0)));
                                    }
                                }
                            }
                            break;
                        }
                    }
                    // A path the rule doesn't constrain leaves the slot at its default.
                    if (!found)
                    {
                        slotNode.getChildren().add(new Node<>(grammar.getRules().get(slot).get(0).get(0)));
                    }
                }
            }
        }
        // Constraints are matched by toString(), which must equal the space-joined symbols of a
        // constraint slot.
        List<String> nodesOfInterest = new ArrayList<>();
        for (AtomicConstraint a : rule.getConstraint())
        {
            nodesOfInterest.add(a.toString());
        }
        expandMulValNode(constraintNode, nodesOfInterest, grammar);
        List<String> actions = new ArrayList<>(rule.getActions());
        expandMulValNode(actionsNode, actions, grammar);
        root.propagateParentship();
        return root;
    }

    /**
     * Works depth-first, left to right: a node whose content has a grammar entry contributes only
     * its children's text, and any other node is written followed by a space. Example: <a> with
     * children x and <b>(y) gives "x y ", trailing space included.
     */
    public static String getRuleStringFromTree(Node<String> root, Grammar<String> grammar)
    {
        StringBuilder builder = new StringBuilder();
        if (grammar.getRules().get(root.getContent()) == null)
        {
            builder.append(root.getContent());
            builder.append(" ");
        }
        else
        {
            for (Node<String> child : root.getChildren())
            {
                builder.append(getRuleStringFromTree(child, grammar));
            }
        }
        return builder.toString();
    }
}
