package velvavan.rebac;

import util.AtomicCondition;
import util.AtomicConstraint;
import util.Rule;
import velvavan.core.Grammar;
import velvavan.core.Node;

import java.util.ArrayList;
import java.util.List;

public class ParseDerivationTree {

    public static void expandMulValNode(Node<String> constantNode, List<String> list, Grammar<String> second2)
    {
        if (second2.getRules().get(constantNode.getContent()).get(0).get(0).equals("null"))
        {
            constantNode.getChildren().add(new Node<>("null"));
        }
        else
        {
            for (String s : second2.getRules().get(constantNode.getContent()).get(0))
            {
                constantNode.getChildren().add(new Node<>(s));
                if (!s.equals("{") && !s.equals("}") && !s.equals("and") && !s.equals(","))
                {
                    Node<String> initNode = constantNode.getChildren().get(constantNode.getChildren().size() - 1);
                    StringBuilder builderStr = new StringBuilder();
                    for (String temp : second2.getRules().get(s).get(1))
                    {
                        builderStr.append(temp);
                        builderStr.append(" ");
                    }
                    if (list.contains(builderStr.toString().trim()))
                    {
                        for (String id : second2.getRules().get(s).get(1))
                        {
                            initNode.getChildren().add(new Node<>(id));
                        }
                        continue;
                    }
                    initNode.getChildren().add(new Node<>(second2.getRules().get(s).get(0).get(0)));
                }
            }
        }
    }

    public static Node<String> getTreeFromRule(Rule rule, Grammar<String> second2)
    {
        Node<String> root = new Node<>("<rule>");
        Node<String> subjectNode = new Node<>(second2.getRules().get(root.getContent()).get(0).get(1));
        Node<String> actionsNode = new Node<>(second2.getRules().get(root.getContent()).get(0).get(3));
        root.getChildren().add(new Node<>(second2.getRules().get(root.getContent()).get(0).get(0)));
        root.getChildren().add(subjectNode);
        root.getChildren().add(new Node<>(second2.getRules().get(root.getContent()).get(0).get(2)));
        root.getChildren().add(actionsNode);
        root.getChildren().add(new Node<>(second2.getRules().get(root.getContent()).get(0).get(4)));
        // Pick the alternative whose subject/resource type names match the rule's types
        Node<String> entityNode = subjectNode;
        for (List<String> eltSubject : second2.getRules().get(entityNode.getContent()))
        {
            String[] str = eltSubject.get(0).split("_");
            String subjectStr = str[0].substring(1);
            String resourceStr = str[1].substring(0, str[1].length() - 1);
            if (subjectStr.toLowerCase().contains(rule.getSubjectType().getClassName().toLowerCase()) && resourceStr.toLowerCase().contains(rule.getResourceType().getClassName().toLowerCase()))
            {
                entityNode.getChildren().add(new Node<>(eltSubject.get(0)));
                entityNode = entityNode.getChildren().get(0);
                break;
            }
        }
        Node<String> SourceANode = new Node<>(second2.getRules().get(entityNode.getContent()).get(0).get(0));
        Node<String> TargetANode = new Node<>(second2.getRules().get(entityNode.getContent()).get(0).get(2));
        Node<String> constraintNode = new Node<>(second2.getRules().get(entityNode.getContent()).get(0).get(4));
        entityNode.getChildren().add(SourceANode);
        entityNode.getChildren().add(new Node<>(second2.getRules().get(entityNode.getContent()).get(0).get(1)));
        entityNode.getChildren().add(TargetANode);
        entityNode.getChildren().add(new Node<>(second2.getRules().get(entityNode.getContent()).get(0).get(3)));
        entityNode.getChildren().add(constraintNode);
        List<Node<String>> SRCA = new ArrayList<>();
        SRCA.add(SourceANode);
        SRCA.add(TargetANode);
        for (Node<String> constructSourceAccess : SRCA)
        {
            constructSourceAccess.getChildren().add(new Node<>(second2.getRules().get(constructSourceAccess.getContent()).get(0).get(0)));
            Node<String> attributeConstraintNode = new Node<>(second2.getRules().get(constructSourceAccess.getContent()).get(0).get(1));
            constructSourceAccess.getChildren().add(attributeConstraintNode);
            for (String temp : second2.getRules().get(attributeConstraintNode.getContent()).get(0))
            {
                attributeConstraintNode.getChildren().add(new Node<>(temp));
                if (!temp.equals("and"))
                {
                    Node<String> initNode = attributeConstraintNode.getChildren().get(attributeConstraintNode.getChildren().size() - 1);
                    String path = second2.getRules().get(temp).get(1).get(0).split("_")[0];
                    List<AtomicCondition> conditions;
                    if (constructSourceAccess == SourceANode)
                        conditions = rule.getSubjectCondition();
                    else
                        conditions = rule.getResourceCondition();
                    boolean found = false;
                    for (AtomicCondition condition : conditions)
                    {
                        if (condition.getPathString().equals(path))
                        {
                            found = true;
                            for (String str2 : second2.getRules().get(temp).get(1))
                            {
                                initNode.getChildren().add(new Node<>(str2));
                                if (second2.getRules().get(str2) != null)
                                {
                                    List<String> nodeElts = new ArrayList<>(condition.getConstant());
                                    if (str2.contains("Mul"))
                                    {
                                        expandMulValNode(initNode.getChildren().get(initNode.getChildren().size() - 1), nodeElts, second2);
                                    }
                                    else
                                    {
                                        initNode.getChildren().add(new Node<>(nodeElts.get(0)));
                                    }
                                }
                            }
                            break;
                        }
                    }
                    if (!found)
                    {
                        initNode.getChildren().add(new Node<>(second2.getRules().get(temp).get(0).get(0)));
                    }
                }
            }
        }
        List<String> nodesOfInterest = new ArrayList<>();
        for (AtomicConstraint a : rule.getConstraint())
        {
            nodesOfInterest.add(a.toString());
        }
        expandMulValNode(constraintNode, nodesOfInterest, second2);
        List<String> actions = new ArrayList<>(rule.getActions());
        expandMulValNode(actionsNode, actions, second2);
        root.propagateParentship();
        return root;
    }

    public static String getRuleStringFromTree(Node<String> root, Grammar<String> second2)
    {
        StringBuilder builder = new StringBuilder();
        if (second2.getRules().get(root.getContent()) == null)
        {
            builder.append(root.getContent());
            builder.append(" ");
        }
        else
        {
            for (Node<String> child : root.getChildren())
            {
                builder.append(getRuleStringFromTree(child, second2));
            }
        }
        return builder.toString();
    }
}
