/*
 * Turns a textual ReBAC rule into a Rule object, works out which subject, resource and action
 * triples it grants, and scores rules with four-part fitness vectors. processRule splits the rule
 * string into fields, and createRule builds conditions, constraints and actions against the class
 * model. createRule rejects inconsistent rules through Parser, then calls computeCoveredUP to
 * enumerate the matching subjects and resources. Condition and constraint results are memoised in
 * maps held by Config; getConditionMeaning and checkSatisfyConstraints read and fill these maps,
 * and computeCoveredUP may evict part of them when free heap is low. The fitness methods compare a
 * rule's covered triples with permission lists, and the two comparators order the resulting
 * vectors lexicographically.
 */
package velvavan.rebac;

import util.AtomicCondition;
import util.AtomicConstraint;
import util.Class1;
import util.ConditionOperator;
import util.ConstraintOperator;
import util.Object1;
import util.Pair;
import util.Parser;
import util.Rule;
import util.Triple;
import velvavan.core.Node;
import velvavan.mining.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static helpers; all mutable state they touch lives in the Config passed in, mainly
 * its caches of condition and constraint results.
 */
public class ReBACFitnessHelper {

    /***
     * Parse the parameter ruleString of the form
     * (subjectType; subjectConditions; resourceType; resourceConditions; constraints; {actions})
     * into a rule paired with the number of subject/resource combinations considered.
     * Returns null if the rule is inconsistent.
     * ***/
    public static Pair<Rule, Integer> processRule(String ruleString, Config config) {
        //1. Extract condition strings to processing classes/objects
        String ruleBody = ruleString.substring(ruleString.indexOf('(') + 1, ruleString.indexOf(')')).trim();

        // The body is taken between the first '(' and the first ')'. Splitting it on ';' should
        // give six fields: subject type, subject conditions, resource type, resource conditions,
        // constraints and braced actions. With fewer fields, the fixed indexes below throw
        // ArrayIndexOutOfBoundsException.
        String[] fields = ruleBody.split(";");

        String subjectTypeString;
        String resourceTypeString;
        List<String> subjectConditionStrings;
        List<String> resourceConditionStrings;
        String[] actionStrings;
        String[] constraintStrings;

        subjectTypeString = fields[0].trim();
        resourceTypeString = fields[2].trim();

        //subject condition
        subjectConditionStrings = new ArrayList<String>();
        // Conditions are joined by the literal ' and ' with single spaces. A condition whose
        // constant set is written {} or { } is dropped, so it imposes no restriction. For example,
        // 'role in {a, b} and dept in {}' keeps only 'role in {a, b}'.
        fields[1] = fields[1].trim();
        if (!fields[1].equals("")) {
            String[] subjectCondIntermediary = fields[1].split(" and ");
            String[] tempArray = new String[subjectCondIntermediary.length];
            for (int i = 0; i < tempArray.length; i++) {
                tempArray[i] = subjectCondIntermediary[i].trim();
            }
            for (String conditionString : tempArray) {
                if (conditionString.contains("{}") || conditionString.contains("{ }")) {//subject condition = null
                    ;
                } else {
                    subjectConditionStrings.add(conditionString);
                }
            }
        }

        //resource condition
        resourceConditionStrings = new ArrayList<String>();
        // Parsed exactly like the subject side. A blank field leaves the list empty rather than
        // null.
        fields[3] = fields[3].trim();
        if (!fields[3].equals("")) {
            String[] resourceCondIntermediary = fields[3].split(" and ");
            String[] tempArray = new String[resourceCondIntermediary.length];
            for (int i = 0; i < tempArray.length; i++) {
                tempArray[i] = resourceCondIntermediary[i].trim();
            }
            for (String conditionString : tempArray) {
                if (conditionString.contains("{}") || conditionString.contains("{ }")) {//resource condition = null
                    ;
                } else {
                    resourceConditionStrings.add(conditionString);
                }
            }
        }

        //constraint
        constraintStrings = null;
        // constraintStrings stays null when the field is blank, which createRule treats as having
        // no constraints.
        fields[4] = fields[4].trim();
        if (!fields[4].equals("")) {
            String[] constraintIntermediary = fields[4].split(" and ");
            constraintStrings = new String[constraintIntermediary.length];
            for (int i = 0; i < constraintStrings.length; i++) {
                constraintStrings[i] = constraintIntermediary[i].trim();
            }
        }

        //action
        actionStrings = null;
        fields[5] = fields[5].trim();
        // Drops the first and last characters, taken to be the braces, so '{read, write}' gives
        // two trimmed actions, read and write. With '{}', the inner text is empty and
        // actionStrings stays null.
        String actionList = fields[5].substring(1, fields[5].length() - 1);
        if (!actionList.equals("")) {
            String[] actionIntermediary = actionList.split(",");
            actionStrings = new String[actionIntermediary.length];
            for (int i = 0; i < actionStrings.length; i++) {
                actionStrings[i] = actionIntermediary[i].trim();
            }
        }

        return createRule(subjectTypeString, subjectConditionStrings, resourceTypeString, resourceConditionStrings, constraintStrings, actionStrings, config);
    }

