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

public class ReBACFitnessHelper {

    /***
     * Parse the parameter ruleString of the form
     * (subjectType; subjectConditions; resourceType; resourceConditions; constraints; {actions})
     * into a rule paired with the number of subject/resource combinations considered.
     * Returns null if the rule is inconsistent.
     * ***/
    public static Pair<Rule, Integer> processRule(String ruleString, Config config) {
        //1. Extract condition strings to processing classes/objects
        String string = ruleString.substring(ruleString.indexOf('(') + 1, ruleString.indexOf(')')).trim();

        String[] split = string.split(";");

        String subjectTypeString;
        String resourceTypeString;
        List<String> subjectConditionStrings;
        List<String> resourceConditionStrings;
        String[] actionStrings;
        String[] constraintStrings;

        subjectTypeString = split[0].trim();
        resourceTypeString = split[2].trim();

        //subject condition
        subjectConditionStrings = new ArrayList<String>();
        split[1] = split[1].trim();
        if (!split[1].equals("")) {
            String[] subjectCondIntermediary = split[1].split(" and ");
            String[] tempArray = new String[subjectCondIntermediary.length];
            for (int i = 0; i < tempArray.length; i++) {
                tempArray[i] = subjectCondIntermediary[i].trim();
            }
            for (String all : tempArray) {
                if (all.contains("{}") || all.contains("{ }")) {//subject condition = null
                    ;
                } else {
                    subjectConditionStrings.add(all);
                }
            }
        }

        //resource condition
        resourceConditionStrings = new ArrayList<String>();
        split[3] = split[3].trim();
        if (!split[3].equals("")) {
            String[] resourceCondIntermediary = split[3].split(" and ");
            String[] tempArray = new String[resourceCondIntermediary.length];
            for (int i = 0; i < tempArray.length; i++) {
                tempArray[i] = resourceCondIntermediary[i].trim();
            }
            for (String all : tempArray) {
                if (all.contains("{}") || all.contains("{ }")) {//resource condition = null
                    ;
                } else {
                    resourceConditionStrings.add(all);
                }
            }
        }

        //constraint
        constraintStrings = null;
        split[4] = split[4].trim();
        if (!split[4].equals("")) {
            String[] constraintIntermediary = split[4].split(" and ");
            constraintStrings = new String[constraintIntermediary.length];
            for (int i = 0; i < constraintStrings.length; i++) {
                constraintStrings[i] = constraintIntermediary[i].trim();
            }
        }

        //action
        actionStrings = null;
        split[5] = split[5].trim();
        String actionStrings2 = split[5].substring(1, split[5].length() - 1);
        if (!actionStrings2.equals("")) {
            String[] actionIntermediary = actionStrings2.split(",");
            actionStrings = new String[actionIntermediary.length];
            for (int i = 0; i < actionStrings.length; i++) {
                actionStrings[i] = actionIntermediary[i].trim();
            }
        }

        return createRule(subjectTypeString, subjectConditionStrings, resourceTypeString, resourceConditionStrings, constraintStrings, actionStrings, config);
    }

