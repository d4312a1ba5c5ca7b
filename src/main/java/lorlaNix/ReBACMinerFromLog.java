package lorlaNix;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import util.AtomicCondition;
import util.AtomicConditionComparator;
import util.AtomicConstraint;
import util.AtomicConstraintComparator;
import util.AttributePathType;
import util.Class1;
import util.ConditionOperator;
import util.ConstraintOperator;
import util.DiscreteNormalDistribution;
import util.FieldType;
import util.Object1;
import util.Pair;
import util.Parser;
import util.QualityValue;
import util.Rule;
import util.RulePairComparator;
import util.RuleQualityComparator;
import util.Time;
import util.Triple;
import util.UPComparator;
import velvavan.mining.Config;

public class ReBACMinerFromLog {
    /**
     * Walks an attribute path from currentClass and returns true as soon as one step goes through
     * an attribute whose multiplicity is MANY, so the path can yield several values; otherwise
     * false, which includes an empty path. "id" steps are skipped and Boolean attributes keep the
     * current class, so only reference steps move the walk on. Example: from class X, path [a, b,
     * id], where a is single-valued and points to Y and b is MANY in Y, returns true at b. Every
     * step must name an attribute of the class reached so far, or the lookup fails with a
     * NullPointerException.
     */
    public static Boolean isManyMultiplicity(String currentClass, ArrayList<String> attributePath, Config config) {
        Map<String, Class1> classModel = config.getClassModel();
        String classPathEnd = currentClass;
        for (int i = 0; i < attributePath.size(); i++) {
            String attribute = attributePath.get(i);
            if (attribute.equals("id")) {
                continue;
            }
            // A Boolean attribute is tested before the multiplicity, so it never counts as MANY
            // and never changes classPathEnd; any later step is looked up in the same class.
            if (classModel.get(classPathEnd).getAllAttributes().get(attribute).getIsBoolean()) {
                continue;
            }
            else if (classModel.get(classPathEnd).getAllAttributes().get(attribute).getMultiplicity() == FieldType.Multiplicity.MANY) {
                return true;
            }
            else {
                // Only single-valued reference attributes reach here; the walk continues in the
                // attribute's target class.
                classPathEnd = classModel.get(classPathEnd).getAllAttributes().get(attribute).getType().getClassName();
            }
        }

        return false;
    }

    //choose the constraint operator from the multiplicities of the subject and resource paths
    public static ConstraintOperator operatorFromPath(String sub,
                                                        ArrayList<String> subPath,
                                                        String res,
                                                        ArrayList<String> resPath,
                                                        Config config) {
        // Each side is judged from its own start class. Example: a single-valued subject path
        // [dept, id] against a resource path [depts, id] through a MANY attribute gives IN, while
        // two single-valued paths give EQUALS.
        boolean subIsMany = isManyMultiplicity(sub, subPath, config);
        boolean resIsMany = isManyMultiplicity(res, resPath, config);

        // Both paths are multi-valued; checkSatisfyConstraint then demands that the subject values
        // include every resource value.
        if (subIsMany && resIsMany) {
            return ConstraintOperator.SUPSETEQ;
        }
        else if (!subIsMany && resIsMany){
            // One subject value against many resource values: the subject's first value must
            // appear among the resource values.
            return ConstraintOperator.IN;
        }else if (subIsMany && !resIsMany) {
            // Many subject values against one resource value: the subject values must include the
            // resource's first value.
            return ConstraintOperator.CONTAINS;
        }else {
            return ConstraintOperator.EQUALS;
        }
    }

    /**
     * Breadth-first search over the class graph, where config.getAdjacencyList() maps a class name
     * to (attribute, target class) pairs. It returns every shortest attribute path from start to
     * each reachable class as a triple (end class, length, path). Every returned path ends with
     * "id" and its length counts that step, and the start class itself is added as (start, 1,
     * [id]). Example: with A --b--> B and B --c--> C, start A yields (B, 2, [b, id]), (C, 3, [b,
     * c, id]) and (A, 1, [id]).
     */
    public static Set<Triple<String, Integer, ArrayList<String>>> getAllShortestPaths(
            String start,
            Config config) {
        Map<String, Class1> classModel = config.getClassModel();
        Set<Triple<String, Integer, ArrayList<String>>> res = new HashSet<>();
        // visited holds one triple per class; a distance of 1000 marks a class not reached yet, so
        // the search treats no real distance as being that large.
        Map<String, Triple<String, Integer, ArrayList<String>>> visited = new HashMap<>();
        Queue<Triple<String, Integer, ArrayList<String>>> queue = new LinkedList<>();
        Triple<String, Integer, ArrayList<String>> first = new Triple<>(start, 0, new ArrayList<>());
        // The start class is queued with distance 0 and an empty path. If start is not a key of
        // the class model, nothing is queued and only the [id] path is returned.
        for (Map.Entry<String, Class1> cls : classModel.entrySet()) {
            if (cls.getKey().equals(first.getFirst())) {
                queue.add(first);
                visited.put(start, first);
            } else {
                visited.put(cls.getKey(), new Triple<>(cls.getKey(), 1000, new ArrayList<>()));
            }
        }
        while (!queue.isEmpty()) {
            Triple<String, Integer, ArrayList<String>> curr = queue.remove();
            // Every class taken from the queue must have an entry in the adjacency list, even an
            // empty one, or this loop fails on null.
            for (Pair<String, String> it : config.getAdjacencyList().get(curr.getFirst())) {
                Triple<String, Integer, ArrayList<String>> newCls = visited.get(it.getSecond());
                // First time a class is reached: the visited triple itself receives the distance
                // and a copy of the current path plus the attribute. That same object is then
                // queued and put in the result.
                if (newCls.getSecond() == 1000) {
                    newCls.setSecond(curr.getSecond() + 1);
                    if (!curr.getThird().isEmpty())
                        newCls.getThird().addAll(curr.getThird());
                    newCls.getThird().add(it.getFirst());
                    queue.add(newCls);
                    res.add(newCls);
                } else if (newCls.getSecond() == curr.getSecond() + 1) {
                    ArrayList<String> paths = new ArrayList<>(curr.getThird());
                    paths.add(it.getFirst());
                    queue.add(new Triple<>(newCls.getFirst(), curr.getSecond() + 1, paths));
                    res.add(new Triple<>(newCls.getFirst(), curr.getSecond() + 1, paths));
                } else {
                    // An edge that leads back to the class being expanded is recorded with the
                    // current distance and is not queued, so a self-loop appears once and is not
                    // followed further.
                    if (newCls.getFirst().equals(curr.getFirst())) {
                        ArrayList<String> paths = new ArrayList<>(curr.getThird());
                        paths.add(it.getFirst());
                        res.add(new Triple<>(newCls.getFirst(), curr.getSecond(), paths));
                    }
                }
            }
        }

        // Appending "id" only after the search keeps the queued paths free of it; each length
        // grows by one to count the extra step.
        for (Triple<String, Integer, ArrayList<String>> re : res) {
            re.getThird().add("id");
            re.setSecond(re.getSecond() + 1);
        }
        ArrayList<String> lastPath = new ArrayList<>();
        lastPath.add("id");
        res.add(new Triple<>(first.getFirst(), 1, lastPath));
        return res;
    }

    /**
     * Enumerates all walks from start through the adjacency list, not only shortest ones. A walk
     * of length L to class C is kept only if L is at most shortestPathLength(C) + k. Walks keep
     * being extended while they are shorter than the largest shortest length plus k, so cycles are
     * followed up to that bound. Example: shortest lengths {B: 1, C: 2} and k = 1 give max = 3; a
     * walk of 2 steps to B is kept (2 <= 1 + 1), but one of 3 steps to B is not.
     * shortestPathLength must hold every class a walk can reach and must not be empty, since
     * Collections.max throws on an empty collection.
     */
    public static Set<Triple<String, Integer, ArrayList<String>>> getAllPaths(
            String start,
            Config config, Map<String, Integer> shortestPathLength, int k) {
        Set<Triple<String, Integer, ArrayList<String>>> res = new HashSet<>();
        Queue<Pair<String, ArrayList<String>>> queue = new LinkedList<>();
        Pair<String, ArrayList<String>> first = new Pair<>(start, new ArrayList<>());
        //use shortest paths length to bound the max paths length
        int max = Collections.max(shortestPathLength.values()) + k;
        queue.add(first);
        while (!queue.isEmpty()) {
            Pair<String, ArrayList<String>> curr = queue.remove();
            for (Pair<String, String> it : config.getAdjacencyList().get(curr.getFirst())) {
                ArrayList<String> paths = new ArrayList<>();
                if (!curr.getSecond().isEmpty())
                    paths.addAll(curr.getSecond());
                // Each branch gets its own new list, so sibling walks never share or overwrite one
                // another's steps.
                paths.add(it.getFirst());
                //we only get the path length smaller or equal to the shortest path length + k
                if (curr.getSecond().size() + 1 <= shortestPathLength.get(it.getSecond()) + k)
                    res.add(new Triple<>(it.getSecond(), paths.size(), paths));
                // Extension is bounded by the overall maximum rather than by the current target's
                // own bound. A walk too long to be kept for its current class may still be short
                // enough to reach a more distant class within that class's bound.
                if (curr.getSecond().size() + 1 < max)
                    queue.add(new Pair<>(it.getSecond(), paths));
            }
        }

        // As in getAllShortestPaths, "id" is appended after the search and counted in the stored
        // length.
        for (Triple<String, Integer, ArrayList<String>> re : res) {
            re.getThird().add("id");
            //the trailing "id" adds 1 to the path length
            re.setSecond(re.getSecond() + 1);
        }

        ArrayList<String> lastPath = new ArrayList<>();
        lastPath.add("id");
        res.add(new Triple<>(first.getFirst(), 1, lastPath));

        return res;
    }