    /**
     * Builds the Rule from the pre-split pieces, checks it, and attaches its covered triples. The
     * Integer returned is the number of subject/resource pairs examined, not the number of
     * triples.
     */
    private static Pair<Rule, Integer> createRule(String subjectTypeString, List<String> subjectConditionStrings,
                                                  String resourceTypeString, List<String> resourceConditionStrings, String[] constraintStrings, String[] actionStrings, Config config) {
        Map<String, Class1> classModel = config.getClassModel();

        ArrayList<AtomicCondition> subjectCondition = new ArrayList<AtomicCondition>();
        ArrayList<AtomicCondition> resourceCondition = new ArrayList<AtomicCondition>();
        ArrayList<AtomicConstraint> constraint = new ArrayList<AtomicConstraint>();
        Set<String> actions = new HashSet<String>();

        if (subjectConditionStrings != null) {//If null, it is an empty set
            for (String subjectConditionString : subjectConditionStrings) {
                // Constants are read between the first '{' and the first '}'. The path and
                // operator are the first and second space-separated tokens, so a condition has the
                // form 'a.b in {x, y}'. Constants may contain spaces because they come from the
                // braces, but extra spaces before the operator would shift it out of index 1.
                String constantsString = subjectConditionString.substring(subjectConditionString.indexOf('{') + 1, subjectConditionString.indexOf('}'));
                String[] subjectConditionSplit = subjectConditionString.split(" ");

                ArrayList<String> attributePath = new ArrayList<String>();
                // Paths are dot-separated, so 'manager.dept' becomes [manager, dept].
                String[] pathElements = subjectConditionSplit[0].split("\\.");
                for (String part : pathElements) {
                    attributePath.add(part);
                }

                Set<String> constants = new HashSet<String>();//String for both
                String[] constantStrings = constantsString.split(",");
                for (String part : constantStrings) {
                    constants.add(part.trim());
                }

                // An empty constant set, as a body of only commas yields, adds no condition. An
                // operator word other than in or contains, compared case-insensitively, is also
                // skipped without notice.
                if (!constants.isEmpty()) {//Not empty set

                    if (subjectConditionSplit[1].toLowerCase().equals("in")) {
                        subjectCondition.add(new AtomicCondition(attributePath, constants, ConditionOperator.IN));
                    } else if (subjectConditionSplit[1].toLowerCase().equals("contains")) {
                        subjectCondition.add(new AtomicCondition(attributePath, constants, ConditionOperator.CONTAINS));
                    }
                }
            }
        }

        // Resource conditions follow the same format and rules as the subject conditions above.
        if (resourceConditionStrings != null) {
            for (String resourceConditionString : resourceConditionStrings) {
                String constantsString = resourceConditionString.substring(resourceConditionString.indexOf('{') + 1, resourceConditionString.indexOf('}'));
                String[] resourceConditionSplit = resourceConditionString.split(" ");

                ArrayList<String> attributePath = new ArrayList<String>();
                String[] pathElements = resourceConditionSplit[0].split("\\.");
                for (String part : pathElements) {
                    attributePath.add(part);
                }

                Set<String> constants = new HashSet<String>();//String for both
                String[] constantStrings = constantsString.split(",");
                for (String part : constantStrings) {
                    constants.add(part.trim());
                }

                if (!constants.isEmpty()) {//Not empty set
                    if (resourceConditionSplit[1].toLowerCase().equals("in")) {
                        resourceCondition.add(new AtomicCondition(attributePath, constants, ConditionOperator.IN));
                    } else if (resourceConditionSplit[1].toLowerCase().equals("contains")) {
                        resourceCondition.add(new AtomicCondition(attributePath, constants, ConditionOperator.CONTAINS));
                    }
                }
            }
        }

        if (constraintStrings != null) {
            for (String constraintString : constraintStrings) {
                // A constraint is three space-separated tokens: subject path, operator, resource
                // path. For example, 'dept = project.dept' gives subPath [dept], resPath [project,
                // dept] and EQUALS. Operators are matched case-insensitively, and any other
                // operator adds nothing.
                String[] constraintStringSplit = constraintString.split(" ");

                ArrayList<String> subPath = new ArrayList<String>();
                String[] pathElements = constraintStringSplit[0].split("\\.");
                for (String part : pathElements) {
                    subPath.add(part);
                }

                ArrayList<String> resPath = new ArrayList<String>();
                pathElements = constraintStringSplit[2].split("\\.");
                for (String part : pathElements) {
                    resPath.add(part);
                }

                if (constraintStringSplit[1].toLowerCase().equals("in")) {
                    constraint.add(new AtomicConstraint(subPath, resPath, ConstraintOperator.IN));
                } else if (constraintStringSplit[1].toLowerCase().equals("=")) {
                    constraint.add(new AtomicConstraint(subPath, resPath, ConstraintOperator.EQUALS));
                } else if (constraintStringSplit[1].toLowerCase().equals("contains")) {
                    constraint.add(new AtomicConstraint(subPath, resPath, ConstraintOperator.CONTAINS));
                } else if (constraintStringSplit[1].toLowerCase().equals("supseteq")) {
                    constraint.add(new AtomicConstraint(subPath, resPath, ConstraintOperator.SUPSETEQ));
                }
            }
        }

        // Repeated action names collapse into one entry in the set.
        if (actionStrings != null) {
            for (String actionString : actionStrings) {
                actions.add(actionString);
            }
        }

        // Map.get returns null for a type name absent from the class model, so that side of the
        // rule gets a null type.
        Rule rule = new Rule(classModel.get(subjectTypeString), subjectCondition, classModel.get(resourceTypeString), resourceCondition, constraint, actions);

        // Inconsistent rules are rejected before the costly coverage pass, so callers of
        // processRule must handle a null result.
        if (!Parser.checkRuleConsistency(rule, config)) {
            return null;
        }

        // The covered triples are stored on the rule itself, where the fitness methods later read
        // them through getCoveredUP.
        Pair<ArrayList<Triple<String, String, String>>, Integer> coveredUPAndCount = computeCoveredUP(rule, config);
        rule.setCoveredUP(coveredUPAndCount.getFirst());

        return new Pair<Rule, Integer>(rule, coveredUPAndCount.getSecond());
    }

