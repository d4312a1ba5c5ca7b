/*
 * Regenerates the actions granted by a derivation tree. It reads which action slots under the
 * <actions> node are filled and draws a new random subset that always starts with the first
 * possible action. Each filled slot is then rewritten to its action name or to "null". The new
 * subset's size is pushed away from the current size at the extremes, and a draw equal to the
 * current set yields null instead of an offspring.
 */
package velvavan.operator;

import velvavan.core.AbstractMutation;
import velvavan.core.Grammar;
import velvavan.core.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ActionMutation<T> extends AbstractMutation<Node<T>> {
    private List<String> possibleActions;
    private final Grammar grammar;
    public ActionMutation(Random random, List<String> possibleActions, Grammar grammar) {
        super(random);
        this.possibleActions = possibleActions;
        this.grammar = grammar;
    }

    public List<String> getPossibleActions() {
        return possibleActions;
    }

    public void setPossibleActions(List<String> possibleActions) {
        this.possibleActions = possibleActions;
    }

    @Override
    public List<Node<T>> apply(List<Node<T>> parents) {
        Node<T> parent = new Node<>(parents.get(0));
        parent.propagateParentship();
        Node<T> actionParent = null;
        // Only direct children of the root are searched; if several carry <actions>, the last one
        // wins.
        for (Node<T> c : parent.getChildren()){
            if (c.getContent().equals("<actions>")) {
                actionParent = c;
            }
        }
        List<String> existingActions = new ArrayList<>();
        for (Node<T> c : actionParent.getChildren()){
            // A slot counts as granted when its first child holds anything other than "null";
            // slots with no children are skipped.
            if (!c.getChildren().isEmpty() && !c.getChildren().get(0).getContent().equals("null")) {
                existingActions.add((String) c.getChildren().get(0).getContent());
            }
        }
        int countActions = 0;
        // With one current action the new count is 2..n, with all n current it is 1..n-1,
        // otherwise 1..n; for n = 3 and one action, nextInt(2)+2 gives 2 or 3.
        if (existingActions.size() == 1) {
            countActions = random.nextInt(possibleActions.size()-1) + 2;
        } else if (existingActions.size() == possibleActions.size()) {
            countActions = random.nextInt(possibleActions.size()-1) + 1;
        } else {
            countActions = random.nextInt(possibleActions.size()) + 1;
        }
        List<String> tempActions = new ArrayList<>(possibleActions);
        List<String> actions = new ArrayList<>();
        // the first possible action is always kept
        actions.add(possibleActions.get(0));
        tempActions.remove(possibleActions.get(0));
        // Draws countActions-1 further actions without repeats, since each picked one is removed
        // from tempActions.
        for (int k = 1; k <= countActions-1; k++) {
            String pickedAction = tempActions.get(random.nextInt(tempActions.size()));
            actions.add(pickedAction);
            tempActions.remove(pickedAction);
        }

        // Returns null when the drawn set equals the current set, so a no-op produces no
        // offspring.
        if (actions.size()==existingActions.size() && actions.containsAll(existingActions) && existingActions.containsAll(actions)) {
            return null;
        }

        for (Node<T> c : actionParent.getChildren()){
            if (!c.getChildren().isEmpty()) {
                c.getChildren().clear();
                // prepare action nodes
                String actionChild = ((List<List<String>>) grammar.getRules().get(c.getContent())).get(1).get(0);
                if (actions.contains(actionChild)) {
                    c.getChildren().add(new Node<>((T) actionChild));

                } else {
                    c.getChildren().add(new Node<>((T) "null"));

                }
            }
        }
        return Collections.singletonList(parent);
    }
}