    /**
     * Builds the candidate constraints between a subject class and a resource class by pairing
     * each subject-side path with each resource-side path whose end classes are related. With subK
     * or resK at 0 that side uses only shortest paths; otherwise getAllPaths allows walks up to
     * that many extra steps. Two paths pair when they end in the same class, when the ancestor
     * chains of both end classes share a class, or, when only one end class has ancestors, when
     * one of those ancestors is the other end class. The operator comes from operatorFromPath, and
     * the result set keeps one copy of equal constraints.
     */
    public static Set<AtomicConstraint> candidateConstraintByType(String sub,
                                                                  String res,
                                                                  Config config,
                                                                  int subK,
                                                                  int resK) {
        Set<AtomicConstraint> result = new HashSet<>();

        Set<Triple<String, Integer, ArrayList<String>>> subPaths = getAllShortestPaths(sub, config);
        Set<Triple<String, Integer, ArrayList<String>>> resPaths = getAllShortestPaths(res, config);

        Set<Triple<String, Integer, ArrayList<String>>> subCandidatePaths;
        Set<Triple<String, Integer, ArrayList<String>>> resCandidatePaths;

        if (subK == 0) {
            subCandidatePaths = subPaths;
        } else {
            // Records for each end class the path length without the trailing "id". The condition
            // lets a later triple of equal or greater length overwrite the stored value, so the
            // largest length seen per class is kept.
            Map<String, Integer> subShortestPathLength = new HashMap<>();
            for (Triple<String, Integer, ArrayList<String>> t : subPaths) {
                if ((subShortestPathLength.get(t.getFirst()) != null && t.getSecond() > subShortestPathLength.get(t.getFirst())) || !subShortestPathLength.containsKey(t.getFirst())) {
                    subShortestPathLength.put(t.getFirst(), t.getSecond() - 1);
                }
            }
            // The lengths exclude "id" because getAllPaths compares them with walk lengths counted
            // before "id" is appended.
            subCandidatePaths = getAllPaths(sub, config, subShortestPathLength, subK);
        }

        if (resK == 0) {
            resCandidatePaths = resPaths;
        } else {
            Map<String, Integer> resShortestPathLength = new HashMap<>();
            for (Triple<String, Integer, ArrayList<String>> t : resPaths) {
                if ((resShortestPathLength.get(t.getFirst()) != null && t.getSecond() > resShortestPathLength.get(t.getFirst())) || !resShortestPathLength.containsKey(t.getFirst())) {
                    resShortestPathLength.put(t.getFirst(), t.getSecond() - 1);
                }
            }
            resCandidatePaths = getAllPaths(res, config, resShortestPathLength, resK);
        }

        for (Triple<String, Integer, ArrayList<String>> t1 : subCandidatePaths) {
            for (Triple<String, Integer, ArrayList<String>> t2 : resCandidatePaths) {
                ArrayList<String> subParents = new ArrayList<>();
                ArrayList<String> resParents = new ArrayList<>();
                String a = t1.getFirst();
                // Walks the ancestor chain of the subject path's end class up to a class without a
                // parent. The chain must end, or this loop never stops.
                while (config.getClassModel().get(a).getParentClass() != null) {
                    Class1 parentClass = config.getClassModel().get(a).getParentClass();
                    String b = parentClass.getClassName();

                    subParents.add(b);
                    a = b;
                }
                String c = t2.getFirst();
                while (config.getClassModel().get(c).getParentClass() != null) {
                    Class1 parentClass = config.getClassModel().get(c).getParentClass();
                    String d = parentClass.getClassName();

                    resParents.add(d);
                    c = d;
                }
                // The same end class is the plain case; the ancestor checks below let a path
                // ending in a subclass pair with one ending in a sibling class or in its parent.
                if (t1.getFirst().equals(t2.getFirst())){
                    result.add(new AtomicConstraint(t1.getThird(), t2.getThird(), operatorFromPath(sub, t1.getThird(), res, t2.getThird(), config)));
                }else if (!subParents.isEmpty() && !resParents.isEmpty()) {
                    for (int i = 0; i < subParents.size(); i++) {
                        for (int j = 0; j < resParents.size(); j++) {
                            if (subParents.get(i).equals(resParents.get(j))) {
                                result.add(new AtomicConstraint(t1.getThird(), t2.getThird(), operatorFromPath(sub, t1.getThird(), res, t2.getThird(), config)));
                            }
                        }
                    }
                }else if (!subParents.isEmpty()) {
                    for (String subPathClass : subParents) {
                        if (subPathClass.equals(t2.getFirst())) {
                            result.add(new AtomicConstraint(t1.getThird(), t2.getThird(), operatorFromPath(sub, t1.getThird(), res, t2.getThird(), config)));
                        }
                    }
                }else if (!resParents.isEmpty()) {
                    for (String resPathClass : resParents) {
                        if (t1.getFirst().equals(resPathClass)) {
                            result.add(new AtomicConstraint(t1.getThird(), t2.getThird(), operatorFromPath(sub, t1.getThird(), res, t2.getThird(), config)));
                        }

                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the ids of all objects of className, or of a direct subclass, that satisfy every
     * atomic condition in the list, together with the number of object checks performed. Results
     * are memoised in Config at two levels: by the whole condition list and by each atomic
     * condition, both keyed further by class name. A cached answer for the list returns at once
     * with zero checks. Otherwise each atomic condition is read from its cache or evaluated on
     * every object, and the sets are intersected. Example: c1 matches {o1, o2} and c2 matches {o2,
     * o3}, giving {o2}; with five objects and neither cached, 10 checks are counted. An empty list
     * yields, and caches, an empty set.
     */
    public static Pair<Set<String>, Integer> getConditionMeaning(String className, List<AtomicCondition> condition,
                                                                 Map<String, Object1> objectModel,
                                                                 Map<String, Class1> classModel,
                                                                 Config config) {
        int numChecks = 0;
        Set<String> res = new HashSet<>();
        // The list itself is a map key, so callers must not change it after caching.
        // computeCoveredUP sorts condition lists first, so the same conditions given in another
        // order find the same entry.
        Map<String, Set<String>> conditionMeaning = config.getConditionMeanings().get(condition);
        if (conditionMeaning != null && conditionMeaning.get(className) != null) {
            return new Pair<>(conditionMeaning.get(className), numChecks);
        }

        boolean firstTime = true;
        for (int i = 0; i < condition.size(); i++) {
            AtomicCondition cond = condition.get(i);
            Map<String, Set<String>> atomicConditionMeaning = config.getAtomicConditionMeanings().get(condition.get(i));
            if (atomicConditionMeaning == null || atomicConditionMeaning.get(className) == null) {
                if (atomicConditionMeaning == null) {
                    Map<String, Set<String>> map = new HashMap<>();
                    // A null placeholder is stored for the class before the objects are scanned;
                    // it is replaced by the computed set once the scan ends.
                    map.put(className, null);
                    config.getAtomicConditionMeanings().put(cond, map);
                    atomicConditionMeaning = config.getAtomicConditionMeanings().get(cond);
                } else {
                    atomicConditionMeaning.put(className, null);
                }
                Set<String> atomicRes = new HashSet<>();
                for (Object1 object : objectModel.values()) {
                    numChecks++;
                    boolean satisfy = checkSatisfyAtomicCondition(className, object, cond, objectModel, classModel, config);
                    if (satisfy) {
                        atomicRes.add(object.getId());
                    }
                }
                atomicConditionMeaning.replace(className, atomicRes);

                // The first condition seeds the result and each later one intersects with it, so
                // the answer is the conjunction of all conditions.
                if (firstTime) {
                    res.addAll(atomicRes);
                    firstTime = false;
                } else {
                    res.retainAll(atomicRes);
                }
            } else {
                if (firstTime) {
                    res.addAll(atomicConditionMeaning.get(className));
                    firstTime = false;
                } else {
                    res.retainAll(atomicConditionMeaning.get(className));
                }

            }

        }

        if (conditionMeaning == null) {
            Map<String, Set<String>> map = new HashMap<>();
            map.put(className, res);
            config.getConditionMeanings().put(condition, map);
        } else {
            conditionMeaning.put(className, res);
        }
        return new Pair<>(res, numChecks);
    }

    /**
     * Checks one atomic condition on one object. The object must pass checkSameType, and the path
     * must yield at least one value through Parser.getAttributePathValues. IN requires the first
     * value to be in the constant set. For CONTAINS, when the first component of the parser result
     * is true, the values must include the first element the constant set yields; otherwise they
     * must include every constant. Any other operator passes once a value exists. Example: values
     * [d1, d2] with CONTAINS {d2} and a false first component pass.
     */
    public static boolean checkSatisfyAtomicCondition(String className, Object1 subject, AtomicCondition condition, Map<String, Object1> objectModel, Map<String, Class1> classModel, Config config) {
        //related to polymorphism
        if (!checkSameType(subject, className, classModel)) return false;
        Pair<Boolean, ArrayList<String>> pathValues = Parser.getAttributePathValues(subject, condition.getPath(), objectModel, classModel, config);
        if (pathValues.getSecond().isEmpty()) {
            return false;
        } else {
            if (pathValues.getFirst()) {
                if (condition.getConditionOperator() == ConditionOperator.IN && !condition.getConstant().contains(pathValues.getSecond().get(0))) {
                    return false;
                } else if (condition.getConditionOperator() == ConditionOperator.CONTAINS && !pathValues.getSecond().contains(condition.getConstant().toArray()[0])) {
                    return false;
                }
            } else {
                if (condition.getConditionOperator() == ConditionOperator.IN && !condition.getConstant().contains(pathValues.getSecond().get(0))) {
                    return false;
                } else if (condition.getConditionOperator() == ConditionOperator.CONTAINS && !pathValues.getSecond().containsAll(condition.getConstant())) {
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * True when the object's class is className, or the direct parent of the object's class is
     * className. Only one level of inheritance is checked, so an object of a grandchild class does
     * not match its grandparent. The object's class must be in the class model.
     */
    public static boolean checkSameType(Object1 object, String className, Map<String, Class1> classModel) {
        //related to polymorphism
        if (classModel.get(object.getClass1()).getParentClass() != null) {
            if (!object.getClass1().equals(className) && !classModel.get(object.getClass1()).getParentClass().getClassName().equals(className)) {
                return false;
            }
        } else {
            if (!object.getClass1().equals(className)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Decides whether the pair (a, b) meets every atomic constraint in the list, with two memo
     * levels in Config: per constraint list and per atomic constraint. Each memo entry is a pair
     * of (satisfied, unsatisfied) id-pair sets. A cached answer for the whole list returns at
     * once. Otherwise each atomic is read from its cache or evaluated, and the first failing
     * atomic stops the loop, leaving later atomics unevaluated and uncached for this pair. The
     * final answer is stored for the list either way, and an empty list is satisfied.
     */
    public static boolean checkSatisfyConstraints(Object1 a, Object1 b, ArrayList<AtomicConstraint> constraint, Config config) {
        // The key is the pair of object ids, so cached answers hold only while the objects'
        // attribute values stay the same.
        Pair<String, String> idPair = new Pair<>(a.getId(), b.getId());

        Pair<Set<Pair<String, String>>, Set<Pair<String, String>>> listMeaning = config.getConstraintMeanings().get(constraint);
        if (listMeaning != null && (listMeaning.getFirst().contains(idPair) || listMeaning.getSecond().contains(idPair))) {
            if (listMeaning.getFirst().contains(idPair)) {
                return true;
            } else {
                return false;
            }
        }

        boolean res = true;
        for (AtomicConstraint cons: constraint) {
            Pair<Set<Pair<String, String>>, Set<Pair<String, String>>> atomicMeaning = config.getAtomicConstraintMeanings().get(cons);
            if (atomicMeaning != null && (atomicMeaning.getFirst().contains(idPair) || atomicMeaning.getSecond().contains(idPair))) {
                if (atomicMeaning.getSecond().contains(idPair)) {
                    res = false;
                    break;
                } else {
                    continue;
                }
            } else {
                if (atomicMeaning == null) {
                    config.getAtomicConstraintMeanings().put(cons, new Pair<>(new HashSet<>(), new HashSet<>()));
                    atomicMeaning = config.getAtomicConstraintMeanings().get(cons);
                }
                boolean satisfy = checkSatisfyConstraint(a, b, cons, config);
                if (satisfy) {
                    atomicMeaning.getFirst().add(idPair);
                } else {
                    res = false;
                    atomicMeaning.getSecond().add(idPair);
                    break;
                }
            }

        }

        if (listMeaning == null) {
            config.getConstraintMeanings().put(constraint, new Pair<>(new HashSet<>(), new HashSet<>()));
            listMeaning = config.getConstraintMeanings().get(constraint);
            if (res) {
                listMeaning.getFirst().add(idPair);
            } else {
                listMeaning.getSecond().add(idPair);
            }
        } else {
            if (res) {
                listMeaning.getFirst().add(idPair);
            } else {
                listMeaning.getSecond().add(idPair);
            }
        }

        return res;
    }

    /**
     * Evaluates one atomic constraint by reading the subject path from a and the resource path
     * from b; either side yielding no value makes it false. CONTAINS needs the subject values to
     * include the first resource value, and IN needs the resource values to include the first
     * subject value. SUPSETEQ needs the subject values to include all resource values, and EQUALS
     * compares the two first values. Example: subject values [g1, g2] and resource values [g2]
     * pass under CONTAINS but fail under EQUALS, because g1 differs from g2.
     */
    public static boolean checkSatisfyConstraint(Object1 a, Object1 b, AtomicConstraint cons, Config config) {
        Map<String, Object1> objectModel = config.getObjectModel();
        Map<String, Class1> classModel = config.getClassModel();
        Pair<Boolean, ArrayList<String>> subValues = Parser.getAttributePathValues(a, cons.getSubPath(), objectModel, classModel, config);
        Pair<Boolean, ArrayList<String>> resValues = Parser.getAttributePathValues(b, cons.getResPath(), objectModel, classModel, config);
        if (subValues.getSecond().isEmpty() || resValues.getSecond().isEmpty()) {
            return false;
        } else {
            if (cons.getConstraintOperator() == ConstraintOperator.CONTAINS && !subValues.getSecond().contains(resValues.getSecond().get(0))) {
                return false;
            } else if (cons.getConstraintOperator() == ConstraintOperator.IN && !resValues.getSecond().contains(subValues.getSecond().get(0))) {
                return false;
            } else if (cons.getConstraintOperator() == ConstraintOperator.SUPSETEQ && !subValues.getSecond().containsAll(resValues.getSecond())) {
                return false;
            } else if (cons.getConstraintOperator() == ConstraintOperator.EQUALS && !subValues.getSecond().get(0).equals(resValues.getSecond().get(0))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the type-level candidates that the concrete pair (a, b) satisfies and whose two paths
     * together have at most maxConstraintLength steps, "id" included. Example: [dept, id] with
     * [owner, dept, id] has 5 steps and passes a limit of 7. The result order follows the
     * iteration order of the candidate set.
     */
    public static ArrayList<AtomicConstraint> candidateConstraint(Object1 a, Object1 b, Config config, int subK, int resK, int maxConstraintLength) {
        ArrayList<AtomicConstraint> validConstraints = new ArrayList<>();
        Set<AtomicConstraint> cons = candidateConstraintByType(a.getClass1(), b.getClass1(), config, subK, resK);
        for (AtomicConstraint re : cons) {
            if (re.getSubPath().size() + re.getResPath().size() <= maxConstraintLength && checkSatisfyConstraint(a, b, re, config)) {
                validConstraints.add(re);
            }
        }
        return validConstraints;
    }

    /**
     * Follows the path like isManyMultiplicity but never stops early, returning the class reached
     * at the end. "id" and Boolean steps leave the class unchanged, so [dept, id] from Student
     * returns the class that dept points to.
     */
    public static String getConstraintPathType(String currentClass, ArrayList<String> attributePath, Config config){
        Map<String, Class1> classModel = config.getClassModel();

        String classPathEnd = currentClass;
        for (int i = 0; i < attributePath.size(); i++) {
            String attribute = attributePath.get(i);
            if (attribute.equals("id")){
                continue;
            }
            // Boolean fields do not change the class at the end of the path
            if (classModel.get(classPathEnd).getAllAttributes().get(attribute).getIsBoolean()){
                continue;
            }

            classPathEnd = classModel.get(classPathEnd).getAllAttributes().get(attribute).getType().getClassName();
        }
        return classPathEnd;
    }

    /**
     * Reports, for each constraint of the rule, how many steps longer its subject and resource
     * paths are than the shortest path to the same end class. Both the stored shortest lengths and
     * the constraint path sizes include the trailing "id", so they compare directly. Example: a
     * subject path [a, b, id] ending in C, when the shortest path to C has length 2, gives an
     * extra distance of 1. A constraint whose end class has no shortest-path entry makes the
     * unboxing fail.
     */
    public static Pair<ArrayList<Integer>, ArrayList<Integer>> checkExtraDistanceForConstraint(Rule rule, Config config){
        String subType = rule.getSubjectType().getClassName();
        String resType = rule.getResourceType().getClassName();

        Map<String, Integer> subShortestPathLength = new HashMap<>();
        Map<String, Integer> resShortestPathLength = new HashMap<>();
        Set<Triple<String, Integer, ArrayList<String>>> subShortestPaths = getAllShortestPaths(subType, config);
        Set<Triple<String, Integer, ArrayList<String>>> resShortestPaths = getAllShortestPaths(resType, config);

        for (Triple<String, Integer, ArrayList<String>> t : subShortestPaths){
            // Same overwrite rule as in candidateConstraintByType, but here the stored length
            // keeps the "id" step.
            if ((subShortestPathLength.get(t.getFirst()) != null && t.getSecond() > subShortestPathLength.get(t.getFirst())) || !subShortestPathLength.containsKey(t.getFirst())) {
                subShortestPathLength.put(t.getFirst(), t.getSecond());
            }
        }

        for (Triple<String, Integer, ArrayList<String>> t : resShortestPaths) {
            if ((resShortestPathLength.get(t.getFirst()) != null && t.getSecond() > resShortestPathLength.get(t.getFirst())) || !resShortestPathLength.containsKey(t.getFirst())) {
                resShortestPathLength.put(t.getFirst(), t.getSecond());
            }
        }

        ArrayList<Integer> subExtraDistances = new ArrayList<>();
        ArrayList<Integer> resExtraDistances = new ArrayList<>();
        for (AtomicConstraint constraint : rule.getConstraint()){
            String constraintSubType = getConstraintPathType(subType, constraint.getSubPath(), config);
            int subDistance = constraint.getSubPath().size() - subShortestPathLength.get(constraintSubType);
            subExtraDistances.add(subDistance);

            String constraintResType = getConstraintPathType(resType, constraint.getResPath(), config);
            int resDistance = constraint.getResPath().size() - resShortestPathLength.get(constraintResType);
            resExtraDistances.add(resDistance);
        }

        return new Pair<>(subExtraDistances, resExtraDistances);
    }

    /**
     * Prints, for every rule of the UP relation that has constraints, the extra distances of those
     * constraints. It then prints the largest extra distance per side and how many constraints
     * needed each positive extra distance. The histogram arrays have 100 slots, so distances must
     * stay below 100; zero and negative distances are left out of the histogram.
     */
    public static void getExtraDistanceForConstraintInformation(Config config){
        int subMax = 0;
        int resMax = 0;
        int[] subExtraDistances = new int[100];
        int[] resExtraDistances = new int[100];
        for (Rule rule: config.getUPRelation().keySet()){
            if (!rule.getConstraint().isEmpty()){
                System.out.println("============\nRule: "+rule);
                Pair<ArrayList<Integer>, ArrayList<Integer>> distances = checkExtraDistanceForConstraint(rule, config);
                System.out.println("Extra distances for subject: " + distances.getFirst());
                System.out.println("Extra distances for resource: " + distances.getSecond());
                // Collections.max cannot meet an empty list here, because rules without
                // constraints were skipped and each distance list has one entry per constraint.
                int subMaxD = Collections.max(distances.getFirst());
                if (subMaxD > subMax){
                    subMax = subMaxD;
                }
                int resMaxD = Collections.max(distances.getSecond());
                if (resMaxD > resMax){
                    resMax = resMaxD;
                }
                for (int d : distances.getFirst()){
                    if (d > 0){
                        subExtraDistances[d] += 1;
                    }
                }

                for (int d : distances.getSecond()){
                    if (d > 0){
                        resExtraDistances[d] += 1;
                    }
                }
            }
        }

        System.out.println("==============================\nSUMMARY");
        System.out.println("Max distance for sub: "+subMax);
        System.out.println("Max distance for res: "+resMax);

        System.out.println("Number of sub requires extra distances:");
        for (int i=1; i<=subMax; i++){
            System.out.println("--Extra "+i+" distance: "+subExtraDistances[i]);
        }

        System.out.println("Number of res requires extra distances:");
        for (int i=1; i<=resMax; i++){
            System.out.println("--Extra "+i+" distance: "+resExtraDistances[i]);
        }
    }

    /**
     * Lists the attribute paths that conditions may use for currentClass: [id], each Boolean
     * attribute of the class, and, for every walk of 1 to conditionPathLimit − 1 reference steps,
     * that walk followed by "id" and followed by each Boolean attribute of its end class. Example:
     * with limit 2, a reference a to class Y, and Boolean attributes flag in the class and flag2
     * in Y, the result is [id], [flag], [a, id], [a, flag2]. Walks may revisit classes and are not
     * deduplicated, so the count grows with the branching factor raised to limit − 1.
     */
    public static ArrayList<ArrayList<String>> getAllAttributePaths(String currentClass, Config config, int conditionPathLimit) {
        Map<String, Class1> classModel = config.getClassModel();
        ArrayList<ArrayList<String>> res = new ArrayList<>();
        ArrayList<String> id = new ArrayList<>();
        id.add("id");
        res.add(id);


        for (String attribute : classModel.get(currentClass).getAllAttributes().keySet()) {
            if (classModel.get(currentClass).getAllAttributes().get(attribute).getIsBoolean()) {
                ArrayList<String> attributePath = new ArrayList<>();
                attributePath.add(attribute);
                res.add(attributePath);
            }
        }

        ArrayList<Pair<String, ArrayList<String>>> classesAndPaths = new ArrayList<>();
        classesAndPaths.add(new Pair<>(currentClass, new ArrayList<>()));

        // Traverse classes and paths until conditionPathLimit
        for (int l = 0; l < conditionPathLimit - 1; l++) {
            ArrayList<Pair<String, ArrayList<String>>> updatedClassesAndPaths = new ArrayList<>();

            for (Pair<String, ArrayList<String>> pair : classesAndPaths) {
                for (Pair<String, String> nextClassAndAttribute : config.getAdjacencyList().get(pair.getFirst())) {
                    ArrayList<String> attributePath = new ArrayList<>(pair.getSecond());
                    attributePath.add(nextClassAndAttribute.getFirst());
                    updatedClassesAndPaths.add(new Pair<>(nextClassAndAttribute.getSecond(), attributePath));

                    ArrayList<String> idPath = new ArrayList<>(attributePath);
                    idPath.add("id");
                    res.add(idPath);
                    for (String attribute : classModel.get(nextClassAndAttribute.getSecond()).getAllAttributes().keySet()) {
                        if (classModel.get(nextClassAndAttribute.getSecond()).getAllAttributes().get(attribute).getIsBoolean()) {
                            ArrayList<String> path = new ArrayList<>(attributePath);
                            path.add(attribute);
                            res.add(path);
                        }
                    }
                }
            }

            // Update classesAndPaths with the paths at the next level
            classesAndPaths = updatedClassesAndPaths;
        }

        return res;
    }

    //method to test the candidateConstraint() method
    public static void testCandidateConstraintMethod(Config config){
        Map<String, Set<Pair<String, String>>> adjacencyList = config.getAdjacencyList();
        System.out.println(adjacencyList);
        System.out.println();

        System.out.println("===================================================================================================\nTEST candidateConstraints() method");
        double averageIncorrect = 0;
        int fullySupported = 0;
        int totalConstraints = 0;
        for (Rule rule: config.getUPRelation().keySet()){
            Map<AtomicConstraint, Integer> countInSupporter = new HashMap<>();
            int incorrect = 0;
            System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\nUsing rule: "+rule);
            Set<Triple<String, String, String>> triples = config.getUPRelation().get(rule);
            for (Triple<String, String, String> triple : triples){
                ArrayList<AtomicConstraint> constraints = candidateConstraint(
                                                config.getObjectModel().get(triple.getFirst()),
                                                config.getObjectModel().get(triple.getSecond()),
                                                config,
                                                0,
                                                2,
                                                7);
                // System.exit ends the whole JVM at the first tuple whose required constraints are
                // missing, so this check suits standalone runs only.
                if (!constraints.containsAll(rule.getConstraint())){
                    System.out.println("REQUIRED CONSTRAINTS ARE NOT GENERATED");
                    System.exit(0);
                }
                incorrect += (constraints.size()-rule.getConstraint().size());
                for (AtomicConstraint constraint : constraints) {
                    if (!rule.getConstraint().contains(constraint)) {
                        if (countInSupporter.containsKey(constraint)) {
                            int count = countInSupporter.get(constraint);
                            countInSupporter.put(constraint, count + 1);
                        } else {
                            countInSupporter.put(constraint, 1);
                        }
                    }
                }
            }

            if (!triples.isEmpty()) {
                averageIncorrect += ((double) incorrect / triples.size());
            }

            for (AtomicConstraint constraint: countInSupporter.keySet()){
                System.out.println(constraint+"\n");
                System.out.println("Fraction of number of UP for this rule that satisfy this constraint "+countInSupporter.get(constraint)+"/"+config.getUPRelation().get(rule).size());
                if (countInSupporter.get(constraint) == config.getUPRelation().get(rule).size()){
                    fullySupported += 1;
                }
            }
            totalConstraints += countInSupporter.keySet().size();
        }
    }

    /**
     * For each attribute path and each element id of uppositiveSubM, collects the values the
     * element's path yields and counts them per path and value as a pair. The first count grows
     * when the element's list contains every pair of uprincipal, the second otherwise. Example:
     * two elements with dept d1, one holding all of uprincipal and one not, give d1 → (1, 1). A
     * path that yields no value for any element gets no entry.
     */
    public static Map<ArrayList<String>, Map<String, Pair<Integer, Integer>>> getAllPathPossibleValues(ArrayList<ArrayList<String>> allPaths,
                                                                                                       Map<String, ArrayList<Pair<String, String>>> uppositiveSubM,
                                                                                                       Config config,
                                                                                                       ArrayList<Pair<String, String>> uprincipal) {
        Map<ArrayList<String>, Map<String, Pair<Integer, Integer>>> res = new HashMap<>();
        for (ArrayList<String> attributePath : allPaths) {
            for (String elementId : uppositiveSubM.keySet()) {
                Pair<Boolean, ArrayList<String>> values = Parser.getAttributePathValues(config.getObjectModel().get(elementId), attributePath, config.getObjectModel(), config.getClassModel(), config);
                for (String value : values.getSecond()) {
                    if (!res.containsKey(attributePath)) {
                        Map<String, Pair<Integer, Integer>> m = new HashMap<>();
                        if (uppositiveSubM.get(elementId).containsAll(uprincipal)) {
                            m.put(value, new Pair<>(1, 0));
                        } else {
                            m.put(value, new Pair<>(0, 1));
                        }
                        res.put(attributePath, m);
                    } else {
                        if (!res.get(attributePath).containsKey(value)) {
                            if (uppositiveSubM.get(elementId).containsAll(uprincipal)) {
                                res.get(attributePath).put(value, new Pair<>(1, 0));
                            } else {
                                res.get(attributePath).put(value, new Pair<>(0, 1));
                            }
                        } else {
                            if (uppositiveSubM.get(elementId).containsAll(uprincipal)) {
                                res.get(attributePath).put(value, new Pair<>(res.get(attributePath).get(value).getFirst() + 1, res.get(attributePath).get(value).getSecond()));
                            } else {
                                res.get(attributePath).put(value, new Pair<>(res.get(attributePath).get(value).getFirst(), res.get(attributePath).get(value).getSecond() + 1));
                            }

                        }

                    }
                }
            }
        }

        return res;
    }

    /**
     * Binary entropy, in bits, of a split num1 : num2; it is zero when either side is empty.
     * Example: 1 and 1 give 1.0; 1 and 3 give about 0.811, since −0.25·log2(0.25) −
     * 0.75·log2(0.75) ≈ 0.5 + 0.311.
     */
    public static double getEntropy(int num1, int num2) {
        if (num1 == 0 || num2 == 0) return 0;
        double res = 0;
        double N = num1 + num2;
        double P0 = num1 / N;
        double P1 = num2 / N;
        res = -P0 * (Math.log(P0) / Math.log(2)) - P1 * (Math.log(P1) / Math.log(2));
        return res;
    }

    /**
     * Checks a whole list of atomic conditions on one object without using the meaning caches. It
     * applies the type test of checkSameType, then each condition's value tests as in
     * checkSatisfyAtomicCondition, failing at the first condition not met. An empty list is
     * satisfied by any object of the right type.
     */
    public static boolean checkSatisfyAtomicConditions(Object1 object, String className, ArrayList<AtomicCondition> condition, Config config) {
        //related to polymorphism
        if (config.getClassModel().get(object.getClass1()).getParentClass() != null) {
            if (!object.getClass1().equals(className) && !config.getClassModel().get(object.getClass1()).getParentClass().getClassName().equals(className)) {
                return false;
            }
        } else {
            if (!object.getClass1().equals(className)) {
                return false;
            }
        }

        for (AtomicCondition cond : condition) {
            Pair<Boolean, ArrayList<String>> pathValues = Parser.getAttributePathValues(object, cond.getPath(), config.getObjectModel(), config.getClassModel(), config);
            if (pathValues.getSecond().isEmpty()) {
                return false;
            } else {
                if (pathValues.getFirst()) {
                    if (cond.getConditionOperator() == ConditionOperator.IN && !cond.getConstant().contains(pathValues.getSecond().get(0))) {
                        return false;
                    } else if (cond.getConditionOperator() == ConditionOperator.CONTAINS && !pathValues.getSecond().contains(cond.getConstant().toArray()[0])) {
                        return false;
                    }
                } else {
                    if (cond.getConditionOperator() == ConditionOperator.IN && !cond.getConstant().contains(pathValues.getSecond().get(0))) {
                        return false;
                    } else if (cond.getConditionOperator() == ConditionOperator.CONTAINS && !pathValues.getSecond().containsAll(cond.getConstant())) {
                        return false;
                    }
                }

            }
        }
        return true;
    }

    //computes the atomic conditions shared by all given objects;
    //if useMinusOneSpeciality is set, multi-valued paths keep a single chosen value
    public static ArrayList<AtomicCondition> computeAttributeExpressions(ArrayList<String> validSubjectIds,
                                                                         int conditionPathLimit,
                                                                         Config config,
                                                                         boolean canOneConditionPerPath,
                                                                         boolean useMinusOneSpeciality) {
        // Builds the conditions shared by every object in validSubjectIds, which must be
        // non-empty; the class is taken from the first id. For each candidate path from
        // getAllAttributePaths it reads every object's values, and a path that yields nothing for
        // any object is skipped. Single-valued paths become IN conditions over all values seen.
        // Multi-valued paths become CONTAINS conditions over the values every object shares, with
        // useMinusOneSpeciality narrowing two shared values down to one. The [id] condition is
        // finally dropped unless the other conditions still admit some object outside the list.
        ArrayList<AtomicCondition> res = new ArrayList<>();
        String subjectClass = config.getObjectModel().get(validSubjectIds.get(0)).getClass1();

        //collect the ids of all other objects of this class and its subclasses
        ArrayList<String> remainingSubjectIds = new ArrayList<>();
        // This list holds class names: the subject class and, by repeated
        // passes, every class whose parent is already listed, so descendants at any depth are
        // collected. The loop stops after a pass adds nothing.
        ArrayList<String> subjectClasses = new ArrayList<>();
        subjectClasses.add(subjectClass);
        boolean update = true;
        ArrayList<String> remainingClasses = new ArrayList<>();
        for (String cls1 : config.getClassModel().keySet()) {
            remainingClasses.add(cls1);
        }
        while (update) {
            update = false;
            ArrayList<String> removeC = new ArrayList<>();
            for (String cls : remainingClasses) {
                if (config.getClassModel().get(cls).getParentClass() != null) {
                    if (subjectClasses.contains(config.getClassModel().get(cls).getParentClass().getClassName())) {
                        update = true;
                        subjectClasses.add(cls);
                        removeC.add(cls);
                    }
                }
            }
            remainingClasses.removeAll(removeC);
        }
        // Ids of all other objects of those classes, used below to break ties and to decide
        // whether the [id] condition is needed. config.getObjectList() must have an entry for each
        // of these classes.
        for (String cls : subjectClasses) {
            for (Object1 object1 : config.getObjectList().get(cls)) {
                if (!validSubjectIds.contains(object1.getId())) {
                    remainingSubjectIds.add(object1.getId());
                }
            }
        }

        //starts with attribute Path of length 1
        //up to and including attribute path of length == conditionPathLimit
        ArrayList<ArrayList<String>> allAttributePaths = getAllAttributePaths(subjectClass,
                                                                                config,
                                                                                conditionPathLimit);

        for (ArrayList<String> attributePath : allAttributePaths) {
            boolean isBool = false;
            boolean null_flag = false;//means: some path is null

            //union of all values
            Set<String> extracted = new HashSet<>();
            //values shared by all objects
            Set<String> reduced = new HashSet<>();
            // In the minus-one mode, counts how often each shared value occurs in the objects'
            // value lists. Keys that drop out of the intersection are removed, so only values
            // every object still holds are counted.
            Map<String, Integer> counts = new HashMap<>();
            for (int i = 0; i < validSubjectIds.size(); i++) {
                String id = validSubjectIds.get(i);
                Pair<Boolean, ArrayList<String>> pathResult = Parser.getAttributePathValues(config.getObjectModel().get(id),
                        attributePath,
                        config.getObjectModel(),
                        config.getClassModel(),
                        config);

                // One object with no value for the path rules the path out entirely, since no
                // condition on it could hold for that object.
                if (pathResult.getSecond().isEmpty()) {
                    null_flag = true;
                    break;
                }
                if (pathResult.getFirst()) {
                    isBool = true;
                }

                // The first object's values seed the intersection; each later object keeps only
                // the values it also has.
                if (i == 0) {
                    reduced.addAll(pathResult.getSecond());
                    for (String v : pathResult.getSecond()) {
                        counts.put(v, 1);
                    }
                } else {
                    ArrayList<String> shared = new ArrayList<String>();
                    for (String v : pathResult.getSecond()) {
                        if (reduced.contains(v)) {
                            shared.add(v);
                        }
                    }
                    reduced.clear();
                    reduced.addAll(shared);

                    if (useMinusOneSpeciality) {
                        Set<String> leftovers = new HashSet<>();
                        for (String value : counts.keySet()) {
                            if (!reduced.contains(value)) {
                                leftovers.add(value);
                            }
                        }
                        for (String value : leftovers) {
                            counts.remove(value);

                        }
                        for (String vp : pathResult.getSecond()) {
                            if (counts.containsKey(vp)) {
                                counts.put(vp, counts.get(vp) + 1);
                            }
                        }
                    }
                }
                // The union of values is kept apart from the intersection because single-valued
                // paths build their IN condition from the union.
                extracted.addAll(pathResult.getSecond());
            }

            // This branch relies on Boolean values being the strings "true" and "false"; when two
            // values are shared, counts must hold both keys.
            if (isBool && !null_flag) {
                if (isManyMultiplicity(subjectClass, attributePath, config)) {
                    // Without the minus-one mode, every shared Boolean value becomes its own
                    // CONTAINS condition.
                    if (!useMinusOneSpeciality) {
                        for (String v : reduced) {
                            Set<String> values = new HashSet<>();
                            values.add(v);
                            res.add(new AtomicCondition(attributePath, values, ConditionOperator.CONTAINS));
                        }
                    }
                    else {
                        if (reduced.size() == 1) {
                            res.add(new AtomicCondition(attributePath, reduced, ConditionOperator.CONTAINS));
                        }
                        else if (reduced.size() == 2) {
                            Set<String> values = new HashSet<>();
                            if (counts.get("true") > counts.get("false")) {
                                values.add("true");
                            } else if (counts.get("true") < counts.get("false")) {
                                values.add("false");
                            } else {
                                //tie: count the values over the remaining objects and take the rarer one
                                for (String id : remainingSubjectIds) {
                                    Pair<Boolean, ArrayList<String>> pathResult = Parser.getAttributePathValues(config.getObjectModel().get(id),
                                                                                                        attributePath,
                                                                                                        config.getObjectModel(),
                                                                                                        config.getClassModel(),
                                                                                                        config);
                                    for (String v : pathResult.getSecond()) {
                                        counts.replace(v, counts.get(v) + 1);
                                    }
                                }
                                if (counts.get("true") < counts.get("false")) {
                                    values.add("true");
                                } else if (counts.get("true") > counts.get("false")) {
                                    values.add("false");
                                } else {
                                    values.add("true");
                                }
                            }
                            res.add(new AtomicCondition(attributePath, values, ConditionOperator.CONTAINS));
                        }
                    }
                }
                else {
                    // A single-valued Boolean path gives a condition only when every object has
                    // the same value; otherwise it gives none, since an IN over both values would
                    // admit every object.
                    if (reduced.size() == 1) {
                        res.add(new AtomicCondition(attributePath, reduced, ConditionOperator.IN));
                    }
                }
            }
            else if (!null_flag) {
                if (isManyMultiplicity(subjectClass, attributePath, config)) {
                    if (!useMinusOneSpeciality) {
                        // Without the minus-one mode, up to two shared values each give a CONTAINS
                        // condition; three or more shared values give none.
                        if (reduced.size() <= 2) {
                            for (String v : reduced) {
                                Set<String> values = new HashSet<>();
                                values.add(v);
                                res.add(new AtomicCondition(attributePath, values, ConditionOperator.CONTAINS));
                            }
                        }
                    }
                    else {
                        if (reduced.size() == 1) {
                            res.add(new AtomicCondition(attributePath, reduced, ConditionOperator.CONTAINS));
                        }
                        else if (reduced.size() == 2) {
                            // Chooses one of the two shared values, and the higher count wins. On
                            // equal counts, the value with the higher count once remaining objects
                            // are added is taken. If those counts are equal too, the value
                            // with the higher config.getObjectCount() entry replaces it. Both
                            // values need an entry in getObjectCount() for that last test.
                            Map.Entry<String, Integer> chosen = null;
                            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                                if (chosen == null) {
                                    chosen = entry;
                                } else {
                                    //consider the most frequent first, if equal freq, then check for less specific, then check if is more frequent (makes sure have result)
                                    if (entry.getValue().compareTo(chosen.getValue()) > 0) {
                                        chosen = entry;
                                    } else if (entry.getValue().compareTo(chosen.getValue()) == 0) {
                                        // Remaining objects are counted into a local copy, so the
                                        // shared counts stay unchanged for the rest of the
                                        // comparison.
                                        Map<String, Integer> localRemainingSubjectValuesCount = new HashMap<>();
                                        localRemainingSubjectValuesCount.putAll(counts);
                                        for (String id : remainingSubjectIds) {
                                            Pair<Boolean, ArrayList<String>> pathResult = Parser.getAttributePathValues(config.getObjectModel().get(id),
                                                                                                                    attributePath,
                                                                                                                    config.getObjectModel(),
                                                                                                                    config.getClassModel(),
                                                                                                                    config);
                                            for (String v : pathResult.getSecond()) {
                                                if (localRemainingSubjectValuesCount.containsKey(v)) {
                                                    localRemainingSubjectValuesCount.replace(v, localRemainingSubjectValuesCount.get(v) + 1);
                                                }
                                            }
                                        }
                                        if (localRemainingSubjectValuesCount.get(chosen.getKey()) > localRemainingSubjectValuesCount.get(entry.getKey())) {
                                            chosen = entry;
                                        } else if (localRemainingSubjectValuesCount.get(chosen.getKey()).equals(localRemainingSubjectValuesCount.get(entry.getKey()))
                                                && config.getObjectCount().get(entry.getKey()) > config.getObjectCount().get(chosen.getKey())) {
                                            //in case the counts are still tied, take the more common object
                                            chosen = entry;
                                        }

                                    }
                                }

                            }

                            Set<String> values = new HashSet<>();
                            values.add(chosen.getKey());
                            res.add(new AtomicCondition(attributePath, values, ConditionOperator.CONTAINS));
                        }
                    }
                }
                else {
                    // A single-valued path lists every value seen. Example: subjects with dept d1,
                    // d1 and d2 give dept IN {d1, d2}; for the [id] path this is simply the set of
                    // chosen ids.
                    res.add(new AtomicCondition(attributePath, extracted, ConditionOperator.IN));
                }
            }
        }

        //Create a copy of the result
        ArrayList<AtomicCondition> copy = new ArrayList<>(res);

        //remove the id condition
        AtomicCondition idCondition = new AtomicCondition();
        // Finds the [id] condition; if none was made, idCondition stays a fresh empty condition and the
        // removal leaves the copy as it was.
        for (AtomicCondition condition : copy) {
            if (condition.getPath().size() == 1 && condition.getPath().get(0).equals("id")) {
                idCondition = condition;
            }
        }
        copy.remove(idCondition);

        //keep the id condition only if the other conditions also match some other object
        for (String s : remainingSubjectIds) {
            // Other objects are tested against the class of the first valid id; subclass objects
            // pass through the parent check in checkSatisfyAtomicConditions.
            if (checkSatisfyAtomicConditions(config.getObjectModel().get(s), config.getObjectModel().get(validSubjectIds.get(0)).getClass1(), copy, config)) {
                return res;
            }
        }

        return copy;
    }

    /**
     * Computes every (subject, resource, action) tuple the rule grants under the current object
     * model. Subjects are all objects passing checkSameType for the subject type, or the cached
     * meaning of the subject conditions; resources are found likewise. Each subject-resource pair
     * that satisfies all constraints adds one tuple per action. The cost is the product of the two
     * id sets, though constraint answers are memoised per pair. Example: 3 matching subjects and 2
     * matching resources, with one pair passing the constraints and actions {read, write}, give 2
     * tuples.
     */
    public static ArrayList<Triple<String, String, String>> computeCoveredUP(Rule rule, Config config) {
        Map<String, Object1> objectModel = config.getObjectModel();
        Map<String, Class1> classModel = config.getClassModel();
        ArrayList<Triple<String, String, String>> res = new ArrayList<>();

        // Sorting the three lists in place gives equal rules the same list keys in the meaning
        // caches. It also reorders the rule's own lists, and callers see that change.
        Collections.sort(rule.getConstraint());

        Collections.sort(rule.getResourceCondition());

        Collections.sort(rule.getSubjectCondition());

        //when memory runs low, evict a fifth of the cached meanings
        Runtime runtime = Runtime.getRuntime();
        // Runtime.freeMemory reports free space in the heap currently allocated, not in the
        // maximum heap, so eviction can run while the heap could still grow.
        long freeMemory = runtime.freeMemory();
        long memoryThreshold = 2000000000L;
        if (freeMemory < memoryThreshold) {
            // A fifth of each whole-list cache is dropped in iteration order. The per-atomic
            // caches stay intact, so later lookups can rebuild list answers from them without
            // rescanning objects.
            int evictCount = (int) (config.getConditionMeanings().size() * 0.2);
            Iterator<?> it1 = config.getConditionMeanings().keySet().iterator();
            while (it1.hasNext() && evictCount > 0) {
                it1.next();
                it1.remove();
                evictCount--;
            }
            evictCount = (int) (config.getConstraintMeanings().size() * 0.2);
            Iterator<?> it2 = config.getConstraintMeanings().keySet().iterator();
            while (it2.hasNext() && evictCount > 0) {
                it2.next();
                it2.remove();
                evictCount--;
            }
            runtime.gc();
        }

        Set<String> subjectIds = new HashSet<>();
        Set<String> resourceIds = new HashSet<>();

        // With no subject condition, every object of the subject type or of a direct subclass
        // qualifies.
        if (rule.getSubjectCondition().isEmpty()) {
            for (Object1 object : objectModel.values()) {
                if (checkSameType(object, rule.getSubjectType().getClassName(), classModel)) {
                    subjectIds.add(object.getId());
                }
            }
        } else {
            subjectIds = getConditionMeaning(rule.getSubjectType().getClassName(), rule.getSubjectCondition(), objectModel, classModel, config).getFirst();
        }

        if (rule.getResourceCondition().isEmpty()) {
            for (Object1 object : objectModel.values()) {
                if (checkSameType(object, rule.getResourceType().getClassName(), classModel)) {
                    resourceIds.add(object.getId());
                }
            }
        } else {
            resourceIds = getConditionMeaning(rule.getResourceType().getClassName(), rule.getResourceCondition(), objectModel, classModel, config).getFirst();
        }

        for (String subjectId : subjectIds) {
            for (String resourceId : resourceIds) {
                if (checkSatisfyConstraints(config.getObjectModel().get(subjectId), config.getObjectModel().get(resourceId), rule.getConstraint(), config)) {
                    for (String action : rule.getActions()) {
                        res.add(new Triple<>(subjectId, resourceId, action));
                    }
                }
            }
        }
        return res;
    }

    /**
     * Scores a rule against a tuple list. The first component is the number of the rule's covered
     * tuples found in uprincipal divided by the rule's WSC, the second is the number of
     * constraints, and the third is the inverse of the total length of all constraint paths.
     * Example: a rule with WSC 4 covering 8 of the given tuples, with one constraint [dept, id] =
     * [dept, id], scores <2.0, 1, 0.25>. With no constraints the third part is 1.0 / 0, which
     * Java's double division makes positive infinity. Covered tuples are computed only when
     * missing or empty.
     */
    public static QualityValue computeRuleQuality(Rule rule, ArrayList<Triple<String, String, String>> uprincipal, Config config) {
        QualityValue qualityValue = new QualityValue();

        if (rule.getCoveredUP() == null || rule.getCoveredUP().isEmpty()) {
            ArrayList<Triple<String, String, String>> coveredUP = computeCoveredUP(rule, config);
            rule.setCoveredUP(coveredUP);
        }

        //intersection of the rule's covered UP with the given UP
        Set<Triple<String, String, String>> coveredInUprincipal = new HashSet<Triple<String, String, String>>(rule.getCoveredUP());
        // retainAll tests membership against the list argument, so each check scans uprincipal
        // linearly.
        coveredInUprincipal.retainAll(uprincipal);
        qualityValue.firstComponent = (double) (coveredInUprincipal.size()) / rule.getWSC();
        qualityValue.secondComponent = rule.getConstraint().size();
        int sum = 0;
        for (AtomicConstraint cons : rule.getConstraint()) {
            sum += cons.getSubPath().size();
            sum += cons.getResPath().size();
        }
        qualityValue.thirdComponent = 1.0 / sum;

        return qualityValue;
    }

    /**
     * Searches for a more general rule by replacing conditions with constraints. For each
     * candidate constraint it removes the subject conditions on the constraint's subject path and
     * the resource conditions on its resource path, adds the constraint, and keeps the child if
     * isBetterRule accepts it. Failing that, it tries removing only the subject side, then only
     * the resource side; a constraint that matches no condition gives no child. Children are
     * sorted by AtomicConstraintComparator and explored recursively up to maxLevel. The rule with
     * the highest quality found, by QualityValue.compareTo, is returned. lowerLimit is only passed
     * on.
     */
    public static Rule generalizeRule(Rule rule,
                                      ArrayList<AtomicConstraint> constraints,
                                      ArrayList<Triple<String, String, String>> uprincipal,
                                      Config config,
                                      int level,
                                      int maxLevel,
                                      boolean isRemoveOnlyOne,
                                      int bestRulesNumber,
                                      int upperLimit,
                                      int lowerLimit,
                                      double growthRate) {
        // Recursion stops once the level passes maxLevel, so up to maxLevel + 1 rounds of
        // generalization can be stacked on the starting rule.
        if (level > maxLevel) {
            return rule;
        }

        // A rule arriving without a quality is scored against uprincipal once, so the comparisons
        // below have a baseline.
        if (rule.getQuality() == null) {
            QualityValue qualityValue = computeRuleQuality(rule, uprincipal, config);
            rule.setQuality(qualityValue);
        }

        Rule bestRule = rule;
        QualityValue bestRuleQuality = bestRule.getQuality();
        ArrayList<Pair<AtomicConstraint, Rule>> children = new ArrayList<>();

        for (int j = 0; j < constraints.size(); j++) {
            boolean isGeneralized = false;
            AtomicConstraint constraint = constraints.get(j);
            Rule candidateRule = new Rule(rule);
            ArrayList<String> subjectMatchPath = constraint.getSubPath();
            ArrayList<String> resourceMatchPath = constraint.getResPath();
            ArrayList<AtomicCondition> remove = new ArrayList<>();

            //subject side conditions
            for (AtomicCondition c : candidateRule.getSubjectCondition()) {
                if (subjectMatchPath.equals(c.getPath())) {
                    isGeneralized = true;
                    remove.add(c);
                    // With isRemoveOnlyOne, only the first condition on the matching path is
                    // removed; otherwise every condition on that path goes.
                    if (isRemoveOnlyOne) {
                        break;
                    }
                }
            }
            candidateRule.getSubjectCondition().removeAll(remove);
            remove.clear();

            //resource side conditions
            for (AtomicCondition c : candidateRule.getResourceCondition()) {
                if (resourceMatchPath.equals(c.getPath())) {
                    isGeneralized = true;
                    remove.add(c);
                    if (isRemoveOnlyOne) {
                        break;
                    }
                }
            }
            candidateRule.getResourceCondition().removeAll(remove);
            remove.clear();

            if (!isGeneralized) {
                continue;
            }

            candidateRule.getConstraint().add(constraint);
            // isBetterRule recomputes and stores the candidate's covered tuples. Under
            // compareCoveredUPNum, the candidate must also cover strictly more tuples than it held
            // before.
            if (!isBetterRule(candidateRule, config, true, growthRate)) {
                isGeneralized = false;
                //remove subject side condition and add constraint
                Rule candidateRule1 = new Rule(rule);
                ArrayList<String> subMatchPath1 = constraint.getSubPath();
                for (AtomicCondition c : candidateRule1.getSubjectCondition()) {
                    if (subMatchPath1.equals(c.getPath())) {
                        isGeneralized = true;
                        remove.add(c);
                        if (isRemoveOnlyOne) {
                            break;
                        }
                    }
                }
                candidateRule1.getSubjectCondition().removeAll(remove);
                remove.clear();
                candidateRule1.getConstraint().add(constraint);
                // The isGeneralized test comes after isBetterRule, so coverage is recomputed even
                // when no subject condition matched. The child is accepted only if a condition was
                // actually removed.
                if (isBetterRule(candidateRule1, config, true, growthRate) && isGeneralized) {
                    QualityValue qualityValue1 = computeRuleQuality(candidateRule1, uprincipal, config);
                    candidateRule1.setQuality(qualityValue1);
                    children.add(new Pair<>(constraint, candidateRule1));
                    continue;
                }

                //remove resource side condition and add constraint
                Rule candidateRule2 = new Rule(rule);
                isGeneralized = false;
                ArrayList<String> resMatchPath1 = constraint.getResPath();
                for (AtomicCondition c : candidateRule2.getResourceCondition()) {
                    if (resMatchPath1.equals(c.getPath())) {
                        isGeneralized = true;
                        remove.add(c);
                        if (isRemoveOnlyOne) {
                            break;
                        }
                    }
                }
                candidateRule2.getResourceCondition().removeAll(remove);
                remove.clear();
                candidateRule2.getConstraint().add(constraint);
                if (isBetterRule(candidateRule2, config, true, growthRate) && isGeneralized) {
                    QualityValue qualityValue2 = computeRuleQuality(candidateRule2, uprincipal, config);
                    candidateRule2.setQuality(qualityValue2);
                    children.add(new Pair<>(constraint, candidateRule2));
                }
            } else {
                QualityValue qualityValue = computeRuleQuality(candidateRule, uprincipal, config);
                candidateRule.setQuality(qualityValue);
                children.add(new Pair<>(constraint, candidateRule));
            }
        }

        Collections.sort(children, new AtomicConstraintComparator(uprincipal, config));

        // With few children, each child recurses with the constraints of all the other children,
        // so every order of applying them is explored.
        if (children.size() <= bestRulesNumber) {
            for (int j = 0; j < children.size(); j++) {
                ArrayList<AtomicConstraint> otherConstraints = new ArrayList<>();
                for (int k = 0; k < children.size(); k++) {
                    if (j != k)
                        otherConstraints.add(children.get(k).getFirst());
                }

                Rule generalizedRule = generalizeRule(children.get(j).getSecond(), otherConstraints, uprincipal, config, level + 1, maxLevel, isRemoveOnlyOne, bestRulesNumber, upperLimit, lowerLimit, growthRate);
                QualityValue curQ = generalizedRule.getQuality();
                // Only a strictly better quality replaces the best rule, so on ties the earlier,
                // less generalized rule is kept.
                if (curQ.compareTo(bestRuleQuality) > 0) {
                    bestRule = generalizedRule;
                    bestRuleQuality = bestRule.getQuality();
                }
            }

        } else {
            // With many children, only the first upperLimit in sorted order are kept. Each
            // recurses with the constraints of later children only, so each combination is tried
            // once instead of in every order. Example: children c1, c2, c3 recurse with {c2, c3},
            // {c3} and {}.
            if (children.size() > upperLimit) {
                //generalize only upperLimit number children
                children.subList(upperLimit, children.size()).clear();
            }

            for (int j = 0; j < children.size(); j++) {
                ArrayList<AtomicConstraint> otherConstraints = new ArrayList<>();
                for (Pair<AtomicConstraint, Rule> pair : children.subList(j + 1, children.size())) {
                    otherConstraints.add(pair.getFirst());
                }

                Rule generalizedRule = generalizeRule(children.get(j).getSecond(), otherConstraints, uprincipal, config, level + 1, maxLevel, isRemoveOnlyOne, bestRulesNumber, upperLimit, lowerLimit, growthRate);
                QualityValue curQ = generalizedRule.getQuality();
                if (curQ.compareTo(bestRuleQuality) > 0) {
                    bestRule = generalizedRule;
                    bestRuleQuality = bestRule.getQuality();
                }
            }
        }
        return bestRule;
    }

    //weighted sum of the constraint operators: IN = 3, EQUALS = 2, CONTAINS = 1
    public static int computeConstraintOperatorsIndex(Rule rule) {
        // Sums a weight per operator, and SUPSETEQ adds nothing, so a rule with only SUPSETEQ
        // constraints scores 0. Example: one IN and one CONTAINS constraint give 4.
        int index = 0;
        for (AtomicConstraint constraint : rule.getConstraint()) {
            if (constraint.getConstraintOperator() == ConstraintOperator.IN) {
                index += 3;
            } else if (constraint.getConstraintOperator() == ConstraintOperator.EQUALS) {
                index += 2;
            } else if (constraint.getConstraintOperator() == ConstraintOperator.CONTAINS) {
                index += 1;
            }
        }

        return index;
    }

    //merge rules that only differ in their subject or resource class into rules on the common parent class
    public static int mergeSameRules(LinkedList<Rule> deltaPolicy, Config config, double growthRate) {
        // Groups rules that are identical except for their subject or resource class and replaces
        // them by one rule on a common parent class when that rule passes isValidRule. The
        // returned number counts each merge attempted on a parent, whether or not the merged rule
        // was accepted. Example: rules Student → Doc and Teacher → Doc with the same conditions,
        // constraints and actions, where Student and Teacher are children of Person, give a rule
        // Person → Doc; both originals are replaced if it is valid.
        int mergedNum = 0;
        Map<String, Set<String>> inheritedTree = new HashMap<>();
        Map<String, Class1> classModel = config.getClassModel();
        // Builds a map from each parent class to its direct subclasses; deeper descendants are not
        // added to a grandparent's entry.
        for (String cls : classModel.keySet()) {
            if (classModel.get(cls).getParentClass() != null) {
                String parentName = classModel.get(cls).getParentClass().getClassName();
                if (inheritedTree.get(parentName) == null) {
                    Set<String> subClasses = new HashSet<>();
                    subClasses.add(cls);
                    inheritedTree.put(parentName, subClasses);
                } else {
                    Set<String> subClasses = new HashSet<>(inheritedTree.get(parentName));
                    subClasses.add(cls);
                    inheritedTree.put(parentName, subClasses);
                }
            }
        }

        ArrayList<Rule> newRules = new ArrayList<>();
        ArrayList<Rule> replacedRules = new ArrayList<>();

        for (int i = 0; i < deltaPolicy.size(); i++) {
            Rule ruleA = deltaPolicy.get(i);
            if (replacedRules.contains(ruleA)) {
                continue;
            }
            ArrayList<Rule> mergedRules = new ArrayList<>();
            mergedRules.add(ruleA);
            for (int i1 = i + 1; i1 < deltaPolicy.size(); i1++) {
                Rule ruleB = deltaPolicy.get(i1);
                // Rules match when their subject conditions, resource conditions, constraints and
                // actions contain each other, so order and repetition do not matter.
                if (!replacedRules.contains(ruleB)
                        && ruleA.getSubjectCondition().containsAll(ruleB.getSubjectCondition())
                        && ruleA.getResourceCondition().containsAll(ruleB.getResourceCondition())
                        && ruleA.getConstraint().containsAll(ruleB.getConstraint())
                        && ruleB.getSubjectCondition().containsAll(ruleA.getSubjectCondition())
                        && ruleB.getResourceCondition().containsAll(ruleA.getResourceCondition())
                        && ruleB.getConstraint().containsAll(ruleA.getConstraint())
                        && ruleA.getActions().containsAll(ruleB.getActions())
                        && ruleB.getActions().containsAll(ruleA.getActions())) {
                    mergedRules.add(ruleB);
                }
            }

            if (mergedRules.size() <= 1) {
                continue;
            }

            Set<String> subjectTypes = new HashSet<>();
            Set<String> resourceTypes = new HashSet<>();

            for (Rule rule : mergedRules) {
                subjectTypes.add(rule.getSubjectType().getClassName());
                resourceTypes.add(rule.getResourceType().getClassName());
            }

            String subjectParent = null;
            String resourceParent = null;
            // Picks a parent that is the direct parent of at least two of the group's subject
            // classes. When several parents qualify, the last one in the map's iteration order
            // wins.
            if (subjectTypes.size() > 1) {
                for (String parent : inheritedTree.keySet()) {
                    int count = 0;
                    for (String cls : subjectTypes) {
                        if (inheritedTree.get(parent).contains(cls)) {
                            count += 1;
                        }
                        if (count > 1) {
                            break;
                        }
                    }
                    if (count > 1) {
                        subjectParent = parent;
                    }
                }
            }

            if (resourceTypes.size() > 1) {
                for (String parent : inheritedTree.keySet()) {
                    int count = 0;
                    for (String cls : resourceTypes) {
                        if (inheritedTree.get(parent).contains(cls)) {
                            count += 1;
                        }
                        if (count > 1) {
                            break;
                        }
                    }
                    if (count > 1) {
                        resourceParent = parent;
                    }
                }
            }

            boolean allConsistentSubAttri = true;
            boolean allConsistentResAttri = true;

            // The merged rule keeps ruleA's condition and constraint paths, so each of them must
            // also be a valid path from the parent class, as Parser.checkValidPath decides.
            if (subjectParent != null) {
                for (AtomicCondition cond : ruleA.getSubjectCondition()) {
                    if (!Parser.checkValidPath(subjectParent, cond.getPath(), config.getClassModel()).getFirst()) {
                        allConsistentSubAttri = false;
                        break;
                    }
                }
                for (AtomicConstraint cons : ruleA.getConstraint()) {
                    if (!Parser.checkValidPath(subjectParent, cons.getSubPath(), config.getClassModel()).getFirst()) {
                        allConsistentSubAttri = false;
                        break;
                    }
                }
            }

            if (resourceParent != null) {
                for (AtomicCondition a : ruleA.getResourceCondition()) {
                    if (!Parser.checkValidPath(resourceParent, a.getPath(), config.getClassModel()).getFirst()) {
                        allConsistentResAttri = false;
                        break;
                    }
                }
                for (AtomicConstraint cons : ruleA.getConstraint()) {
                    if (!Parser.checkValidPath(resourceParent, cons.getResPath(), config.getClassModel()).getFirst()) {
                        allConsistentResAttri = false;
                        break;
                    }
                }
            }

            // Three merges are tried in turn: both sides on parents, the subject side only, and
            // the resource side only. Each valid merge is added, and the group members whose
            // classes it covers are marked replaced, so later iterations skip them.
            if (subjectParent != null && allConsistentSubAttri && resourceParent != null && allConsistentResAttri) {
                mergedNum += 1;
                Rule clonedRule = new Rule(classModel.get(subjectParent),
                        new ArrayList<AtomicCondition>(ruleA.getSubjectCondition()),
                        classModel.get(resourceParent),
                        new ArrayList<AtomicCondition>(ruleA.getResourceCondition()),
                        new ArrayList<AtomicConstraint>(ruleA.getConstraint()),
                        new HashSet<>(ruleA.getActions()));
                clonedRule.setQuality(computeRuleQuality(clonedRule, config.getUPList(), config));
                if (isValidRule(clonedRule, config, true, growthRate)) {
                    newRules.add(clonedRule);
                    for (Rule rule : mergedRules) {
                        if (rule.getSubjectType().getParentClass() != null
                                && rule.getSubjectType().getParentClass().getClassName().equals(subjectParent)
                                && rule.getResourceType().getParentClass() != null
                                && rule.getResourceType().getParentClass().getClassName().equals(resourceParent)) {
                            replacedRules.add(rule);
                        }
                    }
                }
            }

            if (subjectParent != null && allConsistentSubAttri) {
                mergedNum += 1;
                Rule clonedRule1 = new Rule(classModel.get(subjectParent),
                        new ArrayList<AtomicCondition>(ruleA.getSubjectCondition()),
                        ruleA.getResourceType(),
                        new ArrayList<AtomicCondition>(ruleA.getResourceCondition()),
                        new ArrayList<AtomicConstraint>(ruleA.getConstraint()),
                        new HashSet<>(ruleA.getActions()));
                clonedRule1.setQuality(computeRuleQuality(clonedRule1, config.getUPList(), config));
                if (isValidRule(clonedRule1, config, true, growthRate)) {
                    newRules.add(clonedRule1);
                    for (Rule rule : mergedRules) {
                        if (rule.getSubjectType().getParentClass() != null
                                && rule.getSubjectType().getParentClass().getClassName().equals(subjectParent)
                                && rule.getResourceType().getClassName().equals(ruleA.getResourceType().getClassName())) {
                            replacedRules.add(rule);
                        }
                    }
                }
            }

            if (resourceParent != null && allConsistentResAttri) {
                mergedNum += 1;
                Rule clonedRule2 = new Rule(ruleA.getSubjectType(),
                        new ArrayList<AtomicCondition>(ruleA.getSubjectCondition()),
                        classModel.get(resourceParent),
                        new ArrayList<AtomicCondition>(ruleA.getResourceCondition()),
                        new ArrayList<AtomicConstraint>(ruleA.getConstraint()),
                        new HashSet<>(ruleA.getActions()));
                clonedRule2.setQuality(computeRuleQuality(clonedRule2, config.getUPList(), config));

                if (isValidRule(clonedRule2, config, true, growthRate)) {
                    newRules.add(clonedRule2);
                    for (Rule rule : mergedRules) {
                        if (rule.getResourceType().getParentClass() != null
                                && rule.getResourceType().getParentClass().getClassName().equals(resourceParent)
                                && rule.getSubjectType().getClassName().equals(ruleA.getSubjectType().getClassName())) {
                            replacedRules.add(rule);
                        }
                    }
                }
            }
        }

        // Removal and addition wait until after the loop, so the indexes used while iterating
        // deltaPolicy stay stable.
        deltaPolicy.removeAll(replacedRules);
        deltaPolicy.addAll(newRules);

        return mergedNum;
    }

    //delete rules whose covered UP is covered by another rule (only one of equal rules is kept)
    public static int removeRedundantRules(LinkedList<Rule> deltaPolicy, Config config) {
        // Marks rules for deletion by comparing the stored covered tuples of every pair. When two
        // rules cover exactly the same tuples, the one with the larger WSC goes; if rule's WSC is
        // not larger, the one with the smaller computeConstraintOperatorsIndex goes, and
        // candidateRule goes on an equal index. A rule whose tuples are all covered by another
        // rule also goes. Example: R1 covers {t1, t2} and R2 covers {t1}, so R2 is marked. Marked
        // rules take no further part, and the count of marked rules is returned. Every rule's
        // covered tuples must be set.
        Set<Rule> removedRules = new HashSet<>();
        for (Rule rule : deltaPolicy) {
            if (removedRules.contains(rule)) {
                continue;
            }
            for (Rule candidateRule : deltaPolicy) {
                // Identity is tested with ==, so a rule is never compared with itself, while the
                // marked set relies on Rule's equals and hashCode.
                if (rule == candidateRule || removedRules.contains(candidateRule)) {
                    continue;
                }

                if (candidateRule.getCoveredUP().containsAll(rule.getCoveredUP()) && rule.getCoveredUP().containsAll(candidateRule.getCoveredUP())) {
                    if (rule.getWSC() > candidateRule.getWSC()) {
                        //rule is removed
                        removedRules.add(rule);
                        break;
                    } else {
                        int constraintIndex1 = computeConstraintOperatorsIndex(rule);
                        int constraintIndex2 = computeConstraintOperatorsIndex(candidateRule);
                        if (constraintIndex1 < constraintIndex2) {
                            removedRules.add(rule);
                            // The continue keeps comparing this rule with further candidates even
                            // though it is already marked.
                            continue;
                        } else {
                            removedRules.add(candidateRule);
                        }
                    }
                } else if (candidateRule.getCoveredUP().containsAll(rule.getCoveredUP())) {
                    //rule is covered by a more general rule
                    removedRules.add(rule);
                    break;
                } else if (rule.getCoveredUP().containsAll(candidateRule.getCoveredUP())) {
                    removedRules.add(candidateRule);
                }
            }
        }

        deltaPolicy.removeAll(removedRules);
        return removedRules.size();
    }

    /**
     * Merges pairs of rules that share subject class, resource class and constraint set into one
     * rule whose conditions on shared paths are unioned. The pair list is re-sorted by
     * RulePairComparator on each round, because merged rules add new pairs. stats[0] counts calls
     * and stats[1] counts accepted merges, so stats needs at least two slots. The method returns
     * whether any merge happened, and rules is changed in place.
     */
    public static boolean mergeRules(LinkedList<Rule> rules, Config config, int[] stats, double growthRate) {
        boolean isMerged = false;
        stats[0] += 1;
        ArrayList<Pair<Rule, Rule>> compList = new ArrayList<>();
        //pairs of rules with the same types and the same constraints
        for (int i = 0; i < rules.size(); i++) {
            Rule ruleA = rules.get(i);
            for (int i1 = i + 1; i1 < rules.size(); i1++) {
                Rule ruleB = rules.get(i1);
                if (ruleA.getSubjectType().getClassName().equals(ruleB.getSubjectType().getClassName())
                        && ruleA.getResourceType().getClassName().equals(ruleB.getResourceType().getClassName())
                        && ruleA.getConstraint().containsAll(ruleB.getConstraint())
                        && ruleB.getConstraint().containsAll(ruleA.getConstraint())) {
                    compList.add(new Pair<>(ruleA, ruleB));
                }
            }
        }

        while (!compList.isEmpty()) {
            Collections.sort(compList, new RulePairComparator());
            ArrayList<Rule> remove = new ArrayList<>();
            Rule rule1 = compList.get(0).getFirst();
            Rule rule2 = compList.get(0).getSecond();
            compList.remove(0);

            // rule3 starts as a copy of rule1. A condition whose path rule2 also has is kept,
            // gaining rule2's constants when rule2's condition is IN, or kept only if the
            // constants are equal otherwise. A condition with no match in rule2 is dropped.
            // Example: dept IN {d1} and dept IN {d2} become dept IN {d1, d2}.
            Rule rule3 = new Rule(rule1);

            for (int m = 0; m < rule3.getSubjectCondition().size(); m++) {
                AtomicCondition cond = rule3.getSubjectCondition().get(m);
                boolean valid = false;
                for (int n = 0; n < rule2.getSubjectCondition().size(); n++) {
                    AtomicCondition cond1 = rule2.getSubjectCondition().get(n);
                    if ((cond1.getPath()).equals(cond.getPath())) {
                        if (cond1.getConditionOperator() == ConditionOperator.IN) {
                            cond.getConstant().addAll(cond1.getConstant());
                            valid = true;
                            break;
                        } else {
                            if (cond.getConstant().equals(cond1.getConstant())) {
                                valid = true;
                                break;
                            }
                        }
                    }
                }

                if (!valid) {
                    rule3.getSubjectCondition().remove(m);
                    m -= 1; // Adjust index after removal
                }
            }

            for (int m = 0; m < rule3.getResourceCondition().size(); m++) {
                AtomicCondition cond = rule3.getResourceCondition().get(m);
                boolean valid = false;
                for (int n = 0; n < rule2.getResourceCondition().size(); n++) {
                    AtomicCondition cond1 = rule2.getResourceCondition().get(n);
                    if (cond1.getPath().equals(cond.getPath())) {
                        if (cond1.getConditionOperator() == ConditionOperator.IN) {
                            cond.getConstant().addAll(cond1.getConstant());
                            valid = true;
                            break;
                        } else {
                            if (cond.getConstant().equals(cond1.getConstant())) {
                                valid = true;
                                break;
                            }
                        }
                    }
                }

                if (!valid) {
                    rule3.getResourceCondition().remove(m);
                    m -= 1; // Adjust index after removal
                }
            }

            // The merged rule grants the actions of both rules.
            rule3.getActions().addAll(rule2.getActions());

            // If the merged rule is not valid, the pair is simply dropped and both rules stay.
            if (isValidRule(rule3, config, true, growthRate)) {
                QualityValue qualityValue = computeRuleQuality(rule3, config.getUPList(), config);
                rule3.setQuality(qualityValue);
                isMerged = true;
                stats[1] += 1;
                remove.add(rule1);
                remove.add(rule2);

                // Pairs that mention a merged-away rule are removed. New pairs of rule3 with
                // compatible rules are added, so rule3 can merge again on a later round.
                ArrayList<Pair<Rule, Rule>> stalePairs = new ArrayList<>();
                for (Pair<Rule, Rule> pair : compList) {
                    if (remove.contains(pair.getFirst()) || remove.contains(pair.getSecond())) {
                        stalePairs.add(pair);
                    }
                }

                compList.removeAll(stalePairs);
                rules.removeAll(remove);

                //create pairs for later
                for (Rule rule : rules) {
                    if (rule.getSubjectType().getClassName().equals(rule3.getSubjectType().getClassName()) &&
                            rule.getResourceType().getClassName().equals(rule3.getResourceType().getClassName()) &&
                            !remove.contains(rule) &&
                            rule.getConstraint().containsAll(rule3.getConstraint()) &&
                            rule3.getConstraint().containsAll(rule.getConstraint())) {
                        compList.add(new Pair<>(rule3, rule));
                    }
                }

                rules.add(rule3);
            }
        }

        return isMerged;
    }

    /**
     * Recomputes and stores the rule's covered tuples, then judges them. In noise mode
     * (isCheckNoise and a non-zero growthRate), any covered tuple from the log's rejected list
     * makes the rule invalid, and up to floor(covered × growthRate) covered tuples outside the UP
     * list are tolerated. Example: 20 covered tuples with growthRate 0.1 allow 2 extra tuples, and
     * a third makes the rule invalid. Otherwise every covered tuple must be in the UP list. A rule
     * covering nothing is valid in both modes.
     */
    public static boolean isValidRule(Rule rule, Config config, boolean isCheckNoise, double growthRate) {
        ArrayList<Triple<String, String, String>> coveredUp = computeCoveredUP(rule, config);
        rule.setCoveredUP(coveredUp);
        boolean isValid = false;

        if (isCheckNoise && growthRate != 0) {
            int noiseNumberLimit = (int) (rule.getCoveredUP().size() * growthRate);
            int noiseUP = 0;
            for (Triple<String, String, String> upTriple : rule.getCoveredUP()) {
                if (config.getRejectedUPFromLog().contains(upTriple)) {
                    return false;
                } else if (!config.getUPList().contains(upTriple)) {
                    noiseUP += 1;
                    if (noiseUP > noiseNumberLimit) {
                        return false;
                    }
                }
            }
            isValid = true;
        } else {
            isValid = config.getUPList().containsAll(rule.getCoveredUP());
        }

        return isValid;
    }

    //true if the rule covers a rejected tuple from the log
    public static boolean isAllowedRejectedUPRule(Rule rule, Config config) {
        // Reads the stored covered tuples, so they must have been computed beforehand; nothing is
        // recomputed here.
        for (Triple<String, String, String> UP : rule.getCoveredUP()) {
            if (config.getRejectedUPFromLog().contains(UP)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isBetterRule(Rule rule, Config config, boolean isCheckNoise, double growthRate) {
        // The size is read before recomputing, so the new coverage can be compared with the rule's
        // previous state; the stored list must not be null. isValidRule then recomputes the same
        // coverage once more.
        int originalUpNum = rule.getCoveredUP().size();
        ArrayList<Triple<String, String, String>> coveredUP = computeCoveredUP(rule, config);
        rule.setCoveredUP(coveredUP);
        int afterUpNum = rule.getCoveredUP().size();
        boolean isValid = isValidRule(rule, config, isCheckNoise, growthRate);

        if (config.getCompareCoveredUPNum()) {
            isValid = isValid && afterUpNum > originalUpNum;
        }

        return isValid;
    }

    //prints sort info for candidate constraints
    public static void getCandidateConstraintSortInfo(ArrayList<AtomicConstraint> cons, Rule currentRule) {
        // Diagnostic print: for each constraint, how many of the rule's conditions use its subject
        // or resource path, and the constraint's total path length. The resource loop stops once
        // the count reaches 2.
        for (AtomicConstraint cc : cons) {
            System.out.println("cc: " + cc);
            int coveredConditionNum = 0;
            for (AtomicCondition subCond : currentRule.getSubjectCondition()) {
                if (subCond.getPath().equals(cc.getSubPath())) {
                    coveredConditionNum++;
                }
            }
            for (AtomicCondition resCond : currentRule.getResourceCondition()) {
                if (resCond.getPath().equals(cc.getResPath())) {
                    coveredConditionNum++;
                }
                if (coveredConditionNum == 2) {
                    break;
                }
            }
            System.out.println("coverIndex = " + coveredConditionNum);
            int pathSize = cc.getSubPath().size() + cc.getResPath().size();
            System.out.println("size: " + pathSize);
        }
    }

    /**
     * Builds one candidate rule from the conditions shared by the allowed subjects and by the
     * allowed resources, with no constraints and the given actions. It generalizes that rule with
     * the candidate constraints against the tuples still uncovered, scores the result against the
     * full UP list and appends it to rules. Tuples the result covers are removed from
     * remainingUprincipal, and the caller sees that. It returns true only when generalization
     * produced a rule different from the starting one, by Rule.equals. isRemoveOnlyOne also serves
     * as the minus-one switch of computeAttributeExpressions.
     */
    public static boolean addCandidateRule(ArrayList<String> allowedSubjectIds,
                                           ArrayList<String> allowedResourceIds,
                                           Set<String> allowedActions,
                                           ArrayList<AtomicConstraint> allPossibleUPRelationConstraints,
                                           ArrayList<Triple<String, String, String>> remainingUprincipal,
                                           LinkedList<Rule> rules,
                                           Config config,
                                           int subConditionPathLimit,
                                           int resConditionPathLimit,
                                           int maxLevel,
                                           boolean isRemoveOnlyOne,
                                           int bestRulesNumber,
                                           int upperLimit,
                                           int lowerLimit,
                                           double growthRate) {
        // Subject and resource classes come from the first id of each list, so both lists must be
        // non-empty.
        String subjectClass = config.getObjectModel().get(allowedSubjectIds.get(0)).getClass1();
        ArrayList<AtomicCondition> computedSubjectCond = computeAttributeExpressions(allowedSubjectIds,
                subConditionPathLimit,
                config,
                true,
                isRemoveOnlyOne);
        String resourceClass = config.getObjectModel().get(allowedResourceIds.get(0)).getClass1();
        ArrayList<AtomicCondition> computedResourceCond = computeAttributeExpressions(allowedResourceIds,
                resConditionPathLimit,
                config,
                false,
                isRemoveOnlyOne);
        Rule newRule = new Rule(config.getClassModel().get(subjectClass),
                computedSubjectCond,
                config.getClassModel().get(resourceClass),
                computedResourceCond,
                new ArrayList<AtomicConstraint>(),
                allowedActions);
        Rule generalizedRule = generalizeRule(newRule,
                allPossibleUPRelationConstraints,
                remainingUprincipal,
                config,
                0,
                maxLevel,
                isRemoveOnlyOne,
                bestRulesNumber,
                upperLimit,
                lowerLimit,
                growthRate);

        QualityValue qualityValue = computeRuleQuality(generalizedRule, config.getUPList(), config);
        generalizedRule.setQuality(qualityValue);
        rules.add(generalizedRule);
        if (generalizedRule.getCoveredUP().isEmpty()){
        }
        int oriSize = remainingUprincipal.size();

        //remove the covered UP+ from remainingUprincipal
        remainingUprincipal.removeAll(generalizedRule.getCoveredUP());
        if (remainingUprincipal.size() == oriSize) {
        }

        //if the generalized rule is equals to the new Rule, means nothing changed, return false
        if (generalizedRule.equals(newRule)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True when some step before the first "id" names a Boolean attribute of the class reached so
     * far; each non-Boolean step moves the walk to its target class. Example: [dept, active]
     * returns true if active is Boolean in the class that dept points to.
     */
    public static boolean isBooleanPath(String currentClass, ArrayList<String> attributePath, Config config) {
        Map<String, Class1> classModel = config.getClassModel();

        String classPathEnd = currentClass;
        for (String attribute : attributePath) {
            if (attribute.equals("id")) {
                break;
            }
            if (classModel.get(classPathEnd).getAllAttributes().get(attribute).getIsBoolean()) {
                return true;
            }
            // If the current field is not a Boolean field, get the next field
            classPathEnd = classModel.get(classPathEnd).getAllAttributes().get(attribute).getType().getClassName();
        }
        return false;
    }

    /**
     * Runs the simplification phases over all rules in a fixed order: condition elimination,
     * constraint elimination, removal of actions granted elsewhere, and removal of actions whose
     * tuples other rules cover. It then replaces EQUALS constraints with conditions and removes
     * loops in condition and constraint paths. The method returns whether any phase changed
     * something. stats gets eliminated conditions in slot 3, eliminated constraints in slot 4 and
     * eliminated actions in slot 5, so it needs at least six slots.
     */
    public static boolean simplifyRules(LinkedList<Rule> rules, Config config, boolean isTestElim, int removeConditionThreshold, int[] stats, double growthRate) {
        boolean isSimplified = false;

        //simplify condition for a rule
        for (int i = 0; i < rules.size(); i++) {
            Rule currentRule = rules.get(i);
            ArrayList<Pair<AttributePathType, AtomicCondition>> taggedConditions = new ArrayList<>();

            //tag each subject condition with SubAttributePath
            for (AtomicCondition cond : currentRule.getSubjectCondition()) {
                taggedConditions.add(new Pair<>(AttributePathType.SubAttributePath, cond));
            }

            //tag each resource condition with ResAttributePath
            for (AtomicCondition cond : currentRule.getResourceCondition()) {
                taggedConditions.add(new Pair<>(AttributePathType.ResAttributePath, cond));
            }

            // elimConditions returns the rule itself when nothing can be removed, so Rule.equals
            // detects whether anything changed.
            Rule simplifiedRule = elimConditions(currentRule, taggedConditions, config, removeConditionThreshold, growthRate);
            if (!simplifiedRule.equals(currentRule)) {
                stats[3] += (currentRule.getSubjectCondition().size() + currentRule.getResourceCondition().size()) - (simplifiedRule.getSubjectCondition().size() + simplifiedRule.getResourceCondition().size());
                isSimplified = true;
                //replace current rule with simplified one
                rules.set(i, simplifiedRule);
                if (isTestElim) {
                    System.out.println("==============================================");
                    System.out.println("Eliminating Conditions for:\n" + currentRule);
                    System.out.println("Best rule after elimination: " + simplifiedRule);
                }
            }
        }

        //simplify constraint for a rule
        for (int i = 0; i < rules.size(); i++) {
            Rule curRule = rules.get(i);
            ArrayList<AtomicConstraint> constraints = new ArrayList<>(curRule.getConstraint());
            // The order matters because elimConstraints replaces its best result only on strictly
            // better quality. Among equally good results, the one found first, here starting from
            // the end of the list, is kept.
            Collections.reverse(constraints);
            Rule simplifiedRule = elimConstraints(curRule, constraints, config, growthRate);
            if (!simplifiedRule.equals(curRule)) {
                stats[4] += (curRule.getConstraint().size() - simplifiedRule.getConstraint().size());
                isSimplified = true;
                //replace current rule with simplified one
                rules.set(i, simplifiedRule);
                if (isTestElim) {
                    System.out.println("==============================================");
                    System.out.println("Eliminating Constraints for:\n" + curRule);
                    System.out.println("Best rule after elimination: " + simplifiedRule);
                }
            }
        }

        //eliminate operations already granted by a more general rule
        ArrayList<Rule> emptiedByOverlap = new ArrayList<>();
        // Rules already marked for removal are skipped as donors inside elimOverlapOps, so two
        // equivalent rules cannot strip each other's actions and both vanish.
        for (Rule currentRule : rules) {
            Pair<Boolean, Boolean> pair = elimOverlapOps(currentRule, rules, config, stats, emptiedByOverlap);
            if (pair.getFirst()) {
                isSimplified = true;
            }
            if (pair.getSecond()) {
                emptiedByOverlap.add(currentRule);
            }
        }

        //remove rules whose operations have all been removed
        rules.removeAll(emptiedByOverlap);

        //eliminate operations whose tuples are still covered by the other rules
        ArrayList<Rule> emptiedByCoverage = new ArrayList<>();
        for (Rule currentRule : rules) {
            Pair<Boolean, Boolean> pair = elimOverlapOpsUPCovered(currentRule, rules, config, stats);
            if (pair.getFirst()) {
                isSimplified = true;
            }
            if (pair.getSecond()) {
                emptiedByCoverage.add(currentRule);
            }
        }

        rules.removeAll(emptiedByCoverage);

        //replace an EQUALS constraint whose one side has a single-valued IN condition by an IN condition on the other side
        for (Rule rule : rules) {
            ArrayList<AtomicConstraint> needToRemove = new ArrayList<>();
            for (AtomicConstraint cons : rule.getConstraint()) {
                if (cons.getConstraintOperator().equals(ConstraintOperator.EQUALS)) {
                    boolean removed = false;
                    for (AtomicCondition con : rule.getSubjectCondition()) {
                        if (cons.getSubPath().equals(con.getPath())) {
                            if (con.getConstant().size() == 1 && con.getConditionOperator().equals(ConditionOperator.IN)) {
                                needToRemove.add(cons);
                                ArrayList<String> resPath = new ArrayList<>(cons.getResPath());
                                Set<String> values = new HashSet<>();
                                values.addAll(con.getConstant());
                                AtomicCondition replace = new AtomicCondition(resPath, values, ConditionOperator.IN);
                                rule.getResourceCondition().add(replace);
                                removed = true;
                                break;
                            }
                        }
                    }
                    if (!removed) {
                        for (AtomicCondition con : rule.getResourceCondition()) {
                            if (cons.getResPath().equals(con.getPath())) {
                                if (con.getConstant().size() == 1 && con.getConditionOperator().equals(ConditionOperator.IN)) {
                                    needToRemove.add(cons);
                                    ArrayList<String> subPath = new ArrayList<>(cons.getSubPath());
                                    Set<String> values = new HashSet<>();
                                    values.addAll(con.getConstant());
                                    AtomicCondition replace = new AtomicCondition(subPath, values, ConditionOperator.IN);
                                    rule.getSubjectCondition().add(replace);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Constraints are removed after the loop over them, so the list is not changed while
            // it is iterated.
            if (!needToRemove.isEmpty()) {
                isSimplified = true;
                rule.getConstraint().removeAll(needToRemove);
            }
        }

        //delete loops on the paths of conditions
        for (int i = 0; i < rules.size(); i++) {
            Rule curRule = rules.get(i);
            // The coverage before any path change is captured per rule, so each loop removal must
            // keep every tuple the rule covered at this point.
            ArrayList<Triple<String, String, String>> origUP = curRule.getCoveredUP();

            //SUBJECT SIDE
            for (int j = 0; j < curRule.getSubjectCondition().size(); j++) {
                AtomicCondition cond = curRule.getSubjectCondition().get(j);
                boolean simplified = removeLoopInConditionPath(curRule.getSubjectType().getClassName(), cond, curRule, origUP, config);
                if (simplified) {
                    isSimplified = true;
                }
            }

            //RESOURCE SIDE
            for (int j = 0; j < curRule.getResourceCondition().size(); j++) {
                AtomicCondition cond = curRule.getResourceCondition().get(j);
                boolean simplified = removeLoopInConditionPath(curRule.getResourceType().getClassName(), cond, curRule, origUP, config);
                if (simplified) {
                    isSimplified = true;
                }
            }
        }

        //delete loops on the paths of constraints
        for (int i = 0; i < rules.size(); i++) {
            Rule curRule = rules.get(i);
            ArrayList<Triple<String, String, String>> origUP = curRule.getCoveredUP();
            for (int j = 0; j < curRule.getConstraint().size(); j++) {
                AtomicConstraint cons = curRule.getConstraint().get(j);
                boolean simplified = removeLoopInConstraintPath(curRule.getSubjectType().getClassName(), curRule.getResourceType().getClassName(), cons, curRule, origUP, config);
                if (simplified) {
                    isSimplified = true;
                }
            }
        }

        return isSimplified;
    }

    //remove the loop in the condition path; the change is reverted if the rule no longer covers the original UP
    private static boolean removeLoopInConditionPath(String curRuleType, AtomicCondition cond, Rule curRule, ArrayList<Triple<String, String, String>> origUP, Config config) {
        //keep a copy so the path can be restored
        ArrayList<String> origPath = new ArrayList<>(cond.getPath());

        // Only whether the operator was CONTAINS is remembered; every revert below restores
        // CONTAINS or else IN.
        boolean wasContains = false;
        if (cond.getConditionOperator() == ConditionOperator.CONTAINS) {
            wasContains = true;
        }

        // path is the condition's own list, so the removals below change the condition directly,
        // and origPath is what restores it.
        ArrayList<String> path = cond.getPath();
        ArrayList<String> classType = new ArrayList<>();

        Map<String, Set<Pair<String, String>>> adjacencyList = config.getAdjacencyList();
        String classPathEnd = curRuleType;
        classType.add(classPathEnd);

        //get the class type for each step of the path
        for (int l = 0; l < path.size() - 1; ++l) {
            boolean find = false;
            String attribute = path.get(l);
            for (Pair<String, String> att : adjacencyList.get(classPathEnd)) {
                if (attribute.equals(att.getFirst())) {
                    classType.add(att.getSecond());
                    classPathEnd = att.getSecond();
                    find = true;
                    break;
                }
            }
            if (!find) {
                return false;
            }
        }

        boolean res = false;
        //go the whole path from the beginning to the end
        for (int l = 1; l < classType.size(); ++l) {
            String curClass = classType.get(l);
            for (int z = 0; z < l; ++z) {
                if (curClass.equals(classType.get(z))) {
                    //remove the classes between z and l
                    for (int b = l - 1; b >= z; --b) {
                        path.remove(b);
                        classType.remove(b + 1);
                        res = true;
                    }
                    l = z;
                    break;
                }
            }
        }

        //no need to simplify the path
        if (!res) {
            return false;
        }

        //a multi-valued path needs CONTAINS, otherwise IN
        if (isManyMultiplicity(classType.get(0), path, config)) {
            if (cond.getConstant().size() > 1) {
                //revert path
                cond.setPath(origPath);
                return false;
            } else {
                cond.setConditionOperator(ConditionOperator.CONTAINS);
            }
        } else {
            cond.setConditionOperator(ConditionOperator.IN);
        }

        // Validity is checked in strict mode, without noise tolerance. This call also recomputes
        // and stores the covered tuples used by the two checks below.
        if (!isValidRule(curRule, config, false, 0)) {
            if (wasContains) {
                cond.setConditionOperator(ConditionOperator.CONTAINS);
            } else {
                cond.setConditionOperator(ConditionOperator.IN);
            }

            //revert the path
            cond.setPath(origPath);
            // After a revert the coverage is recomputed, so the rule's stored tuples match its
            // restored form.
            ArrayList<Triple<String, String, String>> curCoveredUP = computeCoveredUP(curRule, config);
            curRule.setCoveredUP(curCoveredUP);

            return false;
        }

        if (curRule.getCoveredUP().isEmpty()) {
            if (wasContains) {
                cond.setConditionOperator(ConditionOperator.CONTAINS);
            } else {
                cond.setConditionOperator(ConditionOperator.IN);
            }

            //revert the path
            cond.setPath(origPath);
            ArrayList<Triple<String, String, String>> curCoveredUP = computeCoveredUP(curRule, config);
            curRule.setCoveredUP(curCoveredUP);

            return false;
        }
        //the original covered UP must still be covered
        else if (!curRule.getCoveredUP().containsAll(origUP)) {
            if (wasContains) {
                cond.setConditionOperator(ConditionOperator.CONTAINS);
            } else {
                cond.setConditionOperator(ConditionOperator.IN);
            }

            //revert the path
            cond.setPath(origPath);
            ArrayList<Triple<String, String, String>> curCoveredUP = computeCoveredUP(curRule, config);
            curRule.setCoveredUP(curCoveredUP);
            return false;
        } else {
            return true;
        }

    }

    //remove the loops in the constraint paths; the change is reverted if the rule no longer covers the original UP
    private static boolean removeLoopInConstraintPath(String subjectType, String resourceType, AtomicConstraint cons, Rule curRule, ArrayList<Triple<String, String, String>> origUP, Config config) {
        //keep copies so the paths can be restored
        ArrayList<String> origSubPath = new ArrayList<>(cons.getSubPath());
        ArrayList<String> origResPath = new ArrayList<>(cons.getResPath());
        // The operator is saved as it is and restored exactly on a revert.
        ConstraintOperator origOperator = cons.getConstraintOperator();
        ArrayList<String> subPath = cons.getSubPath();
        ArrayList<String> resPath = cons.getResPath();
        ArrayList<String> subClassType = new ArrayList<>();
        ArrayList<String> resClassType = new ArrayList<>();

        Map<String, Set<Pair<String, String>>> adjacencyList = config.getAdjacencyList();
        // Both paths are mapped to the classes reached step by step, as in
        // removeLoopInConditionPath. A step missing from the adjacency list on either side ends
        // the method with no change.
        String classPathEnd = subjectType;
        subClassType.add(classPathEnd);

        //get the class type for each step of the subPath
        for (int l = 0; l < subPath.size() - 1; ++l) {
            boolean find = false;
            String attribute = subPath.get(l);
            for (Pair<String, String> att : adjacencyList.get(classPathEnd)) {
                if (attribute.equals(att.getFirst())) {
                    subClassType.add(att.getSecond());
                    classPathEnd = att.getSecond();
                    find = true;
                    break;
                }
            }
            if (!find) {
                return false;
            }
        }

        //get the class type for each step of the resPath
        String classPathEnd1 = resourceType;
        resClassType.add(classPathEnd1);
        for (int l = 0; l < resPath.size() - 1; ++l) {
            boolean find = false;
            String attribute = resPath.get(l);
            for (Pair<String, String> att : adjacencyList.get(classPathEnd1)) {
                if (attribute.equals(att.getFirst())) {
                    resClassType.add(att.getSecond());
                    classPathEnd1 = att.getSecond();
                    find = true;
                    break;
                }
            }
            if (!find) {
                return false;
            }
        }

        // Loops are cut on each side separately; the constraint counts as changed if either side
        // changed.
        boolean subChanged = false;
        //go the subpath from the beginning to the end
        for (int l = 1; l < subClassType.size(); ++l) {
            String curClass = subClassType.get(l);
            for (int z = 0; z < l; ++z) {
                if (curClass.equals(subClassType.get(z))) {
                    //remove the classes between z and l
                    for (int b = l - 1; b >= z; --b) {
                        subPath.remove(b);
                        subClassType.remove(b + 1);
                        subChanged = true;
                    }
                    l = z;
                    break;
                }
            }
        }

        //go the respath from the beginning to the end
        boolean resChanged = false;
        for (int l = 1; l < resClassType.size(); ++l) {
            String curClass = resClassType.get(l);
            for (int z = 0; z < l; ++z) {
                if (curClass.equals(resClassType.get(z))) {
                    //remove the classes between z and l
                    for (int b = l - 1; b >= z; --b) {
                        resPath.remove(b);
                        resClassType.remove(b + 1);
                        resChanged = true;
                    }
                    l = z;
                    break;
                }
            }
        }

        //no need to simplify the path
        if (!subChanged && !resChanged) {
            return false;
        }

        // The operator is recomputed from the new paths, since cutting a loop can remove the MANY
        // step that made a side multi-valued.
        cons.setConstraintOperator(operatorFromPath(subjectType, subPath, resourceType, resPath, config));

        // As with conditions, the change must keep the rule valid in strict mode, keep some
        // coverage and keep every originally covered tuple; otherwise both paths and the operator
        // are restored.
        if (!isValidRule(curRule, config, false, 0)) {
            //revert the path
            cons.setSubPath(origSubPath);
            cons.setResPath(origResPath);
            cons.setConstraintOperator(origOperator);
            ArrayList<Triple<String, String, String>> curCoveredUP = computeCoveredUP(curRule, config);
            curRule.setCoveredUP(curCoveredUP);
            return false;
        }

        if (curRule.getCoveredUP().isEmpty()) {
            //revert the path
            cons.setSubPath(origSubPath);
            cons.setResPath(origResPath);
            cons.setConstraintOperator(origOperator);
            ArrayList<Triple<String, String, String>> curCoveredUP = computeCoveredUP(curRule, config);
            curRule.setCoveredUP(curCoveredUP);

            return false;
        }
        //the original covered UP must still be covered
        else if (!curRule.getCoveredUP().containsAll(origUP)) {
            //revert the path
            cons.setSubPath(origSubPath);
            cons.setResPath(origResPath);
            cons.setConstraintOperator(origOperator);
            ArrayList<Triple<String, String, String>> curCoveredUP = computeCoveredUP(curRule, config);
            curRule.setCoveredUP(curCoveredUP);
            return false;
        } else {
            return true;
        }

    }

    //recursively remove constraints from a rule and keep the valid rule with the best quality
    public static Rule elimConstraints(Rule curRule, ArrayList<AtomicConstraint> constraints, Config config, double growthRate) {
        // Searches for constraints to drop. First, every constraint whose single removal makes the
        // rule invalid is struck from the candidates. Then each remaining constraint is removed in
        // turn, and the search recurses only on the constraints after it, so each subset is tried
        // at most once. A result replaces the best only with strictly better quality against the
        // full UP list, and curRule's quality must already be set. In the worst case the work
        // doubles with each candidate.
        Rule maxRule = curRule;
        QualityValue curQuality = curRule.getQuality();

        ArrayList<AtomicConstraint> remainingConstraints = new ArrayList<>(constraints);
        AtomicConstraint cons;
        Rule reducedRule;
        //drop the constraints whose removal makes the rule invalid
        for (int i = 0; i < remainingConstraints.size(); i++) {
            cons = remainingConstraints.get(i);
            reducedRule = new Rule(curRule);
            reducedRule.getConstraint().remove(cons);
            if (!isValidRule(reducedRule, config, true, growthRate)) {
                QualityValue qualityValue = computeRuleQuality(reducedRule, config.getUPList(), config);
                reducedRule.setQuality(qualityValue);
                // Stepping i back after a removal makes sure the element that moved into this
                // index is also checked.
                remainingConstraints.remove(i);
                i -= 1;
            }
        }

        //try removing each remaining constraint and recurse on the rest
        for (int i = 0; i < remainingConstraints.size(); i++) {
            cons = remainingConstraints.get(i);
            reducedRule = new Rule(curRule);
            reducedRule.getConstraint().remove(cons);
            if (isValidRule(reducedRule, config, true, growthRate)) {
                QualityValue qualityValue = computeRuleQuality(reducedRule, config.getUPList(), config);
                reducedRule.setQuality(qualityValue);
                ArrayList<AtomicConstraint> laterConstraints = new ArrayList<>();
                for (AtomicConstraint c1 : remainingConstraints.subList(i + 1, remainingConstraints.size())) {
                    laterConstraints.add(c1);
                }
                Rule reducedBest = elimConstraints(reducedRule, laterConstraints, config, growthRate);
                QualityValue nextQuality = computeRuleQuality(reducedBest, config.getUPList(), config);
                if (nextQuality.compareTo(curQuality) > 0) {
                    maxRule = reducedBest;
                    curQuality = nextQuality;
                }
            }
        }
        return maxRule;
    }

    /**
     * Up to removeConditionThreshold conditions, the exhaustive search of elimConditionsRecursive
     * is used. Above that, conditions are sorted by AtomicConditionComparator and removed greedily
     * one at a time, each removal building on the last accepted rule. Example: a threshold of 5
     * with 8 conditions takes the greedy branch. The sort reorders the caller's list.
     */
    public static Rule elimConditions(Rule curRule, ArrayList<Pair<AttributePathType, AtomicCondition>> cond, Config config, int removeConditionThreshold, double growthRate) {
        if (cond.size() <= removeConditionThreshold) {
            return elimConditionsRecursive(curRule, cond, config, growthRate);
        } else {
            Collections.sort(cond, new AtomicConditionComparator());
            Rule maxRule = curRule;
            //greedily remove each condition in sorted order, keeping the removal while the rule stays valid
            for (int i = 0; i < cond.size(); i++) {
                Rule reducedRule = new Rule(maxRule);
                Pair<AttributePathType, AtomicCondition> currentCondition = cond.get(i);
                if (currentCondition.getFirst() == AttributePathType.SubAttributePath) {
                    reducedRule.getSubjectCondition().remove(currentCondition.getSecond());
                } else {
                    reducedRule.getResourceCondition().remove(currentCondition.getSecond());
                }
                if (isValidRule(reducedRule, config, true, growthRate)) {
                    maxRule = reducedRule;
                    maxRule.setQuality(computeRuleQuality(reducedRule, config.getUPList(), config));
                }
            }
            return maxRule;
        }
    }

    //recursively remove conditions from a rule and keep the valid rule with the best quality
    public static Rule elimConditionsRecursive(Rule curRule, ArrayList<Pair<AttributePathType, AtomicCondition>> condition, Config config, double growthRate) {
        // Same search as elimConstraints, but over tagged subject and resource conditions. A
        // result replaces the best on equal quality too, so among ties the later, more reduced
        // rule wins. curRule's quality must already be set.
        Rule maxRule = curRule;
        QualityValue curQuality = curRule.getQuality();

        ArrayList<Pair<AttributePathType, AtomicCondition>> allRemove = new ArrayList<>(condition);
        Pair<AttributePathType, AtomicCondition> currentCondition;
        Rule reducedRule;
        //drop the conditions whose removal makes the rule invalid
        for (int i = 0; i < allRemove.size(); i++) {
            currentCondition = allRemove.get(i);
            reducedRule = new Rule(curRule);
            if (currentCondition.getFirst() == AttributePathType.SubAttributePath) {
                reducedRule.getSubjectCondition().remove(currentCondition.getSecond());
            } else {
                reducedRule.getResourceCondition().remove(currentCondition.getSecond());
            }

            if (!isValidRule(reducedRule, config, true, growthRate)) {
                QualityValue qualityValue = computeRuleQuality(reducedRule, config.getUPList(), config);
                reducedRule.setQuality(qualityValue);
                allRemove.remove(i);
                i -= 1;
            }
        }

        //try removing each remaining condition and recurse on the rest
        for (int i = 0; i < allRemove.size(); i++) {
            currentCondition = allRemove.get(i);
            reducedRule = new Rule(curRule);
            if (currentCondition.getFirst() == AttributePathType.SubAttributePath) {
                reducedRule.getSubjectCondition().remove(currentCondition.getSecond());
            } else {
                reducedRule.getResourceCondition().remove(currentCondition.getSecond());
            }

            if (isValidRule(reducedRule, config, true, growthRate)) {
                QualityValue qualityValue = computeRuleQuality(reducedRule, config.getUPList(), config);
                reducedRule.setQuality(qualityValue);
                ArrayList<Pair<AttributePathType, AtomicCondition>> laterConditions = new ArrayList<>();
                for (Pair<AttributePathType, AtomicCondition> c1 : allRemove.subList(i + 1, allRemove.size())) {
                    laterConditions.add(c1);
                }
                Rule reducedBest = elimConditionsRecursive(reducedRule, laterConditions, config, growthRate);
                QualityValue nextQuality = computeRuleQuality(reducedBest, config.getUPList(), config);
                if (nextQuality.compareTo(curQuality) >= 0) {
                    maxRule = reducedBest;
                    curQuality = nextQuality;
                }
            }
        }

        return maxRule;
    }

    /**
     * Concatenates the stored covered tuples of all rules; a tuple covered by two rules appears
     * twice.
     */
    public static ArrayList<Triple<String, String, String>> computePolicyCoveredUP(LinkedList<Rule> allrules) {
        ArrayList<Triple<String, String, String>> res = new ArrayList<>();
        for (Rule rule : allrules) {
            res.addAll(rule.getCoveredUP());
        }
        return res;
    }

    /**
     * Recomputes each rule's coverage instead of using the stored lists, and the set keeps each
     * tuple once. computeCoveredUP also sorts each rule's lists as a side effect.
     */
    public static Set<Triple<String, String, String>> computePolicyCoveredUPNoise(LinkedList<Rule> allrules, Config config) {
        Set<Triple<String, String, String>> res = new HashSet<>();
        for (Rule rule : allrules) {
            res.addAll(computeCoveredUP(rule, config));
        }
        return res;
    }


    /**
     * Tries to drop each action of maxRule while the other rules together with what maxRule still
     * grants keep covering the whole UP list. Removed actions are counted in stats[5]. The first
     * element of the result says whether anything was removed. The second says whether no action
     * is left, in which case simplifyRules deletes the rule.
     */
    public static Pair<Boolean, Boolean> elimOverlapOpsUPCovered(Rule maxRule, LinkedList<Rule> allRules, Config config, int[] stats) {
        boolean isReduced = false;
        LinkedList<Rule> preRules = new LinkedList<>(allRules);
        preRules.remove(maxRule);
        Rule lastRule = new Rule(maxRule);
        preRules.add(lastRule);

        // Iterating maxRule's own actions lets iter.remove take actions from the rule itself.
        // lastRule accumulates accepted removals, so each action is tested with the earlier
        // removals already in place.
        Iterator<String> iter = maxRule.getActions().iterator();
        Set<Triple<String, String, String>> otherCoveredUP = new HashSet<>();
        // The other rules' stored coverage is gathered once before the loop; only maxRule changes
        // inside this method.
        for (Rule ruleA : allRules) {
            if (ruleA == maxRule) {
                continue;
            }
            otherCoveredUP.addAll(ruleA.getCoveredUP());
        }
        while (iter.hasNext()) {
            String action = iter.next();
            lastRule.getActions().remove(action);

            ArrayList<Triple<String, String, String>> curCoveredUP = computeCoveredUP(lastRule, config);
            lastRule.setCoveredUP(curCoveredUP);

            //the action can go if all UP are still covered without it
            Set<Triple<String, String, String>> totalUP = new HashSet<>(otherCoveredUP);
            totalUP.addAll(curCoveredUP);
            // An action is dropped only if the other rules, plus this rule without it, still cover
            // every tuple of the UP list.
            if (totalUP.containsAll(config.getUPList())) {
                iter.remove();
                stats[5] += 1;
                maxRule.setCoveredUP(computeCoveredUP(maxRule, config));
                isReduced = true;
            } else {
                //restore the action
                lastRule.getActions().add(action);
                lastRule.setCoveredUP(computeCoveredUP(lastRule, config));
            }
        }

        if (maxRule.getActions().isEmpty()) {
            return new Pair<>(true, true);
        }

        return new Pair<>(isReduced, false);
    }

    //remove the actions of maxRule that are also granted by a rule on the same or a parent class with more general conditions
    public static Pair<Boolean, Boolean> elimOverlapOps(Rule maxRule, LinkedList<Rule> allRules, Config config, int[] stats, ArrayList<Rule> needRemoveRules) {
        // Removes from maxRule the actions that another rule also grants when that rule is at
        // least as broad. Its subject and resource classes must be maxRule's classes or their
        // ancestors. It must need no constraint maxRule lacks, and its condition on each path must
        // include maxRule's constants. Returns (changed, no actions left).
        boolean isReduced = false;
        for (Rule ruleA : allRules) {
            if (maxRule == ruleA || needRemoveRules.contains(ruleA)) {
                continue;
            }

            ArrayList<String> subjectClasses = new ArrayList<>();
            String subjectClass = maxRule.getSubjectType().getClassName();
            //Add the subject first
            subjectClasses.add(subjectClass);
            // subjectClasses holds the subject class and all its ancestors; ruleA qualifies only if
            // its subject class is one of them.
            while (config.getClassModel().get(subjectClass).getParentClass() != null) {
                Class1 parentClass = config.getClassModel().get(subjectClass).getParentClass();
                String b = parentClass.getClassName();
                subjectClasses.add(b);
                subjectClass = b;
            }

            if (!subjectClasses.contains(ruleA.getSubjectType().getClassName())) {
                continue;
            }

            ArrayList<String> resourceClasses = new ArrayList<>();
            String resourceClass = maxRule.getResourceType().getClassName();
            //Add the resource first
            resourceClasses.add(resourceClass);
            while (config.getClassModel().get(resourceClass).getParentClass() != null) {
                Class1 parentClass = config.getClassModel().get(resourceClass).getParentClass();
                String b = parentClass.getClassName();
                resourceClasses.add(b);
                resourceClass = b;
            }
            if (!resourceClasses.contains(ruleA.getResourceType().getClassName())) {
                continue;
            }

            // ruleA must not demand any constraint that maxRule lacks.
            if (!(maxRule.getConstraint().containsAll(ruleA.getConstraint()))) {
                continue;
            }

            if (!maxRule.getSubAttributes().containsAll(ruleA.getSubAttributes()) || !maxRule.getResAttributes().containsAll(ruleA.getResAttributes())) {
                continue;
            }

            ArrayList<AtomicCondition> subjectConditions = maxRule.getSubjectCondition();
            boolean included = true;
            // Both rules must have the same number of subject conditions, and a failed inclusion
            // of constants sets included false and ends the check.
            if (subjectConditions.size() != ruleA.getSubjectCondition().size()) {
                continue;
            }
            //every subject condition of ruleA must include the matching conditions of maxRule
            for (AtomicCondition attA : ruleA.getSubjectCondition()) {
                boolean same = false;
                ArrayList<String> attributePath = attA.getPath();
                for (AtomicCondition att : subjectConditions) {
                    if (!att.getPath().equals(attributePath)) {
                        continue;
                    }
                    if (!(attA.getConstant().containsAll(att.getConstant()))) {
                        included = false;
                        break;
                    }
                    same = true;
                }
                if (!included || !same) {
                    break;
                }
            }

            ArrayList<AtomicCondition> resourceConditions = maxRule.getResourceCondition();
            // The resource side is checked only when the condition counts match; otherwise this
            // ruleA removes nothing.
            if (included && resourceConditions.size() == ruleA.getResourceCondition().size()) {
                //every resource condition of ruleA must include the matching conditions of maxRule
                for (AtomicCondition attA : ruleA.getResourceCondition()) {
                    boolean same = false;
                    ArrayList<String> attributePath = attA.getPath();
                    for (AtomicCondition att : resourceConditions) {
                        if (!att.getPath().equals(attributePath)) {
                            continue;
                        }
                        if (!attA.getConstant().containsAll(att.getConstant())) {
                            included = false;
                            break;
                        }
                        same = true;
                    }
                    if (!included || !same) {
                        break;
                    }
                }

                if (!included) {
                    continue;
                }

                //remove the actions granted by both rules from maxRule
                Set<String> sharedActions = new HashSet<>();
                for (String action : maxRule.getActions()) {
                    if (ruleA.getActions().contains(action)) {
                        sharedActions.add(action);
                        stats[5] += 1;
                    }
                }
                maxRule.getActions().removeAll(sharedActions);
                ArrayList<Triple<String, String, String>> curCoveredUP = computeCoveredUP(maxRule, config);
                maxRule.setCoveredUP(curCoveredUP);
                if (!sharedActions.isEmpty()) {
                    isReduced = true;
                }
                if (maxRule.getActions().isEmpty()) {
                    return new Pair<>(true, true);
                }
            }
        }
        return new Pair<>(isReduced, false);
    }

    /**
     * Writes each rule, its WSC and its quality scored against the full UP list, then the policy's
     * total WSC. Quality uses the stored coverage when present. An IOException is printed and the
     * rest of the output is skipped.
     */
    public static void printPolicy(LinkedList<Rule> rules, Config config, BufferedWriter writer) {
        try {
            int policyWSC = 0;
            for (Rule rule : rules) {
                writer.write(rule + "\n");
                policyWSC += rule.getWSC();
                writer.write("Rule WSC: " + rule.getWSC() + "\n");
                QualityValue qualityValue = computeRuleQuality(rule, config.getUPList(), config);
                writer.write("Rule Quality: <" + qualityValue.firstComponent + ", " + qualityValue.secondComponent + ", "
                        + qualityValue.thirdComponent + ">\n");
                writer.write("------------------------\n");
            }
            writer.write("Policy WSC: " + policyWSC + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static int computePolicyWSC(LinkedList<Rule> rules) {
        int policyWSC = 0;
        for (Rule rule : rules) {
            policyWSC += rule.getWSC();
        }
        return policyWSC;
    }

    public static Pair<LinkedList<Rule>, int[]> mineReBACPolicy(Config config,
                                                               boolean isDebug,
                                                               int subConstraintExtraDistance,
                                                               int resConstraintExtraDistance,
                                                               int totalConstraintLengthPathLimit,
                                                               int subConditionPathLimit,
                                                               int resConditionPathLimit,
                                                               int numConstraintLimit,
                                                               boolean isOneConditionPerPathRestricted,
                                                               int removeConditionThreshold,
                                                               int limitConstraintSizeAll,
                                                               int limitConstraintSizeHalf,
                                                               double overassignmentThreshold,
                                                               double growthRate,
                                                               boolean batchOptimization,
                                                               int batchSize) {
        // Slot use: 0 calls to mergeRules and finished passes, 1 merges, 2 successful
        // generalizations, 3 eliminated conditions, 4 eliminated constraints, 5 eliminated
        // actions, 6 merges onto parent classes, 7 removed redundant rules.
        int[] stats = new int[8];
        LinkedList<Rule> rules = new LinkedList<>();
        // In batch mode the UP list is cut into consecutive chunks of batchSize tuples. Each chunk
        // is mined with its own remaining list and rule list and merged on its own; the chunks'
        // rules are then concatenated and merged together.
        if (batchOptimization) {
            //split the UP list into batches of batchSize tuples
            ArrayList<ArrayList<Triple<String, String, String>>> batches = new ArrayList<>();
            ArrayList<Triple<String, String, String>> currentBatch = null;
            for (Triple<String, String, String> triple : config.getUPList()) {
                if (currentBatch == null || currentBatch.size() == batchSize) {
                    currentBatch = new ArrayList<>();
                    batches.add(currentBatch);
                }
                currentBatch.add(triple);
            }
            ArrayList<LinkedList<Rule>> batchRules = new ArrayList<>();
            for (ArrayList<Triple<String, String, String>> batch : batches) {
                LinkedList<Rule> batchRuleList = new LinkedList<>();
                batchRules.add(batchRuleList);
                int generalizedCount = 0;
                int candidateCount = 0;
                ArrayList<Triple<String, String, String>> remainingUP = new ArrayList<>(batch);
                while (!remainingUP.isEmpty()) {
                    // The remaining tuples are re-sorted every round, because removing covered
                    // tuples can change which tuple UPComparator ranks first.
                    Collections.sort(remainingUP, new UPComparator(config));
                    Triple<String, String, String> triple = remainingUP.get(0);
                    if (isDebug) {
                        int resCount = 0;
                        for (Pair<String, String> pair : config.getUPListMapOnRes()
                                .get(config.getObjectModel().get(triple.getSecond()).getClass1())
                                .get(triple.getSecond())) {
                            if (pair.getSecond().equals(triple.getThird())) {
                                resCount++;
                            }
                        }
                        int subCount = config.getUPListMapOnSub()
                                .get(config.getObjectModel().get(triple.getFirst()).getClass1())
                                .get(triple.getFirst()).size();
                        System.out.println("Chosen Tuple Quality: <" + resCount + ", " + subCount + ">");
                    }
                    // Candidate constraints are those the chosen subject and resource actually
                    // satisfy under the configured distance and length limits.
                    ArrayList<AtomicConstraint> constraints = candidateConstraint(config.getObjectModel().get(triple.getFirst()),
                            config.getObjectModel().get(triple.getSecond()), config, subConstraintExtraDistance,
                            resConstraintExtraDistance, totalConstraintLengthPathLimit);
                    Pair<String, String> resourceAndAction = new Pair<>(triple.getSecond(), triple.getThird());
                    ArrayList<String> subjectIds = new ArrayList<>();
                    // Collects the subjects of the same class that also hold the chosen (resource,
                    // action) pair and whose candidate constraints for this resource are the same
                    // set. The chosen subject qualifies by the same test.
                    Map<String, Set<Pair<String, String>>> subjectMap = config.getUPListMapOnSub()
                            .get(config.getObjectModel().get(triple.getFirst()).getClass1());
                    for (String subjectId : subjectMap.keySet()) {
                        if (subjectMap.get(subjectId).contains(resourceAndAction)) {
                            ArrayList<AtomicConstraint> subjectConstraints = candidateConstraint(config.getObjectModel().get(subjectId),
                                    config.getObjectModel().get(triple.getSecond()), config, subConstraintExtraDistance,
                                    resConstraintExtraDistance, totalConstraintLengthPathLimit);
                            if (constraints.containsAll(subjectConstraints) && subjectConstraints.containsAll(constraints)) {
                                subjectIds.add(subjectId);
                            }
                        }
                    }
                    ArrayList<String> resourceIds = new ArrayList<>();
                    resourceIds.add(triple.getSecond());
                    Set<String> actions = new HashSet<>();
                    actions.add(triple.getThird());
                    candidateCount++;
                    // The arguments are positional: numConstraintLimit becomes maxLevel,
                    // isOneConditionPerPathRestricted becomes isRemoveOnlyOne,
                    // limitConstraintSizeAll becomes bestRulesNumber, limitConstraintSizeHalf
                    // becomes upperLimit, and removeConditionThreshold becomes lowerLimit.
                    if (addCandidateRule(subjectIds, resourceIds, actions, constraints, remainingUP, batchRuleList, config,
                            subConditionPathLimit, resConditionPathLimit, numConstraintLimit, isOneConditionPerPathRestricted,
                            limitConstraintSizeAll, limitConstraintSizeHalf, removeConditionThreshold, growthRate)) {
                        generalizedCount++;
                        stats[2]++;
                    }
                    if (isDebug) {
                        System.out.println("========== Line 8 ==========");
                        System.out.println("Candidate rules");
                        for (Rule rule : batchRuleList) {
                            System.out.println(rule);
                        }
                    }
                    Set<String> subjectActions = new HashSet<>();
                    for (Pair<String, String> pair : config.getUPListMapOnSub()
                            .get(config.getObjectModel().get(triple.getFirst()).getClass1())
                            .get(triple.getFirst())) {
                        if (pair.getFirst().equals(triple.getSecond())) {
                            subjectActions.add(pair.getSecond());
                        }
                    }
                    ArrayList<String> singleSubject = new ArrayList<>();
                    singleSubject.add(triple.getFirst());
                    // A second rule is tried for the chosen subject alone with all its actions on
                    // this resource, unless that is exactly the rule just tried.
                    if (!singleSubject.equals(subjectIds) || !actions.equals(subjectActions)) {
                        boolean added = addCandidateRule(singleSubject, resourceIds, subjectActions, constraints, remainingUP,
                                batchRuleList, config, subConditionPathLimit, resConditionPathLimit, numConstraintLimit,
                                isOneConditionPerPathRestricted, limitConstraintSizeAll, limitConstraintSizeHalf,
                                removeConditionThreshold, growthRate);
                        candidateCount++;
                        if (added) {
                            generalizedCount++;
                            stats[2]++;
                        }
                    }
                    if (isDebug) {
                        System.out.println("========== Line 10 ==========");
                        System.out.println("Candidate rules");
                        for (Rule rule : batchRuleList) {
                            System.out.println(rule);
                        }
                    }
                }
                stats[0]++;
                mergeRules(batchRuleList, config, stats, growthRate);
            }
            // Batch rule lists are appended in batch order before the final cross-batch merge.
            Iterator<LinkedList<Rule>> iterator = batchRules.iterator();
            while (iterator.hasNext()) {
                for (Rule rule : iterator.next()) {
                    rules.add(rule);
                }
            }
            mergeRules(rules, config, stats, growthRate);
        } else {
            ArrayList<Triple<String, String, String>> remainingUP = new ArrayList<>(config.getUPList());
            while (!remainingUP.isEmpty()) {
                Collections.sort(remainingUP, new UPComparator(config));
                Triple<String, String, String> triple = remainingUP.get(0);
                if (isDebug) {
                    int resCount = 0;
                    for (Pair<String, String> pair : config.getUPListMapOnRes()
                            .get(config.getObjectModel().get(triple.getSecond()).getClass1())
                            .get(triple.getSecond())) {
                        if (pair.getSecond().equals(triple.getThird())) {
                            resCount++;
                        }
                    }
                    int subCount = config.getUPListMapOnSub()
                            .get(config.getObjectModel().get(triple.getFirst()).getClass1())
                            .get(triple.getFirst()).size();
                    System.out.println("Chosen Tuple Quality: <" + resCount + ", " + subCount + ">");
                }
                ArrayList<AtomicConstraint> constraints = candidateConstraint(config.getObjectModel().get(triple.getFirst()),
                        config.getObjectModel().get(triple.getSecond()), config, subConstraintExtraDistance,
                        resConstraintExtraDistance, totalConstraintLengthPathLimit);
                Pair<String, String> resourceAndAction = new Pair<>(triple.getSecond(), triple.getThird());
                ArrayList<String> subjectIds = new ArrayList<>();
                Map<String, Set<Pair<String, String>>> subjectMap = config.getUPListMapOnSub()
                        .get(config.getObjectModel().get(triple.getFirst()).getClass1());
                for (String subjectId : subjectMap.keySet()) {
                    if (subjectMap.get(subjectId).contains(resourceAndAction)) {
                        ArrayList<AtomicConstraint> subjectConstraints = candidateConstraint(config.getObjectModel().get(subjectId),
                                config.getObjectModel().get(triple.getSecond()), config, subConstraintExtraDistance,
                                resConstraintExtraDistance, totalConstraintLengthPathLimit);
                        if (constraints.containsAll(subjectConstraints) && subjectConstraints.containsAll(constraints)) {
                            subjectIds.add(subjectId);
                        }
                    }
                }
                ArrayList<String> resourceIds = new ArrayList<>();
                resourceIds.add(triple.getSecond());
                Set<String> actions = new HashSet<>();
                actions.add(triple.getThird());
                // Same call as in batch mode, with the same mapping of settings to
                // addCandidateRule's parameters.
                if (addCandidateRule(subjectIds, resourceIds, actions, constraints, remainingUP, rules, config,
                        subConditionPathLimit, resConditionPathLimit, numConstraintLimit, isOneConditionPerPathRestricted,
                        limitConstraintSizeAll, limitConstraintSizeHalf, removeConditionThreshold, growthRate)) {
                    stats[2]++;
                }
                if (isDebug) {
                    System.out.println("========== Line 8 ==========");
                    System.out.println("Candidate rules");
                    for (Rule rule : rules) {
                        System.out.println(rule);
                    }
                }
                Set<String> subjectActions = new HashSet<>();
                for (Pair<String, String> pair : config.getUPListMapOnSub()
                        .get(config.getObjectModel().get(triple.getFirst()).getClass1())
                        .get(triple.getFirst())) {
                    if (pair.getFirst().equals(triple.getSecond())) {
                        subjectActions.add(pair.getSecond());
                    }
                }
                ArrayList<String> singleSubject = new ArrayList<>();
                singleSubject.add(triple.getFirst());
                // The && short-circuits, so the second candidate is built only when it differs
                // from the first.
                if ((!singleSubject.equals(subjectIds) || !actions.equals(subjectActions))
                        && addCandidateRule(singleSubject, resourceIds, subjectActions, constraints, remainingUP, rules,
                        config, subConditionPathLimit, resConditionPathLimit, numConstraintLimit,
                        isOneConditionPerPathRestricted, limitConstraintSizeAll, limitConstraintSizeHalf,
                        removeConditionThreshold, growthRate)) {
                    stats[2]++;
                }
                if (isDebug) {
                    System.out.println("========== Line 10 ==========");
                    System.out.println("Candidate rules");
                    for (Rule rule : rules) {
                        System.out.println(rule);
                    }
                }
            }
            stats[0]++;
            mergeRules(rules, config, stats, growthRate);
        }
        // simplifyRules always runs first; the loop repeats only while both simplification and
        // merging report a change.
        while (simplifyRules(rules, config, false, removeConditionThreshold, stats, growthRate) && mergeRules(rules, config, stats, growthRate)) {}
        LinkedList<Rule> finalRules = new LinkedList<>();
        ArrayList<Triple<String, String, String>> uncoveredUP = new ArrayList<>(config.getUPList());
        // Rules differing only in subject or resource class are lifted to parent classes, after
        // which simplification and merging run again.
        int mergedNum = mergeSameRules(rules, config, growthRate);
        stats[6] += mergedNum;
        while (simplifyRules(rules, config, false, removeConditionThreshold, stats, growthRate) && mergeRules(rules, config, stats, growthRate)) {}
        stats[7] = removeRedundantRules(rules, config);
        LinkedList<Rule> overassignmentRules = new LinkedList<>();
        //greedily select the best rules until all UP are covered
        while (!uncoveredUP.isEmpty()) {
            // Greedy cover: each round rescores every rule against the tuples still uncovered,
            // takes the best by RuleQualityComparator and removes the tuples it covers. The rules
            // must together cover the whole UP list, or the list empties and rules.get(0) throws.
            for (Rule rule : rules) {
                rule.setQuality(computeRuleQuality(rule, uncoveredUP, config));
            }
            Collections.sort(rules, new RuleQualityComparator());
            Rule bestRule = rules.get(0);
            finalRules.add(bestRule);
            if (config.getOverassignmentDetection()
                    && computeRuleQuality(bestRule, config.getUPList(), config).firstComponent < overassignmentThreshold) {
                overassignmentRules.add(bestRule);
            }
            rules.remove(bestRule);
            uncoveredUP.removeAll(bestRule.getCoveredUP());
        }
        if (config.getUnderassignmentDetection()) {
            // Tuples the final rules grant beyond the UP list are recorded, recomputed from the
            // current object model.
            HashSet<Triple<String, String, String>> detectedUP = new HashSet<>(computePolicyCoveredUPNoise(finalRules, config));
            detectedUP.removeAll(config.getUPList());
            config.setDetectedUnderAssignment(detectedUP);
        }
        HashSet<Triple<String, String, String>> additionalUP = new HashSet<>(computePolicyCoveredUPNoise(finalRules, config));
        additionalUP.removeAll(config.getUPList());
        config.setAdditionalTuplesFromMinedPolicies(additionalUP);
        return new Pair<>(finalRules, stats);
    }

    //true if the rules cover exactly the UP list
    public static boolean sanityCheck(LinkedList<Rule> rules, Config config) {
        // Recomputes and stores every rule's coverage, then requires the union to equal the UP
        // list as a set, with nothing missing and nothing extra.
        Set<Triple<String, String, String>> coveredUP = new HashSet<>();
        for (Rule rule : rules) {
            rule.setCoveredUP(computeCoveredUP(rule, config));
            coveredUP.addAll(rule.getCoveredUP());
        }
        return coveredUP.containsAll(config.getUPList()) && config.getUPList().containsAll(coveredUP);
    }

    //Jaccard similarity; two empty sets are fully similar
    public static <T> double setSimilarity(Set<T> set1, Set<T> set2) {
        // Example: {a, b} and {b, c} share one of three elements, giving 1/3.
        Set<T> intersection = new HashSet<>(set1);
        intersection.retainAll(set2);
        Set<T> union = new HashSet<>(set1);
        union.addAll(set2);
        if (union.isEmpty()) {
            return 1.0;
        }
        return (double) intersection.size() / union.size();
    }

    public static double semanticRuleSimilarity(Rule rule1, Rule rule2) {
        // Jaccard similarity of the two rules' stored covered tuples, so both must have their
        // coverage set.
        return setSimilarity(new HashSet<>(rule1.getCoveredUP()), new HashSet<>(rule2.getCoveredUP()));
    }

    public static double syntacticRuleSimilarity(Rule rule1, Rule rule2, Config config) {
        // Averages six parts, each in [0, 1]: equal subject class, equal resource class, subject
        // condition similarity, resource condition similarity, and the Jaccard similarities of the
        // constraint sets and of the action sets. config is not read.
        double subjectTypeSimilarity = 0.0;
        double resourceTypeSimilarity = 0.0;
        if (rule1.getSubjectType().getClassName().equals(rule2.getSubjectType().getClassName())) {
            subjectTypeSimilarity = 1.0;
        }
        if (rule1.getResourceType().getClassName().equals(rule2.getResourceType().getClassName())) {
            resourceTypeSimilarity = 1.0;
        }
        double subjectConditionSum = 0.0;
        double resourceConditionSum = 0.0;
        Set<ArrayList<String>> subjectPaths = new HashSet<>();
        Set<ArrayList<String>> resourcePaths = new HashSet<>();
        for (AtomicCondition condition : rule1.getSubjectCondition()) {
            subjectPaths.add(condition.getPath());
        }
        for (AtomicCondition condition : rule2.getSubjectCondition()) {
            subjectPaths.add(condition.getPath());
        }
        for (AtomicCondition condition : rule1.getResourceCondition()) {
            resourcePaths.add(condition.getPath());
        }
        for (AtomicCondition condition : rule2.getResourceCondition()) {
            resourcePaths.add(condition.getPath());
        }
        int subjectPathCount = subjectPaths.size();
        // For each distinct path, a condition present in both rules adds (1 + Jaccard of the
        // constants) / 2, and a path in only one rule adds nothing; the sum is divided by the
        // number of distinct paths, and no paths gives 1. Example: one shared path with {d1} and
        // {d1, d2} gives (1 + 0.5) / 2 = 0.75.
        for (ArrayList<String> path : subjectPaths) {
            for (AtomicCondition condition : rule1.getSubjectCondition()) {
                if (condition.getPath().equals(path)) {
                    for (AtomicCondition condition1 : rule2.getSubjectCondition()) {
                        if (condition1.getPath().equals(path)) {
                            subjectConditionSum += (1.0 + setSimilarity(condition.getConstant(), condition1.getConstant())) / 2.0;
                            break;
                        }
                    }
                }
            }
        }
        double subjectConditionSimilarity;
        if (subjectPathCount > 0) {
            subjectConditionSimilarity = subjectConditionSum / subjectPathCount;
        } else {
            subjectConditionSimilarity = 1.0;
        }
        int resourcePathCount = resourcePaths.size();
        for (ArrayList<String> path : resourcePaths) {
            for (AtomicCondition condition : rule1.getResourceCondition()) {
                if (condition.getPath().equals(path)) {
                    for (AtomicCondition condition1 : rule2.getResourceCondition()) {
                        if (condition1.getPath().equals(path)) {
                            resourceConditionSum += (1.0 + setSimilarity(condition.getConstant(), condition1.getConstant())) / 2.0;
                            break;
                        }
                    }
                }
            }
        }
        double resourceConditionSimilarity;
        if (resourcePathCount > 0) {
            resourceConditionSimilarity = resourceConditionSum / resourcePathCount;
        } else {
            resourceConditionSimilarity = 1.0;
        }
        return (subjectTypeSimilarity + resourceTypeSimilarity + subjectConditionSimilarity + resourceConditionSimilarity
                + setSimilarity(new HashSet<>(rule1.getConstraint()), new HashSet<>(rule2.getConstraint()))
                + setSimilarity(rule1.getActions(), rule2.getActions())) / 6.0;
    }

    /**
     * Mean, over rules1, of each rule's best syntactic similarity to any rule of rules2. An empty
     * rules1 divides 0.0 by 0 and yields NaN.
     */
    public static double policySyntacticSimilarity(List<Rule> rules1, List<Rule> rules2, Config config) {
        double sum = 0.0;
        for (Rule rule : rules1) {
            double best = 0.0;
            for (Rule rule1 : rules2) {
                double similarity = syntacticRuleSimilarity(rule, rule1, config);
                if (Double.compare(similarity, best) > 0) {
                    best = similarity;
                }
            }
            sum += best;
        }
        return sum / rules1.size();
    }

    /**
     * Same averaging as policySyntacticSimilarity, using covered-tuple similarity; an empty rules1
     * also yields NaN.
     */
    public static double policySemanticSimilarity(List<Rule> rules1, List<Rule> rules2) {
        double sum = 0.0;
        for (Rule rule : rules1) {
            double best = 0.0;
            for (Rule rule1 : rules2) {
                double similarity = semanticRuleSimilarity(rule, rule1);
                if (Double.compare(similarity, best) > 0) {
                    best = similarity;
                }
            }
            sum += best;
        }
        return sum / rules1.size();
    }

    //maps each rule of rules2 to the rules of rules1 that are syntactically closest to it
    public static Map<Rule, Set<Pair<Rule, Double>>> checkPolicySyntacticSimilarity(List<Rule> rules1, List<Rule> rules2,
                                                                                   Config config) {
        // Each rule of rules1 is filed under its best match in rules2; on ties the first best
        // match is kept. Since best starts at −1, any similarity wins, but an empty rules2 files
        // everything under a null key.
        Map<Rule, Set<Pair<Rule, Double>>> res = new HashMap<>();
        for (Rule rule : rules1) {
            Rule bestRule = null;
            double best = -1.0;
            for (Rule rule1 : rules2) {
                double similarity = syntacticRuleSimilarity(rule, rule1, config);
                if (Double.compare(similarity, best) > 0) {
                    bestRule = rule1;
                    best = similarity;
                }
            }
            if (!res.containsKey(bestRule)) {
                Set<Pair<Rule, Double>> set = new HashSet<>();
                set.add(new Pair<>(rule, best));
                res.put(bestRule, set);
            } else {
                Set<Pair<Rule, Double>> set = new HashSet<>(res.get(bestRule));
                set.add(new Pair<>(rule, best));
                res.put(bestRule, set);
            }
        }
        // Rules of rules2 that no rule chose are added with a null value, which runOneExperiment
        // prints as a blank entry.
        for (Rule rule : rules2) {
            if (!res.keySet().contains(rule)) {
                res.put(rule, null);
            }
        }
        return res;
    }

    //maps each rule of rules2 to the rules of rules1 that are semantically closest to it
    public static Map<Rule, Set<Pair<Rule, Double>>> checkPolicySemanticSimilarity(List<Rule> rules1, List<Rule> rules2,
                                                                                  Config config) {
        Map<Rule, Set<Pair<Rule, Double>>> res = new HashMap<>();
        for (Rule rule : rules1) {
            Rule bestRule = null;
            double best = -1.0;
            for (Rule rule1 : rules2) {
                double similarity = semanticRuleSimilarity(rule, rule1);
                if (Double.compare(similarity, best) > 0) {
                    bestRule = rule1;
                    best = similarity;
                }
            }
            if (!res.containsKey(bestRule)) {
                Set<Pair<Rule, Double>> set = new HashSet<>();
                set.add(new Pair<>(rule, best));
                res.put(bestRule, set);
            } else {
                Set<Pair<Rule, Double>> set = new HashSet<>(res.get(bestRule));
                set.add(new Pair<>(rule, best));
                res.put(bestRule, set);
            }
        }
        for (Rule rule : rules2) {
            if (!res.keySet().contains(rule)) {
                res.put(rule, null);
            }
        }
        return res;
    }

    public static void readConfiguration(String configPath, Config config) {
        // Loads every setting from the properties file into config. A missing key makes
        // getProperty return null and the parse fail, and an I/O failure is thrown as an
        // UncheckedIOException.
        try (FileInputStream input = new FileInputStream(configPath)) {
            Properties properties = new Properties();
            properties.load(input);
            config.setSubConstraintExtraDistance(Integer.parseInt(properties.getProperty("subConstraintExtraDistance")));
            config.setResConstraintExtraDistance(Integer.parseInt(properties.getProperty("resConstraintExtraDistance")));
            config.setTotalConstraintLengthPathLimit(Integer.parseInt(properties.getProperty("totalConstraintLengthPathLimit")));
            config.setSubConditionPathLimit(Integer.parseInt(properties.getProperty("subConditionPathLimit")));
            config.setResConditionPathLimit(Integer.parseInt(properties.getProperty("resConditionPathLimit")));
            config.setNumConstraintLimit(Integer.parseInt(properties.getProperty("numConstraintLimit")));
            config.setRemoveConditionThreshold(Integer.parseInt(properties.getProperty("removeConditionThreshold")));
            config.setLimitConstraintSizeAll(Integer.parseInt(properties.getProperty("limitConstraintSizeAll")));
            config.setLimitConstraintSizeHalf(Integer.parseInt(properties.getProperty("limitConstraintSizeHalf")));
            config.setNumPoliciesPerSize(Integer.parseInt(properties.getProperty("numPoliciesPerSize")));
            config.setIsOneConditionPerPathRestricted(properties.getProperty("isOneConditionPerPathRestricted")
                    .equals("true"));
            config.setCompareCoveredUPNum(properties.getProperty("compareCoveredUPNum").equals("true"));
            config.setCompareOriginalInputRule(properties.getProperty("compareOriginalInputRule").equals("true"));
            //list values are written as [a,b,c]
            String sizesProperty = properties.getProperty("sizes");
            // List values are written in brackets: the first and last characters are cut and the
            // rest split on commas, so "[10,20]" gives {10, 20}. Entries are not trimmed, and
            // Integer.parseInt rejects surrounding spaces.
            String[] sizes = sizesProperty.substring(1, sizesProperty.length() - 1).split(",");
            int[] policySizes = new int[sizes.length];
            for (int i = 0; i < sizes.length; i++) {
                policySizes[i] = Integer.parseInt(sizes[i]);
            }
            config.setPolicySize(policySizes);
            config.setPolicyName(properties.getProperty("policyName"));
            config.setAttributeDataPath(properties.getProperty("attributeDataPath"));
            config.setOutputPath(properties.getProperty("outputPath"));
            String alphaProperty = properties.getProperty("alpha");
            String[] alphaValues = alphaProperty.substring(1, alphaProperty.length() - 1).split(",");
            double[] alphas = new double[alphaValues.length];
            for (int i = 0; i < alphaValues.length; i++) {
                alphas[i] = Double.parseDouble(alphaValues[i]);
            }
            config.setAlphas(alphas);
            String completenessProperty = properties.getProperty("logCompletenesses");
            String[] completenessValues = completenessProperty.substring(1, completenessProperty.length() - 1).split(",");
            double[] logCompletenesses = new double[completenessValues.length];
            for (int i = 0; i < logCompletenesses.length; i++) {
                logCompletenesses[i] = Double.parseDouble(completenessValues[i]);
            }
            config.setLogCompletenesses(logCompletenesses);
            config.setLogDataFileInputPath(properties.getProperty("logDataFileInputPath"));
            config.setBatchOptimization(properties.getProperty("batchOptimization").equals("true"));
            config.setBatchSize(Integer.parseInt(properties.getProperty("batchSize")));
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    //add random tuples that are not in the UP list until the over-assignment target is reached
    public static void addOverassignmentNoise(Config config, double noiseRate) {
        // Target count is floor(5 × |UP| × noiseRate / 6); example: 120 tuples at rate 0.3 give
        // 30. Each round rebuilds the subject, resource and action lists from the current UP list,
        // which grows with each added tuple. The loop ends only once that many distinct
        // combinations outside the list have been found.
        int target = (int) (5 * config.getUPList().size() * noiseRate / 6.0);
        while (config.getOverAssignment().size() < target) {
            ArrayList<String> actions = new ArrayList<>();
            ArrayList<String> subjects = new ArrayList<>();
            ArrayList<String> resources = new ArrayList<>();
            for (Triple<String, String, String> triple : config.getUPList()) {
                if (!subjects.contains(triple.getFirst())) {
                    subjects.add(triple.getFirst());
                }
                if (!resources.contains(triple.getSecond())) {
                    resources.add(triple.getSecond());
                }
                if (!actions.contains(triple.getThird())) {
                    actions.add(triple.getThird());
                }
            }
            // Indexes are drawn from DiscreteNormalDistribution over the whole index range,
            // centred on half the list size with the same spread.
            DiscreteNormalDistribution subjectDistribution = new DiscreteNormalDistribution(0, subjects.size() - 1,
                    subjects.size() / 2.0, subjects.size() / 2.0);
            DiscreteNormalDistribution resourceDistribution = new DiscreteNormalDistribution(0, resources.size() - 1,
                    resources.size() / 2.0, resources.size() / 2.0);
            DiscreteNormalDistribution actionDistribution = new DiscreteNormalDistribution(0, actions.size() - 1,
                    actions.size() / 2.0, actions.size() / 2.0);
            String subject = subjects.get(subjectDistribution.getNextDistVal());
            String resource = resources.get(resourceDistribution.getNextDistVal());
            String action = actions.get(actionDistribution.getNextDistVal());
            Triple<String, String, String> triple = new Triple<>(subject, resource, action);
            // Only a tuple not already permitted is added; the UP maps are rebuilt after each
            // addition so later lookups see it.
            if (!config.getUPList().contains(triple)) {
                config.getOverAssignment().add(triple);
                config.getUPList().add(triple);
                Parser.computeUPMaps(config);
            }
        }
    }

    //remove random tuples from the UP list until the under-assignment target is reached
    public static void addUnderassignmentNoise(Config config, double noiseRate) {
        // Target count is floor(|UP| × noiseRate / 6), fixed from the list size before any
        // removal; example: 120 tuples at rate 0.3 give 6. The UP maps are rebuilt after each
        // removal.
        int target = (int) (config.getUPList().size() * noiseRate / 6.0);
        while (config.getUnderAssignment().size() < target && !config.getUPList().isEmpty()) {
            Triple<String, String, String> triple = randomElement(new HashSet<>(config.getUPList()));
            config.getUnderAssignment().add(triple);
            config.getUPList().remove(triple);
            Parser.computeUPMaps(config);
        }
    }

    private static final Random random = new Random();

    /**
     * Returns the element at a random position of the set's iteration order, or null for a null
     * set. An empty set makes nextInt(0) throw IllegalArgumentException.
     */
    public static <T> T randomElement(Set<T> set) {
        if (set == null) {
            return null;
        }
        int size = set.size();
        int index = random.nextInt(size);
        int i = 0;
        T element = null;
        for (T item : set) {
            if (i == index) {
                element = item;
                break;
            }
            i++;
        }
        return element;
    }

    /**
     * Writes the numeric and Boolean settings as key=value lines; I/O errors are printed and the
     * rest is skipped.
     */
    public static void printConfig(Config config, BufferedWriter writer) {
        try {
            writer.write("subConstraintExtraDistance=" + config.getSubConstraintExtraDistance() + "\n");
            writer.write("resConstraintExtraDistance=" + config.getResConstraintExtraDistance() + "\n");
            writer.write("totalConstraintLengthPathLimit=" + config.getTotalConstraintLengthPathLimit() + "\n");
            writer.write("subConditionPathLimit=" + config.getSubConditionPathLimit() + "\n");
            writer.write("resConditionPathLimit=" + config.getResConditionPathLimit() + "\n");
            writer.write("numConstraintLimit=" + config.getNumConstraintLimit() + "\n");
            writer.write("removeConditionThreshold=" + config.getRemoveConditionThreshold() + "\n");
            writer.write("limitConstraintSizeAll=" + config.getLimitConstraintSizeAll() + "\n");
            writer.write("limitConstraintSizeHalf=" + config.getLimitConstraintSizeHalf() + "\n");
            writer.write("isOneConditionPerPathRestricted=" + config.getIsOneConditionPerPathRestricted() + "\n");
            writer.write("compareCoveredUPNum=" + config.getCompareCoveredUPNum() + "\n");
            writer.write("compareOriginalInputRule=" + config.getCompareOriginalInputRule() + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the eight counters in the slot order set by mineReBACPolicy, so stats needs at least
     * eight slots.
     */
    public static void printStats(int[] stats, BufferedWriter writer) {
        try {
            writer.write("Number of calls to mergeRules: " + stats[0] + "\n");
            writer.write("Number of merges: " + stats[1] + "\n");
            writer.write("Number of generalizations: " + stats[2] + "\n");
            writer.write("Number of eliminated conjuncts: " + stats[3] + "\n");
            writer.write("Number of eliminated constraints: " + stats[4] + "\n");
            writer.write("Number of eliminated operations: " + stats[5] + "\n");
            writer.write("Number of merges to parent object rule: " + stats[6] + "\n");
            writer.write("Number of removed redundant rules: : " + stats[7] + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one line per entry of the rule list with tuples that the parser filled.
     */
    public static void printRuleListWithUP(Config config, BufferedWriter writer) {
        try {
            for (Pair<?, ?> pair : config.getRuleListWithUP()) {
                writer.write(pair + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //collect the object ids of each class, and add them to the parent classes as well
    public static void computeClassAttrDomainSizes(Config config) {
        // Collects, per class name, the ids of that class's objects. Then, for each class with a
        // direct parent, the union of the children's id sets is stored under the parent's name.
        // Only one level of inheritance is followed.
        Map<String, Object1> objectModel = config.getObjectModel();
        Map<String, Set<String>> classAttrDomainSizes = config.getClassAttrDomainSizes();
        for (String objectId : objectModel.keySet()) {
            Object1 object = objectModel.get(objectId);
            if (classAttrDomainSizes.get(object.getClass1()) == null) {
                Set<String> ids = new HashSet<>();
                ids.add(object.getId());
                classAttrDomainSizes.put(object.getClass1(), ids);
            } else {
                Set<String> ids = new HashSet<>(classAttrDomainSizes.get(object.getClass1()));
                ids.add(object.getId());
                classAttrDomainSizes.put(object.getClass1(), ids);
            }
        }
        Map<String, Set<String>> parentDomains = new HashMap<>();
        for (String cls : config.getClassAttrDomainSizes().keySet()) {
            if (config.getClassModel().get(cls).getParentClass() != null) {
                String parentName = config.getClassModel().get(cls).getParentClass().getClassName();
                if (parentDomains.get(parentName) == null) {
                    HashSet<String> ids = new HashSet<>(classAttrDomainSizes.get(cls));
                    // the parent class keeps the ids of its own objects
                    if (classAttrDomainSizes.get(parentName) != null) {
                        ids.addAll(classAttrDomainSizes.get(parentName));
                    }
                    parentDomains.put(parentName, ids);
                } else {
                    Set<String> ids = new HashSet<>(parentDomains.get(parentName));
                    ids.addAll(classAttrDomainSizes.get(cls));
                    parentDomains.put(parentName, ids);
                }
            }
        }
        config.getClassAttrDomainSizes().putAll(parentDomains);
    }

    /**
     * Runs one mining experiment with a fresh Config read from configPath. It parses the input
     * policy, simplifies and merges the input rules, checks that they still cover exactly the UP
     * list, parses the log, mines a policy, and writes the rules, comparisons and timing to
     * outputPath. The returned pair holds CPU time, scaled to milliseconds for the report by
     * 1e-06, and a 15-slot result array: 2 and 3 are syntactic and semantic similarity to
     * simplified input, 6 and 7 to the original input, 8 over-assignment, 9 under-assignment, 13
     * removed-tuples similarity and 14 meaning similarity.
     */
    public static Pair<Long, double[]> runOneExperiment(Config config, String configPath, int policySize, int policyIndex,
                                                        String outputPath, String logDataPath, boolean isPrint,
                                                        double overassignmentThreshold, double growthRate,
                                                        boolean batchOptimization, int batchSize) {
        double[] results = new double[15];
        long cpuTime = 0L;
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(outputPath))) {
            Config config1 = new Config();
            readConfiguration(configPath, config1);
            long startTime = Time.getCpuTime();
            // Input file name: attributeDataPath + policyName_size_index + ".abac_txt".
            String inputPath = config1.getAttributeDataPath() + config1.getPolicyName() + "_" + policySize + "_" + policyIndex + ".abac_txt";
            writer.write("RUNNING EXPERIMENTS ON: " + config1.getPolicyName() + "_" + policySize + "_" + policyIndex + "\n\n");
            writer.write("============== NUMBER OF UP TUPLES COVERED BY EACH RULE: ==============\n");
            Parser.parseInputFile(inputPath, config1);
            printRuleListWithUP(config1, writer);

            //simplify and merge the input rules for comparison
            LinkedList<Rule> inputRules = new LinkedList<>();
            for (Rule rule : config1.getRuleModel()) {
                inputRules.add(new Rule(rule));
            }
            for (Rule rule : inputRules) {
                rule.setQuality(computeRuleQuality(rule, config1.getUPList(), config1));
            }
            // The input rules are merged and simplified with growthRate 0, so only exact coverage
            // counts. mergeRules uses two stats slots and simplifyRules up to slot 5, which the
            // array sizes allow.
            mergeRules(inputRules, config1, new int[2], 0.0);
            while (simplifyRules(inputRules, config1, false, config1.getRemoveConditionThreshold(), new int[8], 0.0)
                    && mergeRules(inputRules, config1, new int[2], 0.0)) {}
            LinkedList<Rule> simplifiedInputRules = new LinkedList<>();
            // Same greedy cover as the end of mineReBACPolicy, giving the simplified input policy
            // used for comparison.
            ArrayList<Triple<String, String, String>> uncoveredUP = new ArrayList<>(config1.getUPList());
            while (!uncoveredUP.isEmpty()) {
                for (Rule rule : inputRules) {
                    rule.setQuality(computeRuleQuality(rule, uncoveredUP, config1));
                }
                Collections.sort(inputRules, new RuleQualityComparator());
                Rule bestRule = inputRules.get(0);
                simplifiedInputRules.add(bestRule);
                inputRules.remove(bestRule);
                uncoveredUP.removeAll(bestRule.getCoveredUP());
            }
            // System.exit ends the JVM if the simplified input rules do not cover exactly the UP
            // list.
            if (!sanityCheck(simplifiedInputRules, config1)) {
                System.out.println("!!!!!!!!!!!!! INPUT ERROR !!!!!!!!!!!!!!!!");
                System.exit(0);
            }
            Parser.parseLogDataFile(logDataPath, config1);
            writer.write("============== CONFIGURATIONS ==============\n");
            printConfig(config1, writer);
            // Class domain sizes are computed after the log is parsed and before mining, which
            // reads them through Config.
            computeClassAttrDomainSizes(config1);
            Pair<LinkedList<Rule>, int[]> mined = mineReBACPolicy(config1, false, config1.getSubConstraintExtraDistance(),
                    config1.getResConstraintExtraDistance(), config1.getTotalConstraintLengthPathLimit(),
                    config1.getSubConditionPathLimit(), config1.getResConditionPathLimit(),
                    config1.getNumConstraintLimit(), config1.getIsOneConditionPerPathRestricted(),
                    config1.getRemoveConditionThreshold(), config1.getLimitConstraintSizeAll(),
                    config1.getLimitConstraintSizeHalf(), overassignmentThreshold, growthRate,
                    config1.getBatchOptimization(), config1.getBatchSize());
            LinkedList<Rule> minedRules = mined.getFirst();
            int[] stats = mined.getSecond();
            cpuTime = Time.getCpuTime() - startTime;
            long cpuTimeMillis = (long) (cpuTime * 1e-06);
            String runningTime = String.format("%d min, %d sec", TimeUnit.MILLISECONDS.toMinutes(cpuTimeMillis),
                    TimeUnit.MILLISECONDS.toSeconds(cpuTimeMillis)
                    - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(cpuTimeMillis)));
            writer.write("============== FINAL MINED RULES ==============\n");
            printPolicy(minedRules, config1, writer);
            writer.write("Number of final rules: " + minedRules.size() + "\n");
            if (!config1.getRuleModel().isEmpty()) {
                writer.write("============== ORIGINAL INPUT RULES ==============\n");
                LinkedList<Rule> originalRules = new LinkedList<>();
                originalRules.addAll(config1.getRuleModel());
                printPolicy(originalRules, config1, writer);
                writer.write("============== SIMPLIFIED AND MERGED INPUT RULES ==============\n");
                printPolicy(simplifiedInputRules, config1, writer);
                writer.write("============== COMPARISON STATS ==============\n");
                // Jaccard similarity between the tuples the log removed and the extra tuples the
                // mined policy grants beyond the UP list.
                double removedTuplesSimilarity = setSimilarity(config1.getRemovedTuplesFromLog(),
                        config1.getAdditionalTuplesFromMinedPolicies());
                results[13] = removedTuplesSimilarity;
                writer.write("Removed Tuples jaccard: " + removedTuplesSimilarity + "\n");
                System.out.println();
                System.out.println("Removed Tuples jaccard: " + removedTuplesSimilarity);
                int syntacticIndex = 1;
                // Mined rules go in as rules1, so the map keys are input rules and each key lists
                // the mined rules that matched it best.
                Map<Rule, Set<Pair<Rule, Double>>> syntacticMap = checkPolicySyntacticSimilarity(minedRules, simplifiedInputRules, config1);
                Map<Rule, Set<Pair<Rule, Double>>> semanticMap = checkPolicySemanticSimilarity(minedRules, simplifiedInputRules, config1);
                writer.write("============== COMPARE OUTPUT AND INPUT RULES SYNTACTICALLY ==============\n");
                for (Rule rule : syntacticMap.keySet()) {
                    writer.write(syntacticIndex + ")\n");
                    writer.write("Input rule: \n" + rule + "\n");
                    if (syntacticMap.get(rule) != null) {
                        writer.write("Similar output rules: \n");
                        for (Pair<Rule, Double> pair : syntacticMap.get(rule)) {
                            writer.write(pair.getFirst() + "\n");
                            writer.write("Syntactic Similarity: " + pair.getSecond() + "\n\n");
                        }
                    } else {
                        writer.write("\n\n");
                    }
                    syntacticIndex++;
                }
                int semanticIndex = 1;
                writer.write("============== COMPARE OUTPUT AND INPUT RULES SEMANTICALLY ==============\n");
                for (Rule rule : semanticMap.keySet()) {
                    writer.write(semanticIndex + ")\n");
                    writer.write("Input rule: \n" + rule + "\n");
                    if (semanticMap.get(rule) != null) {
                        writer.write("Similar output rules: \n");
                        for (Pair<Rule, Double> pair : semanticMap.get(rule)) {
                            writer.write(pair.getFirst() + "\n");
                            writer.write("Semantic Similarity: " + pair.getSecond() + "\n\n");
                        }
                    } else {
                        writer.write("\n\n");
                    }
                    semanticIndex++;
                }
                double syntacticSimplified = policySyntacticSimilarity(minedRules, simplifiedInputRules, config1);
                writer.write("\nPolicy Syntactic Similarity(Compare with simplified input rules): "
                        + syntacticSimplified + "\n");
                results[2] = syntacticSimplified;
                double semanticSimplified = policySemanticSimilarity(minedRules, simplifiedInputRules);
                writer.write("\nPolicy Semantic Similarity(Compare with simplified input rules): "
                        + semanticSimplified + "\n");
                results[3] = semanticSimplified;
                double syntacticOriginal = policySyntacticSimilarity(minedRules, originalRules, config1);
                writer.write("\nPolicy Syntactic Similarity(Compare with original input rules): "
                        + syntacticOriginal + "\n");
                results[6] = syntacticOriginal;
                double semanticOriginal = policySemanticSimilarity(minedRules, originalRules);
                writer.write("\nPolicy Semantic Similarity(Compare with original input rules): "
                        + semanticOriginal + "\n");
                results[7] = semanticOriginal;
                Set<Triple<String, String, String>> originalCoveredUP = computePolicyCoveredUPNoise(originalRules, config1);
                Set<Triple<String, String, String>> minedCoveredUP = computePolicyCoveredUPNoise(minedRules, config1);
                double meaningSimilarity = setSimilarity(minedCoveredUP, originalCoveredUP);
                writer.write("\nPolicy Meaning Similarity: " + meaningSimilarity + "\n");
                results[14] = meaningSimilarity;
                System.out.println();
                System.out.println("Policy meaning similarity: " + meaningSimilarity);
                Set<Triple<String, String, String>> overassigned = new HashSet<>(minedCoveredUP);
                overassigned.removeAll(originalCoveredUP);
                // Share of the mined policy's tuples not granted by the original rules; example:
                // 10 extra among 100 mined tuples give 0.1. A mined policy covering nothing makes
                // the double division NaN.
                double overassignmentRatio = (double) overassigned.size() / minedCoveredUP.size();
                writer.write("\nMined policy over-assignment ratio: " + overassignmentRatio + "\n");
                results[8] = overassignmentRatio;
                System.out.println();
                System.out.println("Mined policy over-assigment ratio: " + overassignmentRatio);
                Set<Triple<String, String, String>> underassigned = new HashSet<>(originalCoveredUP);
                underassigned.removeAll(minedCoveredUP);
                // Tuples granted by the original rules but missed by the mined ones, divided by
                // the mined policy's tuple count, not the original's.
                double underassignmentRatio = (double) underassigned.size() / minedCoveredUP.size();
                writer.write("\nMined policy under-assignmen ratio: " + underassignmentRatio + "\n");
                results[9] = underassignmentRatio;
                System.out.println();
                System.out.println("Mined policy under-assignmen ratio: " + underassignmentRatio);
                writer.write("============== RUNNING TIME ==============\n");
                writer.write("Mining running time: " + runningTime + "\n");
                writer.write("\n==========================================================================================\n==========================================================================================");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new Pair<>(cpuTime, results);
    }

    /**
     * args[0] must be the path of the properties file. For each log completeness and each alpha,
     * which is passed as growthRate, it runs numPoliciesPerSize experiments on the first policy
     * size only. It writes per-run outputs and one summary file per alpha with means and standard
     * deviations. Directory and file names are joined with slashes.
     */
    public static void main(String[] args) {
        String configPath = args[0];
        System.out.println("Running " + configPath);
        Config config = new Config();
        readConfiguration(configPath, config);
        int[] policySize = config.getPolicySize();
        for (int i = 0; i < config.getLogCompletenesses().length; i++) {
            double logCompleteness = config.getLogCompletenesses()[i];
            int size = policySize[0];
            int numPoliciesPerSize = config.getNumPoliciesPerSize();
            // The output directory per completeness, then per alpha, is created before any run
            // writes into it.
            new File(config.getOutputPath() + config.getPolicyName() + "_" + size + "_log_" + logCompleteness + "/").mkdirs();
            for (int j = 0; j < config.getAlphas().length; j++) {
                double alpha = config.getAlphas()[j];
                long totalTime = 0L;
                new File(config.getOutputPath() + config.getPolicyName() + "_" + size + "_log_" + logCompleteness + "/"
                        + config.getPolicyName() + "_" + size + "_log_" + logCompleteness + "_" + alpha + "/").mkdir();
                // Rows 0 to 14 receive the experiment's result slots and row 15 its CPU time, one
                // column per run.
                double[][] results = new double[16][numPoliciesPerSize];
                for (int k = 0; k < numPoliciesPerSize; k++) {
                    String logDataPath = config.getLogDataFileInputPath() + config.getPolicyName() + "_" + size + "_" + logCompleteness + "_"
                            + k + ".log_data";
                    System.out.println("Log file: " + logDataPath);
                    Pair<Long, double[]> result = runOneExperiment(config, configPath, size, k,
                            config.getOutputPath() + config.getPolicyName() + "_" + size + "_log_" + logCompleteness + "/"
                            + config.getPolicyName() + "_" + size + "_log_" + logCompleteness + "_" + alpha + "/" + config.getPolicyName()
                            + "_" + size + "_" + k + "_" + alpha + ".output", logDataPath, true, 0.0, alpha,
                            config.getBatchOptimization(), config.getBatchSize());
                    // Copies all 15 result slots, since the loop stops one row short of the time
                    // row.
                    for (int m = 0; m < results.length - 1; m++) {
                        results[m][k] = result.getSecond()[m];
                    }
                    results[15][k] = result.getFirst();
                    totalTime += result.getFirst();
                }
                double sumRemovedSimilarity = 0.0;
                double varRemovedSimilarity = 0.0;
                double sumMeaningSimilarity = 0.0;
                double varMeaningSimilarity = 0.0;
                double sumOverassignment = 0.0;
                double varOverassignment = 0.0;
                double sumUnderassignment = 0.0;
                double varUnderassignment = 0.0;
                double sumSynSimplified = 0.0;
                double varSynSimplified = 0.0;
                double sumSemSimplified = 0.0;
                double varSemSimplified = 0.0;
                double sumSynOriginal = 0.0;
                double varSynOriginal = 0.0;
                double sumSemOriginal = 0.0;
                double varSemOriginal = 0.0;
                double sumTime = 0.0;
                double varTime = 0.0;
                for (int k = 0; k < numPoliciesPerSize; k++) {
                    sumSynSimplified += results[2][k];
                    sumSemSimplified += results[3][k];
                    sumSynOriginal += results[6][k];
                    sumSemOriginal += results[7][k];
                    sumRemovedSimilarity += results[13][k];
                    sumMeaningSimilarity += results[14][k];
                    sumTime += results[15][k];
                    sumOverassignment += results[8][k];
                    sumUnderassignment += results[9][k];
                }
                double avgSynSimplified = sumSynSimplified / numPoliciesPerSize;
                double avgSemSimplified = sumSemSimplified / numPoliciesPerSize;
                double avgSynOriginal = sumSynOriginal / numPoliciesPerSize;
                double avgSemOriginal = sumSemOriginal / numPoliciesPerSize;
                double avgRemovedSimilarity = sumRemovedSimilarity / numPoliciesPerSize;
                double avgMeaningSimilarity = sumMeaningSimilarity / numPoliciesPerSize;
                double avgOverassignment = sumOverassignment / numPoliciesPerSize;
                double avgUnderassignment = sumUnderassignment / numPoliciesPerSize;
                double avgTime = sumTime / numPoliciesPerSize;
                for (int k = 0; k < numPoliciesPerSize; k++) {
                    varSynSimplified += (results[2][k] - avgSynSimplified) * (results[2][k] - avgSynSimplified);
                    varSemSimplified += (results[3][k] - avgSemSimplified) * (results[3][k] - avgSemSimplified);
                    varSynOriginal += (results[6][k] - avgSynOriginal) * (results[6][k] - avgSynOriginal);
                    varSemOriginal += (results[7][k] - avgSemOriginal) * (results[7][k] - avgSemOriginal);
                    varRemovedSimilarity += (results[13][k] - avgRemovedSimilarity) * (results[13][k] - avgRemovedSimilarity);
                    varMeaningSimilarity += (results[14][k] - avgMeaningSimilarity) * (results[14][k] - avgMeaningSimilarity);
                    varOverassignment += (results[8][k] - avgOverassignment) * (results[8][k] - avgOverassignment);
                    varUnderassignment += (results[9][k] - avgUnderassignment) * (results[9][k] - avgUnderassignment);
                    varTime += (results[15][k] - avgTime) * (results[15][k] - avgTime);
                }
                // Standard deviations divide by the number of runs, so they are population
                // deviations.
                double sdSynSimplified = Math.sqrt(varSynSimplified / numPoliciesPerSize);
                double sdSemSimplified = Math.sqrt(varSemSimplified / numPoliciesPerSize);
                double sdSynOriginal = Math.sqrt(varSynOriginal / numPoliciesPerSize);
                double sdSemOriginal = Math.sqrt(varSemOriginal / numPoliciesPerSize);
                double sdRemovedSimilarity = Math.sqrt(varRemovedSimilarity / numPoliciesPerSize);
                double sdMeaningSimilarity = Math.sqrt(varMeaningSimilarity / numPoliciesPerSize);
                double sdOverassignment = Math.sqrt(varOverassignment / numPoliciesPerSize);
                double sdUnderassignment = Math.sqrt(varUnderassignment / numPoliciesPerSize);
                double sdTime = Math.sqrt(varTime / numPoliciesPerSize);
                long averageTime = totalTime / numPoliciesPerSize;
                //times are in nanoseconds
                long totalTimeMillis = (long) (totalTime * 1e-06);
                String totalTimeText = String.format("%d min, %d sec", TimeUnit.MILLISECONDS.toMinutes(totalTimeMillis),
                        TimeUnit.MILLISECONDS.toSeconds(totalTimeMillis)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalTimeMillis)));
                long averageTimeMillis = (long) (averageTime * 1e-06);
                String averageTimeText = String.format("%d min, %d sec", TimeUnit.MILLISECONDS.toMinutes(averageTimeMillis),
                        TimeUnit.MILLISECONDS.toSeconds(averageTimeMillis)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(averageTimeMillis)));
                // Average time in whole milliseconds, then scaled to seconds; example: 2.5e9 gives
                // 2500 ms and "2.5 sec".
                String averageSeconds = String.format("%.1f sec", (long) (avgTime * 1e-06) * 0.001);
                String timeDeviationSeconds = String.format("%.3f sec", (long) (sdTime * 1e-06) * 0.001);
                try {
                    FileWriter fileWriter = new FileWriter(config.getOutputPath() + config.getPolicyName() + "_" + size
                            + "_log_" + logCompleteness + "/" + config.getPolicyName() + "_" + size + "_log_" + logCompleteness + "_" + alpha + "/"
                            + config.getPolicyName() + "_" + size + "_" + alpha + ".output");
                    BufferedWriter writer = new BufferedWriter(fileWriter);
                    writer.write("Policy: " + config.getPolicyName() + "_" + size + "\n");
                    writer.write("Average Policy Syntactic Similarity(Compare with simplified input rules): " + avgSynSimplified
                            + " Standard Deviation: " + sdSynSimplified + "\n");
                    writer.write("Average Policy Semantic Similarity(Compare with simplified input rules): " + avgSemSimplified
                            + " Standard Deviation: " + sdSemSimplified + "\n");
                    writer.write("\n");
                    writer.write("Average Policy Syntactic Similarity(Compare with original input rules): " + avgSynOriginal
                            + " Standard Deviation: " + sdSynOriginal + "\n");
                    writer.write("Average Policy Semantic Similarity(Compare with original input rules): " + avgSemOriginal
                            + " Standard Deviation: " + sdSemOriginal + "\n");
                    writer.write("\n");
                    writer.write("Average Removed Tuples Similarity: " + avgRemovedSimilarity + " Standard Deviation: " + sdRemovedSimilarity + "\n");
                    writer.write("Average Policy Semantic Similarity: " + avgMeaningSimilarity + " Standard Deviation: " + sdMeaningSimilarity + "\n");
                    writer.write("Average Fraction of over assignments in mined policy: " + avgOverassignment
                            + " Standard Deviation: " + sdOverassignment + "\n");
                    writer.write("Average Fraction of under assignemtns in mined policy: " + avgUnderassignment
                            + " Standard Deviation: " + sdUnderassignment + "\n\n");
                    writer.write("Total CPU Time: " + totalTimeText + "\n");
                    writer.write("Average Time: " + averageTimeText + "\n");
                    writer.write("Average time in seconds: " + averageSeconds + "\n");
                    writer.write("Standard deviation of time in seconds: " + timeDeviationSeconds + "\n");
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