    /**
     * Collects every subject id that meets the subject type and conditions, and every resource id
     * likewise. For each pair that passes all constraints, it emits one triple per action. The
     * second element counts candidate pairs, not covered triples: 3 subjects and 4 resources give
     * 12 even if only 5 pairs pass.
     */
    public static Pair<ArrayList<Triple<String, String, String>>, Integer> computeCoveredUP(Rule rule, Config config) {
        Map<String, Object1> objectModel = config.getObjectModel();
        Map<String, Class1> classModel = config.getClassModel();
        ArrayList<Triple<String, String, String>> coveredUP = new ArrayList<Triple<String, String, String>>();

        // Sorting in place gives each list a canonical order. Two rules with the same conditions
        // written in different orders then produce equal lists, and so share one key in the
        // list-keyed meaning caches. The rule's own lists stay reordered afterwards.
        Collections.sort(rule.getConstraint());
        Collections.sort(rule.getResourceCondition());
        Collections.sort(rule.getSubjectCondition());

        Runtime runtime = Runtime.getRuntime();
        // freeMemory reports bytes, so this branch runs when under about two billion bytes are
        // free. It drops the first 20% of entries, in iteration order, from the two list-keyed
        // caches; the per-atomic caches are kept. With 1,000 cached condition lists,
        // (int)(1000*0.20) removes 200, while fewer than 5 entries rounds down to 0. Dropped
        // entries are recomputed on their next lookup.
        if (runtime.freeMemory() < 2000000000) {
            System.out.println("FREE UP SPACE!!!!!!!!!!!!");
            int remove = (int) (config.getConditionMeanings().size() * 0.20);
            Iterator<List<AtomicCondition>> iterator = config.getConditionMeanings().keySet().iterator();
            while (iterator.hasNext() && remove > 0) {
                iterator.next();
                iterator.remove();
                remove--;
            }

            remove = (int) (config.getConstraintMeanings().size() * 0.20);
            Iterator<List<AtomicConstraint>> iterator2 = config.getConstraintMeanings().keySet().iterator();
            while (iterator2.hasNext() && remove > 0) {
                iterator2.next();
                iterator2.remove();
                remove--;
            }

            runtime.gc();
        }

        Set<String> satisfiedSub = new HashSet<String>();
        Set<String> satisfiedRes = new HashSet<String>();

        // An empty condition list selects every object of the type, including objects whose class
        // has the type as its direct parent, as decided by checkSameType.
        if (rule.getSubjectCondition().isEmpty()) {
            for (Object1 object : objectModel.values()) {
                if (checkSameType(object, rule.getSubjectType().getClassName(), classModel)) {
                    satisfiedSub.add(object.getId());
                }
            }
        } else {
            // Only the id set is used and the check count is discarded. The set returned is the
            // same object stored in the condition cache, so it is only read here.
            satisfiedSub = getConditionMeaning(rule.getSubjectType().getClassName(), rule.getSubjectCondition(), objectModel, classModel, config).getFirst();
        }
        if (rule.getResourceCondition().isEmpty()) {
            for (Object1 object : objectModel.values()) {
                if (checkSameType(object, rule.getResourceType().getClassName(), classModel)) {
                    satisfiedRes.add(object.getId());
                }
            }
        } else {
            satisfiedRes = getConditionMeaning(rule.getResourceType().getClassName(), rule.getResourceCondition(), objectModel, classModel, config).getFirst();
        }

        //compute triplet
        for (String subjectId : satisfiedSub) {
            for (String resourceId : satisfiedRes) {
                // Each pair's constraint outcome is cached in Config by checkSatisfyConstraints.
                // With an empty constraint list, every pair passes.
                if (checkSatisfyConstraints(config.getObjectModel().get(subjectId), config.getObjectModel().get(resourceId), rule.getConstraint(), config)) {//satisfy constraint
                    for (String action : rule.getActions()) {
                        coveredUP.add(new Triple<String, String, String>(subjectId, resourceId, action));
                    }
                }
            }
        }

        // The product is computed in int arithmetic and wraps past Integer.MAX_VALUE.
        return new Pair<ArrayList<Triple<String, String, String>>, Integer>(coveredUP, satisfiedSub.size() * satisfiedRes.size());
    }