    private static Pair<Rule, Integer> createRule(String subjectTypeString, List<String> subjectConditionStrings,
                                                  String resourceTypeString, List<String> resourceConditionStrings, String[] constraintStrings, String[] actionStrings, Config config) {
        Map<String, Class1> classModel = config.getClassModel();

        ArrayList<AtomicCondition> subjectCondition = new ArrayList<AtomicCondition>();
        ArrayList<AtomicCondition> resourceCondition = new ArrayList<AtomicCondition>();
        ArrayList<AtomicConstraint> constraint = new ArrayList<AtomicConstraint>();
        Set<String> actions = new HashSet<String>();

        if (subjectConditionStrings != null) {//If null, it is an empty set
            for (String subjectCConditionString : subjectConditionStrings) {
                String set = subjectCConditionString.substring(subjectCConditionString.indexOf('{') + 1, subjectCConditionString.indexOf('}'));
                String[] subjectConditionSplit = subjectCConditionString.split(" ");

                ArrayList<String> attributePath = new ArrayList<String>();
                String[] split2 = subjectConditionSplit[0].split("\\.");
                for (String string2 : split2) {
                    attributePath.add(string2);
                }

                Set<String> set2 = new HashSet<String>();//String for both
                String[] split3 = set.split(",");
                for (String string2 : split3) {
                    set2.add(string2.trim());
                }

                if (!set2.isEmpty()) {//Not empty set

                    if (subjectConditionSplit[1].toLowerCase().equals("in")) {
                        subjectCondition.add(new AtomicCondition(attributePath, set2, ConditionOperator.IN));
                    } else if (subjectConditionSplit[1].toLowerCase().equals("contains")) {
                        subjectCondition.add(new AtomicCondition(attributePath, set2, ConditionOperator.CONTAINS));
                    }
                }
            }
        }

        if (resourceConditionStrings != null) {
            for (String resourceCConditionString : resourceConditionStrings) {
                String set = resourceCConditionString.substring(resourceCConditionString.indexOf('{') + 1, resourceCConditionString.indexOf('}'));
                String[] resourceConditionSplit = resourceCConditionString.split(" ");

                ArrayList<String> attributePath = new ArrayList<String>();
                String[] split2 = resourceConditionSplit[0].split("\\.");
                for (String string2 : split2) {
                    attributePath.add(string2);
                }

                Set<String> set2 = new HashSet<String>();//String for both
                String[] split3 = set.split(",");
                for (String string2 : split3) {
                    set2.add(string2.trim());
                }

                if (!set2.isEmpty()) {//Not empty set
                    if (resourceConditionSplit[1].toLowerCase().equals("in")) {
                        resourceCondition.add(new AtomicCondition(attributePath, set2, ConditionOperator.IN));
                    } else if (resourceConditionSplit[1].toLowerCase().equals("contains")) {
                        resourceCondition.add(new AtomicCondition(attributePath, set2, ConditionOperator.CONTAINS));
                    }
                }
            }
        }

        if (constraintStrings != null) {
            for (String constraintString : constraintStrings) {
                String[] constraintStringSplit = constraintString.split(" ");

                ArrayList<String> subPath = new ArrayList<String>();
                String[] split2 = constraintStringSplit[0].split("\\.");
                for (String string2 : split2) {
                    subPath.add(string2);
                }

                ArrayList<String> resPath = new ArrayList<String>();
                split2 = constraintStringSplit[2].split("\\.");
                for (String string2 : split2) {
                    resPath.add(string2);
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

        if (actionStrings != null) {
            for (String actionString : actionStrings) {
                actions.add(actionString);
            }
        }

        Rule rule = new Rule(classModel.get(subjectTypeString), subjectCondition, classModel.get(resourceTypeString), resourceCondition, constraint, actions);

        if (!Parser.checkRuleConsistency(rule, config)) {
            return null;
        }

        Pair<ArrayList<Triple<String, String, String>>, Integer> computeCoveredUP = computeCoveredUP(rule, config);
        rule.setCoveredUP(computeCoveredUP.getFirst());

        return new Pair<Rule, Integer>(rule, computeCoveredUP.getSecond());
    }

    public static Pair<ArrayList<Triple<String, String, String>>, Integer> computeCoveredUP(Rule rule, Config config) {
        Map<String, Object1> objectModel = config.getObjectModel();
        Map<String, Class1> classModel = config.getClassModel();
        ArrayList<Triple<String, String, String>> coveredUP = new ArrayList<Triple<String, String, String>>();

        Collections.sort(rule.getConstraint());
        Collections.sort(rule.getResourceCondition());
        Collections.sort(rule.getSubjectCondition());

        Runtime runtime = Runtime.getRuntime();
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

        if (rule.getSubjectCondition().isEmpty()) {
            for (Object1 all : objectModel.values()) {
                if (checkSameType(all, rule.getSubjectType().getClassName(), classModel)) {
                    satisfiedSub.add(all.getId());
                }
            }
        } else {
            satisfiedSub = getConditionMeaning(rule.getSubjectType().getClassName(), rule.getSubjectCondition(), objectModel, classModel, config).getFirst();
        }
        if (rule.getResourceCondition().isEmpty()) {
            for (Object1 all : objectModel.values()) {
                if (checkSameType(all, rule.getResourceType().getClassName(), classModel)) {
                    satisfiedRes.add(all.getId());
                }
            }
        } else {
            satisfiedRes = getConditionMeaning(rule.getResourceType().getClassName(), rule.getResourceCondition(), objectModel, classModel, config).getFirst();
        }

        //compute triplet
        for (String all : satisfiedSub) {
            for (String all2 : satisfiedRes) {
                if (checkSatisfyConstraints(config.getObjectModel().get(all), config.getObjectModel().get(all2), rule.getConstraint(), config)) {//satisfy constraint
                    for (String all3 : rule.getActions()) {
                        coveredUP.add(new Triple<String, String, String>(all, all2, all3));
                    }
                }
            }
        }

        return new Pair<ArrayList<Triple<String, String, String>>, Integer>(coveredUP, satisfiedSub.size() * satisfiedRes.size());
    }

    public static Pair<Set<String>, Integer> getConditionMeaning(String type, List<AtomicCondition> condition, Map<String, Object1> objectModel, Map<String, Class1> classModel, Config config) {
        int premat = 0;
        Set<String> meaning = new HashSet<String>();
        Map<String, Set<String>> conditionMap = config.getConditionMeanings().get(condition);

        if (conditionMap != null && conditionMap.get(type) != null) {//checkSatisfy
            return new Pair<Set<String>, Integer>(conditionMap.get(type), premat);
        } else {
            //Recompute
            for (int i = 0; i < condition.size(); i++) {//for each condition
                AtomicCondition singleCondition = condition.get(i);
                Map<String, Set<String>> atomicCondition = config.getAtomicConditionMeanings().get(singleCondition);

                if (atomicCondition != null && atomicCondition.get(type) != null) {//Checked for this specific type
                    if (i == 0) {
                        meaning.addAll(atomicCondition.get(type));
                    } else {
                        meaning.retainAll(atomicCondition.get(type));
                    }
                } else {//Not Checked
                    if (atomicCondition == null) {//No checked for all
                        Map<String, Set<String>> temp = new HashMap<String, Set<String>>();
                        temp.put(type, null);//Allow to show have checked
                        config.getAtomicConditionMeanings().put(singleCondition, temp);
                        atomicCondition = config.getAtomicConditionMeanings().get(singleCondition);
                    } else {//only not checked that type
                        atomicCondition.put(type, null);//Allow to show have checked
                    }

                    Set<String> tempMeaning = new HashSet<String>();
                    for (Object1 singleObject : objectModel.values()) {//for each object
                        premat++;

                        if (checkSatisfyAtomicCondition(type, singleObject, singleCondition, objectModel, classModel, config)) {//Check if satisfy
                            tempMeaning.add(singleObject.getId());
                        }
                    }

                    atomicCondition.replace(type, tempMeaning);
                    if (i == 0) {
                        meaning.addAll(tempMeaning);
                    } else {
                        meaning.retainAll(tempMeaning);
                    }
                }
            }
        }

        if (conditionMap == null) {
            Map<String, Set<String>> temp = new HashMap<String, Set<String>>();
            temp.put(type, meaning);
            config.getConditionMeanings().put(condition, temp);
        } else {
            conditionMap.put(type, meaning);
        }

        return new Pair<Set<String>, Integer>(meaning, premat);
    }

    public static boolean checkSatisfyAtomicCondition(String objectClass, Object1 object, AtomicCondition condition, Map<String, Object1> objectModel, Map<String, Class1> classModel, Config config) {
        if (!checkSameType(object, objectClass, classModel)) {
            return false;
        }

        Pair<Boolean, ArrayList<String>> evaluatePath = Parser.getAttributePathValues(object, condition.getPath(), objectModel, classModel, config);

        if (evaluatePath.getSecond().isEmpty()) {//null value
            return false;
        }

        if (evaluatePath.getFirst()) {//Not a collection
            if (condition.getConditionOperator() == ConditionOperator.IN) {
                if (!condition.getConstant().contains(evaluatePath.getSecond().get(0))) {
                    return false;
                }
            }

            if (condition.getConditionOperator() == ConditionOperator.CONTAINS) {
                if (!evaluatePath.getSecond().contains(condition.getConstant().toArray()[0])) {
                    return false;
                }
            }
        } else {//Bag
            if (condition.getConditionOperator() == ConditionOperator.IN) {//Just first operator just in case
                if (!condition.getConstant().contains(evaluatePath.getSecond().get(0))) {
                    return false;
                }
            }

            if (condition.getConditionOperator() == ConditionOperator.CONTAINS) {//Check if all constants are contained
                if (!evaluatePath.getSecond().containsAll(condition.getConstant())) {
                    return false;
                }
            }
        }

        return true;
    }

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

    public static boolean checkSatisfyConstraints(Object1 object1, Object1 object2, ArrayList<AtomicConstraint> atomicConstraints, Config config) {
        Pair<String, String> twoObject = new Pair<String, String>(object1.getId(), object2.getId());
        Pair<Set<Pair<String, String>>, Set<Pair<String, String>>> constraints = config.getConstraintMeanings().get(atomicConstraints);
        if (constraints != null && (constraints.getFirst().contains(twoObject) || constraints.getSecond().contains(twoObject))) {
            if (constraints.getFirst().contains(twoObject)) {
                return true;
            } else {
                return false;
            }
        } else {
            boolean satisfyConstraint = true;

            for (AtomicConstraint singleConstraint : atomicConstraints) {
                Pair<Set<Pair<String, String>>, Set<Pair<String, String>>> singleCon = config.getAtomicConstraintMeanings().get(singleConstraint);
                if (singleCon != null && (singleCon.getFirst().contains(twoObject) || singleCon.getSecond().contains(twoObject))) {
                    if (!singleCon.getSecond().contains(twoObject)) {
                        continue;
                    } else {//contains
                        satisfyConstraint = false;
                        break;
                    }
                }

                if (singleCon == null) {
                    config.getAtomicConstraintMeanings().put(singleConstraint, new Pair<Set<Pair<String, String>>, Set<Pair<String, String>>>(new HashSet<Pair<String, String>>(), new HashSet<Pair<String, String>>()));
                    singleCon = config.getAtomicConstraintMeanings().get(singleConstraint);
                }

                if (checkSatisfyConstraint(object1, object2, singleConstraint, config)) {//passed, pair - all
                    singleCon.getFirst().add(twoObject);
                } else {//failed , pair - all
                    singleCon.getSecond().add(twoObject);
                    satisfyConstraint = false;
                    break;
                }
            }

            if (constraints == null) {
                config.getConstraintMeanings().put(atomicConstraints, new Pair<Set<Pair<String, String>>, Set<Pair<String, String>>>(new HashSet<Pair<String, String>>(), new HashSet<Pair<String, String>>()));
                constraints = config.getConstraintMeanings().get(atomicConstraints);
            }
            if (satisfyConstraint) {//pair - pass
                constraints.getFirst().add(twoObject);
            } else {//pair - fail
                constraints.getSecond().add(twoObject);
            }
            return satisfyConstraint;
        }
    }

    public static boolean checkSatisfyConstraint(Object1 object1, Object1 object2, AtomicConstraint atomicConstraint, Config config) {
        Map<String, Object1> objectModel = config.getObjectModel();
        Map<String, Class1> classModel = config.getClassModel();

        Pair<Boolean, ArrayList<String>> computeAttributePathValues = Parser.getAttributePathValues(object1, atomicConstraint.getSubPath(), objectModel, classModel, config);
        Pair<Boolean, ArrayList<String>> computeAttributePathValues2 = Parser.getAttributePathValues(object2, atomicConstraint.getResPath(), objectModel, classModel, config);

        if (computeAttributePathValues.getSecond().isEmpty() || computeAttributePathValues2.getSecond().isEmpty()) {//null value
            return false;
        }

        if (atomicConstraint.getConstraintOperator() == ConstraintOperator.CONTAINS) {//First contains Second, resource condition
            if (!computeAttributePathValues.getSecond().contains(computeAttributePathValues2.getSecond().get(0))) {//compare first element of second array
                return false;
            }
        }
        if (atomicConstraint.getConstraintOperator() == ConstraintOperator.IN) {//First is in second
            if (!computeAttributePathValues2.getSecond().contains(computeAttributePathValues.getSecond().get(0))) {//compare first
                return false;
            }
        }
        if (atomicConstraint.getConstraintOperator() == ConstraintOperator.SUPSETEQ) {//First super set as second or eq
            if (!computeAttributePathValues.getSecond().containsAll(computeAttributePathValues2.getSecond())) {//compare first
                return false;
            }
        }
        if (atomicConstraint.getConstraintOperator() == ConstraintOperator.EQUALS) {//First and second must be equal value
            if (!computeAttributePathValues.getSecond().get(0).equals(computeAttributePathValues2.getSecond().get(0))) {//compare value
                return false;
            }
        }

        return true;
    }

    public static String simplifyRuleString(String ruleString) {
        return ruleString.replace("null and ", "").replace(" and null", "").replace("null , ", "").replace(" , null", "").replace(" null", "").replace("null ", "").replace("null", "");
    }


    /****Start Fitness Computing****/
    public static int[] computeFitness(Rule rule, Config config) {
        int[] fitness = new int[4];
        Set<Triple<String, String, String>> fp = new HashSet<Triple<String, String, String>>();
        Set<Triple<String, String, String>> fn = new HashSet<Triple<String, String, String>>();

        //FP
        ArrayList<Triple<String, String, String>> coveredUP = rule.getCoveredUP();
        for (Triple<String, String, String> all : coveredUP) {
            if (!config.getUPList().contains(all)) {
                fp.add(all);
            }
        }

        //FN
        for (Triple<String, String, String> all : config.getUPList()) {
            if (!rule.acceptUP(all)) {
                fn.add(all);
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

    public static double[] computeFitnessNoise(Rule rule, List<Triple<String, String, String>> upList, List<Triple<String, String, String>> ruleList, double noiseThreshold) {
        double[] fitness = new double[4];
        Set<Triple<String, String, String>> fp = new HashSet<Triple<String, String, String>>();
        Set<Triple<String, String, String>> fn = new HashSet<Triple<String, String, String>>();

        //FP
        ArrayList<Triple<String, String, String>> coveredUP = rule.getCoveredUP();
        for (Triple<String, String, String> all : coveredUP) {
            if (!ruleList.contains(all)) {
                fp.add(all);
            }
        }

        //FN
        for (Triple<String, String, String> all : upList) {
            if (!rule.acceptUP(all)) {
                fn.add(all);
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

    public static double[] computeFitnessLog(Rule rule, List<Triple<String, String, String>> upList, List<Triple<String, String, String>> ruleList, double noiseThreshold) {
        double[] fitness = new double[4];
        Set<Triple<String, String, String>> fp = new HashSet<Triple<String, String, String>>();
        Set<Triple<String, String, String>> fn = new HashSet<Triple<String, String, String>>();

        //FP
        ArrayList<Triple<String, String, String>> coveredUP = rule.getCoveredUP();
        for (Triple<String, String, String> all : coveredUP) {
            if (!ruleList.contains(all)) {
                fp.add(all);
            }
        }

        //FN
        for (Triple<String, String, String> all : upList) {
            if (!rule.acceptUP(all)) {
                fn.add(all);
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

    public static double[] computeFitness(Rule rule, List<Triple<String, String, String>> upList, List<Triple<String, String, String>> ruleList) {
        double[] fitness = new double[4];
        Set<Triple<String, String, String>> fp = new HashSet<Triple<String, String, String>>();
        Set<Triple<String, String, String>> fn = new HashSet<Triple<String, String, String>>();

        //FP
        ArrayList<Triple<String, String, String>> coveredUP = rule.getCoveredUP();
        for (Triple<String, String, String> all : coveredUP) {
            if (!ruleList.contains(all)) {
                fp.add(all);
            }
        }

        //FN
        for (Triple<String, String, String> all : upList) {
            if (!rule.acceptUP(all)) {
                fn.add(all);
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

    public static class NoiseFitnessComparator implements Comparator<Map.Entry<Node<String>, int[]>> {

        @Override
        public int compare(Map.Entry<Node<String>, int[]> arg0, Map.Entry<Node<String>, int[]> arg1) {

            int[] p = arg0.getValue();
            int[] q = arg1.getValue();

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