    /**
     * Returns the ids of objects of the type that satisfy every atomic condition in the list, plus
     * the number of object checks run on this call. It first looks up the whole list in the
     * condition cache, then falls back to intersecting per-atomic results, each cached per type
     * name. The count is 0 on a full hit and grows by the object model size for each atomic
     * condition evaluated afresh. An empty list yields an empty set, which is why computeCoveredUP
     * handles empty conditions itself.
     */
    public static Pair<Set<String>, Integer> getConditionMeaning(String type, List<AtomicCondition> condition, Map<String, Object1> objectModel, Map<String, Class1> classModel, Config config) {
        int numChecks = 0;
        Set<String> meaning = new HashSet<String>();
        Map<String, Set<String>> conditionMap = config.getConditionMeanings().get(condition);

        // A hit returns the stored set itself, not a copy.
        if (conditionMap != null && conditionMap.get(type) != null) {//checkSatisfy
            return new Pair<Set<String>, Integer>(conditionMap.get(type), numChecks);
        } else {
            //Recompute
            for (int i = 0; i < condition.size(); i++) {//for each condition
                AtomicCondition singleCondition = condition.get(i);
                Map<String, Set<String>> atomicConditionMeaning = config.getAtomicConditionMeanings().get(singleCondition);

                if (atomicConditionMeaning != null && atomicConditionMeaning.get(type) != null) {//Checked for this specific type
                    // The first condition seeds the result and later ones intersect it. If A
                    // matches {s1, s2, s3} and B matches {s2, s3, s4}, the result is {s2, s3}.
                    if (i == 0) {
                        // Copying with addAll instead of aliasing keeps the later retainAll calls
                        // from shrinking the cached atomic set.
                        meaning.addAll(atomicConditionMeaning.get(type));
                    } else {
                        meaning.retainAll(atomicConditionMeaning.get(type));
                    }
                } else {//Not Checked
                    // Whether the outer entry or only the per-type entry is missing, a null
                    // placeholder is put for this type first. The replace call below changes only
                    // an existing key, so without the placeholder the computed set would never
                    // reach the cache.
                    if (atomicConditionMeaning == null) {//No checked for all
                        Map<String, Set<String>> temp = new HashMap<String, Set<String>>();
                        temp.put(type, null);//Allow to show have checked
                        config.getAtomicConditionMeanings().put(singleCondition, temp);
                        atomicConditionMeaning = config.getAtomicConditionMeanings().get(singleCondition);
                    } else {//only not checked that type
                        atomicConditionMeaning.put(type, null);//Allow to show have checked
                    }

                    Set<String> tempMeaning = new HashSet<String>();
                    // Every object in the model is tested, not just objects of the type.
                    // checkSatisfyAtomicCondition rejects objects of other types before resolving
                    // any path.
                    for (Object1 singleObject : objectModel.values()) {//for each object
                        numChecks++;

                        if (checkSatisfyAtomicCondition(type, singleObject, singleCondition, objectModel, classModel, config)) {//Check if satisfy
                            tempMeaning.add(singleObject.getId());
                        }
                    }

                    atomicConditionMeaning.replace(type, tempMeaning);
                    if (i == 0) {
                        meaning.addAll(tempMeaning);
                    } else {
                        meaning.retainAll(tempMeaning);
                    }
                }
            }
        }

        // The combined result is cached under the whole list for this type name, so the next call
        // with an equal list returns at the top.
        if (conditionMap == null) {
            Map<String, Set<String>> temp = new HashMap<String, Set<String>>();
            temp.put(type, meaning);
            config.getConditionMeanings().put(condition, temp);
        } else {
            conditionMap.put(type, meaning);
        }

        return new Pair<Set<String>, Integer>(meaning, numChecks);
    }

    /**
     * Tests one object against one atomic condition. The object must match the type, and its
     * attribute path must resolve to at least one value; only then is the operator applied.
     * Parser.getAttributePathValues returns a Boolean, whose true value selects the first branch
     * below, and the list of values reached.
     */
    public static boolean checkSatisfyAtomicCondition(String objectClass, Object1 object, AtomicCondition condition, Map<String, Object1> objectModel, Map<String, Class1> classModel, Config config) {
        if (!checkSameType(object, objectClass, classModel)) {
            return false;
        }

        Pair<Boolean, ArrayList<String>> pathValues = Parser.getAttributePathValues(object, condition.getPath(), objectModel, classModel, config);

        if (pathValues.getSecond().isEmpty()) {//null value
            return false;
        }

        // In this branch, IN checks that the first value is among the constants: 'nurse' passes IN
        // {nurse, doctor}. CONTAINS checks that the value list holds one constant, the first in
        // the set's iteration order. With a one-element constant set, that is the only constant.
        if (pathValues.getFirst()) {//Not a collection
            if (condition.getConditionOperator() == ConditionOperator.IN) {
                if (!condition.getConstant().contains(pathValues.getSecond().get(0))) {
                    return false;
                }
            }

            if (condition.getConditionOperator() == ConditionOperator.CONTAINS) {
                if (!pathValues.getSecond().contains(condition.getConstant().toArray()[0])) {
                    return false;
                }
            }
        } else {//Bag
            // Here IN still looks only at the first value. CONTAINS, by contrast, needs every
            // constant present: values [a, b, c] pass CONTAINS {a, c} but fail CONTAINS {a, d}.
            if (condition.getConditionOperator() == ConditionOperator.IN) {//Just first operator just in case
                if (!condition.getConstant().contains(pathValues.getSecond().get(0))) {
                    return false;
                }
            }

            if (condition.getConditionOperator() == ConditionOperator.CONTAINS) {//Check if all constants are contained
                if (!pathValues.getSecond().containsAll(condition.getConstant())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Accepts an object whose own class name equals classType, or whose class's direct parent has
     * that name. Only one parent level is checked: with Nurse extending Staff and Staff extending
     * Person, a Nurse matches Nurse and Staff but not Person. The object's class must be in the
     * class model; otherwise the first get returns null and the dereference throws.
     */
    public static boolean checkSameType(Object1 modelObject, String classType, Map<String, Class1> classModel) {
        if (classModel.get(modelObject.getClass1()).getParentClass() != null) {
            if (modelObject.getClass1().equals(classType)) {//Same Top Level or Bottom Level, checked
            } else if (classModel.get(modelObject.getClass1()).getParentClass().getClassName().equals(classType)) {//Same Bottom Level, no need to compare, already checked by top level + rec
            } else {//not the same class
                return false;
            }
        } else if (!modelObject.getClass1().equals(classType)) {//No parent
            return false;
        }
        return true;
    }

    /**
     * Decides whether an ordered (subject id, resource id) pair satisfies every constraint in the
     * list. It uses two cache layers in Config, one keyed by the whole list and one per atomic
     * constraint, each holding a set of passing pairs and a set of failing pairs. A pair found in
     * either set of the whole-list entry is answered at once. Otherwise the constraints are
     * evaluated in order, stopping at the first failure, and the outcome is recorded at both
     * levels.
     */
    public static boolean checkSatisfyConstraints(Object1 object1, Object1 object2, ArrayList<AtomicConstraint> atomicConstraints, Config config) {
        Pair<String, String> objectPair = new Pair<String, String>(object1.getId(), object2.getId());
        Pair<Set<Pair<String, String>>, Set<Pair<String, String>>> constraintMeaning = config.getConstraintMeanings().get(atomicConstraints);
        if (constraintMeaning != null && (constraintMeaning.getFirst().contains(objectPair) || constraintMeaning.getSecond().contains(objectPair))) {
            if (constraintMeaning.getFirst().contains(objectPair)) {
                return true;
            } else {
                return false;
            }
        } else {
            boolean satisfyConstraint = true;

            for (AtomicConstraint singleConstraint : atomicConstraints) {
                Pair<Set<Pair<String, String>>, Set<Pair<String, String>>> atomicConstraintMeaning = config.getAtomicConstraintMeanings().get(singleConstraint);
                // A cached atomic pass moves on to the next constraint, and a cached atomic fail
                // ends the loop, so neither reaches the fresh evaluation below.
                if (atomicConstraintMeaning != null && (atomicConstraintMeaning.getFirst().contains(objectPair) || atomicConstraintMeaning.getSecond().contains(objectPair))) {
                    if (!atomicConstraintMeaning.getSecond().contains(objectPair)) {
                        continue;
                    } else {//contains
                        satisfyConstraint = false;
                        break;
                    }
                }

                // The atomic entry is created on first use so the fresh result can be recorded
                // into it.
                if (atomicConstraintMeaning == null) {
                    config.getAtomicConstraintMeanings().put(singleConstraint, new Pair<Set<Pair<String, String>>, Set<Pair<String, String>>>(new HashSet<Pair<String, String>>(), new HashSet<Pair<String, String>>()));
                    atomicConstraintMeaning = config.getAtomicConstraintMeanings().get(singleConstraint);
                }

                // Because the loop stops at the first failing constraint, later constraints get no
                // cache entry for this pair. With constraints [A, B] and A failing, B is never
                // evaluated.
                if (checkSatisfyConstraint(object1, object2, singleConstraint, config)) {//passed, pair - all
                    atomicConstraintMeaning.getFirst().add(objectPair);
                } else {//failed , pair - all
                    atomicConstraintMeaning.getSecond().add(objectPair);
                    satisfyConstraint = false;
                    break;
                }
            }

            if (constraintMeaning == null) {
                config.getConstraintMeanings().put(atomicConstraints, new Pair<Set<Pair<String, String>>, Set<Pair<String, String>>>(new HashSet<Pair<String, String>>(), new HashSet<Pair<String, String>>()));
                constraintMeaning = config.getConstraintMeanings().get(atomicConstraints);
            }
            // An empty constraint list reaches this point with satisfyConstraint still true, and
            // is cached as a pass.
            if (satisfyConstraint) {//pair - pass
                constraintMeaning.getFirst().add(objectPair);
            } else {//pair - fail
                constraintMeaning.getSecond().add(objectPair);
            }
            return satisfyConstraint;
        }
    }

    /**
     * Evaluates one constraint without caching. It resolves the subject path on the first object
     * and the resource path on the second, and the constraint fails if either path yields no
     * values.
     */
    public static boolean checkSatisfyConstraint(Object1 object1, Object1 object2, AtomicConstraint atomicConstraint, Config config) {
        Map<String, Object1> objectModel = config.getObjectModel();
        Map<String, Class1> classModel = config.getClassModel();

        Pair<Boolean, ArrayList<String>> subjectValues = Parser.getAttributePathValues(object1, atomicConstraint.getSubPath(), objectModel, classModel, config);
        Pair<Boolean, ArrayList<String>> resourceValues = Parser.getAttributePathValues(object2, atomicConstraint.getResPath(), objectModel, classModel, config);

        if (subjectValues.getSecond().isEmpty() || resourceValues.getSecond().isEmpty()) {//null value
            return false;
        }

        // CONTAINS and IN compare against only the first value on the other side. SUPSETEQ needs
        // every resource value among the subject values, and EQUALS compares just the first value
        // of each side. For subject [x, y] and resource [y], CONTAINS and SUPSETEQ pass but EQUALS
        // fails. An operator outside these four leaves the result true.
        if (atomicConstraint.getConstraintOperator() == ConstraintOperator.CONTAINS) {//First contains Second, resource condition
            if (!subjectValues.getSecond().contains(resourceValues.getSecond().get(0))) {//compare first element of second array
                return false;
            }
        }
        if (atomicConstraint.getConstraintOperator() == ConstraintOperator.IN) {//First is in second
            if (!resourceValues.getSecond().contains(subjectValues.getSecond().get(0))) {//compare first
                return false;
            }
        }
        if (atomicConstraint.getConstraintOperator() == ConstraintOperator.SUPSETEQ) {//First super set as second or eq
            if (!subjectValues.getSecond().containsAll(resourceValues.getSecond())) {//compare first
                return false;
            }
        }
        if (atomicConstraint.getConstraintOperator() == ConstraintOperator.EQUALS) {//First and second must be equal value
            if (!subjectValues.getSecond().get(0).equals(resourceValues.getSecond().get(0))) {//compare value
                return false;
            }
        }

        return true;
    }

    /**
     * Strips null together with its ' and ' or ' , ' separator, applying the replacements in order
     * so the joined forms go before the bare word. 'a in {x} and null' becomes 'a in {x}'. The
     * last step removes the letters null wherever they remain, even inside a longer word.
     */
    public static String simplifyRuleString(String ruleString) {
        return ruleString.replace("null and ", "").replace(" and null", "").replace("null , ", "").replace(" , null", "").replace(" null", "").replace("null ", "").replace("null", "");
    }


    /****Start Fitness Computing****/
    public static int[] computeFitness(Rule rule, Config config) {
        // Fills four integers: false positives, false negatives, the number of sides (0 to 2) with
        // an id-only condition, and the rule's getWSC value. False positives are covered triples
        // missing from the permission list; false negatives are listed triples the rule's acceptUP
        // refuses.
        int[] fitness = new int[4];
        Set<Triple<String, String, String>> fp = new HashSet<Triple<String, String, String>>();
        Set<Triple<String, String, String>> fn = new HashSet<Triple<String, String, String>>();

        //FP
        ArrayList<Triple<String, String, String>> coveredUP = rule.getCoveredUP();
        for (Triple<String, String, String> tuple : coveredUP) {
            // Gathering into sets counts each distinct triple once, even if coveredUP repeats it.
            if (!config.getUPList().contains(tuple)) {
                fp.add(tuple);
            }
        }

        //FN
        for (Triple<String, String, String> tuple : config.getUPList()) {
            if (!rule.acceptUP(tuple)) {
                fn.add(tuple);
            }
        }

        //Put to fitness
        fitness[0] = fp.size();
        fitness[1] = fn.size();

        //PolicyHeight
        int wildcard = 0;//id = null

        // Each side adds at most one because of the break, however many id conditions it has, so
        // id conditions on both sides give 2.
        for (AtomicCondition atomicCondition : rule.getSubjectCondition()) {
            ArrayList<String> path = atomicCondition.getPath();
            if (path.size() == 1 && path.get(0).equals("id")) {
                wildcard++;
                break;
            }
        }

        for (AtomicCondition atomicCondition : rule.getResourceCondition()) {
            ArrayList<String> path = atomicCondition.getPath();
            if (path.size() == 1 && path.get(0).equals("id")) {
                wildcard++;
                break;
            }
        }

        fitness[2] = wildcard;

        //PolicySize
        fitness[3] = rule.getWSC();

        return fitness;
    }

    /**
     * Computes the same four measures but takes two lists: false positives are judged against
     * ruleList and false negatives against upList. The FP score becomes a ratio whenever the rule
     * covers any triple in ruleList.
     */
    public static double[] computeFitnessNoise(Rule rule, List<Triple<String, String, String>> upList, List<Triple<String, String, String>> ruleList, double noiseThreshold) {
        double[] fitness = new double[4];
        Set<Triple<String, String, String>> fp = new HashSet<Triple<String, String, String>>();
        Set<Triple<String, String, String>> fn = new HashSet<Triple<String, String, String>>();

        //FP
        ArrayList<Triple<String, String, String>> coveredUP = rule.getCoveredUP();
        for (Triple<String, String, String> tuple : coveredUP) {
            if (!ruleList.contains(tuple)) {
                fp.add(tuple);
            }
        }

        //FN
        for (Triple<String, String, String> tuple : upList) {
            if (!rule.acceptUP(tuple)) {
                fn.add(tuple);
            }
        }

        //Put to fitness
        List<Triple<String, String, String>> coveredUP_Copy = new ArrayList<Triple<String, String, String>>(rule.getCoveredUP());
        // retainAll keeps only the covered triples present in ruleList, duplicates included. It
        // runs on a copy, so the rule's own coveredUP is left intact.
        coveredUP_Copy.retainAll(ruleList);
        if (coveredUP_Copy.isEmpty()) {
            fitness[0] = fp.size();
        } else {
            // FP becomes distinct false positives per correctly covered triple, set to zero when
            // at or below the threshold. 2 over 40 gives 0.05, which becomes 0 with threshold 0.1;
            // 6 over 40 gives 0.15 and stays. With no correct coverage, the branch above uses the
            // raw FP count instead.
            double noiseFP = (fp.size() / (double) coveredUP_Copy.size());
            if (noiseFP <= noiseThreshold) {
                noiseFP = 0;
            }

            fitness[0] = noiseFP;
        }
        fitness[1] = fn.size();

        //PolicyHeight
        int wildcard = 0;//id = null

        for (AtomicCondition atomicCondition : rule.getSubjectCondition()) {
            ArrayList<String> path = atomicCondition.getPath();
            if (path.size() == 1 && path.get(0).equals("id")) {
                wildcard++;
                break;
            }
        }

        for (AtomicCondition atomicCondition : rule.getResourceCondition()) {
            ArrayList<String> path = atomicCondition.getPath();
            if (path.size() == 1 && path.get(0).equals("id")) {
                wildcard++;
                break;
            }
        }

        fitness[2] = wildcard;

        //PolicySize
        fitness[3] = rule.getWSC();

        return fitness;
    }

    /**
     * Produces the same vector as computeFitnessNoise from the same inputs: a noise-adjusted FP
     * ratio, an FN count, the id-condition count and getWSC.
     */
    public static double[] computeFitnessLog(Rule rule, List<Triple<String, String, String>> upList, List<Triple<String, String, String>> ruleList, double noiseThreshold) {
        double[] fitness = new double[4];
        Set<Triple<String, String, String>> fp = new HashSet<Triple<String, String, String>>();
        Set<Triple<String, String, String>> fn = new HashSet<Triple<String, String, String>>();

        //FP
        ArrayList<Triple<String, String, String>> coveredUP = rule.getCoveredUP();
        for (Triple<String, String, String> tuple : coveredUP) {
            if (!ruleList.contains(tuple)) {
                fp.add(tuple);
            }
        }

        //FN
        for (Triple<String, String, String> tuple : upList) {
            if (!rule.acceptUP(tuple)) {
                fn.add(tuple);
            }
        }

        //Put to fitness
        List<Triple<String, String, String>> coveredUP_Copy = new ArrayList<Triple<String, String, String>>(rule.getCoveredUP());
        coveredUP_Copy.retainAll(ruleList);
        if (coveredUP_Copy.isEmpty()) {
            fitness[0] = fp.size();
        } else {
            double noiseFP = (fp.size() / (double) coveredUP_Copy.size());
            if (noiseFP <= noiseThreshold) {
                noiseFP = 0;
            }

            fitness[0] = noiseFP;
        }
        fitness[1] = fn.size();

        //PolicyHeight
        int wildcard = 0;//id = null

        for (AtomicCondition atomicCondition : rule.getSubjectCondition()) {
            ArrayList<String> path = atomicCondition.getPath();
            if (path.size() == 1 && path.get(0).equals("id")) {
                wildcard++;
                break;
            }
        }

        for (AtomicCondition atomicCondition : rule.getResourceCondition()) {
            ArrayList<String> path = atomicCondition.getPath();
            if (path.size() == 1 && path.get(0).equals("id")) {
                wildcard++;
                break;
            }
        }

        fitness[2] = wildcard;

        //PolicySize
        fitness[3] = rule.getWSC();

        return fitness;
    }

    /**
     * Variant of computeFitness(Rule, Config) that takes the lists directly, with FP judged
     * against ruleList and FN against upList. It keeps raw counts and applies no noise ratio.
     */
    public static double[] computeFitness(Rule rule, List<Triple<String, String, String>> upList, List<Triple<String, String, String>> ruleList) {
        double[] fitness = new double[4];
        Set<Triple<String, String, String>> fp = new HashSet<Triple<String, String, String>>();
        Set<Triple<String, String, String>> fn = new HashSet<Triple<String, String, String>>();

        //FP
        ArrayList<Triple<String, String, String>> coveredUP = rule.getCoveredUP();
        for (Triple<String, String, String> tuple : coveredUP) {
            if (!ruleList.contains(tuple)) {
                fp.add(tuple);
            }
        }

        //FN
        for (Triple<String, String, String> tuple : upList) {
            if (!rule.acceptUP(tuple)) {
                fn.add(tuple);
            }
        }

        //Put to fitness
        fitness[0] = fp.size();
        fitness[1] = fn.size();

        //PolicyHeight
        int wildcard = 0;//id = null

        for (AtomicCondition atomicCondition : rule.getSubjectCondition()) {
            ArrayList<String> path = atomicCondition.getPath();
            if (path.size() == 1 && path.get(0).equals("id")) {
                wildcard++;
                break;
            }
        }

        for (AtomicCondition atomicCondition : rule.getResourceCondition()) {
            ArrayList<String> path = atomicCondition.getPath();
            if (path.size() == 1 && path.get(0).equals("id")) {
                wildcard++;
                break;
            }
        }

        fitness[2] = wildcard;

        //PolicySize
        fitness[3] = rule.getWSC();

        return fitness;
    }
    /****End Fitness Computing****/


    /****Start Sorting and Comparator****/
    public static class FitnessComparator implements Comparator<Map.Entry<Node<String>, double[]>> {

        /**
         * Orders fitness vectors lexicographically, lowest first, so index 0 decides unless tied,
         * then index 1, and so on. For [0, 3, 1, 5] against [0, 2, 2, 1], index 1 decides and the
         * second vector comes first. The second array must be at least as long as the first, or
         * ties on earlier entries lead to ArrayIndexOutOfBoundsException.
         */
        @Override
        public int compare(Map.Entry<Node<String>, double[]> front, Map.Entry<Node<String>, double[]> back) {
            double[] p = front.getValue();
            double[] q = back.getValue();

            for (int i = 0; i < p.length; i++) {
                if (p[i] < q[i]) {
                    return -1;
                } else if (p[i] > q[i]) {
                    return 1;
                }
            }

            return 0;
        }
    }

    /**
     * Orders int vectors with false negatives at index 1 ahead of false positives at index 0, then
     * height, then size, lowest first. [5, 0, 0, 9] sorts before [0, 1, 0, 1] because its index-1
     * value is smaller.
     */
    public static class NoiseFitnessComparator implements Comparator<Map.Entry<Node<String>, int[]>> {

        @Override
        public int compare(Map.Entry<Node<String>, int[]> front, Map.Entry<Node<String>, int[]> back) {

            int[] p = front.getValue();
            int[] q = back.getValue();

            //1. FN FIRST
            if (p[1] < q[1]) {
                return -1;
            } else if (p[1] > q[1]) {
                return 1;
            }

            //2. FP
            if (p[0] < q[0]) {
                return -1;
            } else if (p[0] > q[0]) {
                return 1;
            }

            //3. PolicyHeight
            if (p[2] < q[2]) {
                return -1;
            } else if (p[2] > q[2]) {
                return 1;
            }

            //4. PolicySize
            if (p[3] < q[3]) {
                return -1;
            } else if (p[3] > q[3]) {
                return 1;
            }

            return 0;
        }

    }
    /****End Sorting and Comparator****/
}
