/*
 * Passes the GP miner's calls through to static steps of ReBACMinerFromLog, filling in settings
 * from the Config. mergeRules and simplifyRules copy the caller's list into a LinkedList, run the
 * step on the copy, then clear the caller's list and refill it with the result. getCandidateRules
 * builds up to two candidate rules for one seed tuple, after comparing candidate constraints
 * across the subjects of the seed subject's class. Its private helpers read the path, size and
 * threshold limits from the Config.
 */
package velvavan.rebac;

import lorlaNix.ReBACMinerFromLog;
import util.AtomicConstraint;
import util.Pair;
import util.QualityValue;
import util.Rule;
import util.Triple;
import velvavan.mining.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Adapter that gives the GP miner the rule steps of {@link ReBACMinerFromLog}. */
public class ReBACMinerHelper {

    public static QualityValue computeRuleQuality(Rule rule, ArrayList<Triple<String, String, String>> upList, Config config) {
        return ReBACMinerFromLog.computeRuleQuality(rule, upList, config);
    }

    public static boolean mergeRules(List<Rule> rules, Config config, double growthRate) {
        LinkedList<Rule> linked = new LinkedList<>(rules);
        // A fresh eight-int array is passed on each call and not kept, so nothing the step puts in
        // it reaches the caller.
        boolean merged = ReBACMinerFromLog.mergeRules(linked, config, new int[8], growthRate);
        // Clearing and refilling keeps the caller's list object, so the caller's reference sees
        // the merged rules; the list must allow clear and addAll.
        rules.clear();
        rules.addAll(linked);
        return merged;
    }

    public static boolean simplifyRules(List<Rule> rules, Config config, boolean isTestElim, int removeConditionThreshold, double growthRate) {
        LinkedList<Rule> linked = new LinkedList<>(rules);
        boolean simplified = ReBACMinerFromLog.simplifyRules(linked, config, isTestElim, removeConditionThreshold, new int[8], growthRate);
        rules.clear();
        rules.addAll(linked);
        return simplified;
    }

    /**
     * The candidate rules that ReBACMinerFromLog.mineReBACPolicy builds for a seed tuple: one for the subjects of its class that hold
     * the tuple's resource and action under the same candidate constraints, and one for the tuple's subject with all its actions on
     * the resource.
     */
    public static List<Rule> getCandidateRules(Triple<String, String, String> tuple, Config config) {
        LinkedList<Rule> rules = new LinkedList<>();
        // One copy of the full UP list is passed to both addCandidateRule calls, so the second
        // call sees the list as the first call left it.
        ArrayList<Triple<String, String, String>> remainingUP = new ArrayList<>(config.getUPList());
        // The seed's constraints are the reference: another subject joins the first rule only if
        // its own candidate constraints to the seed resource match these.
        ArrayList<AtomicConstraint> constraints = candidateConstraint(tuple.getFirst(), tuple.getSecond(), config);
        Pair<String, String> resourceAndAction = new Pair<>(tuple.getSecond(), tuple.getThird());
        ArrayList<String> subjectIds = new ArrayList<>();
        // Subjects of the seed subject's class, each mapped to its (resource, action) pairs; the
        // class is looked up through the seed subject's object.
        Map<String, Set<Pair<String, String>>> subjectMap = config.getUPListMapOnSub().get(config.getObjectModel().get(tuple.getFirst()).getClass1());
        for (String subjectId : subjectMap.keySet()) {
            if (subjectMap.get(subjectId).contains(resourceAndAction)) {
                ArrayList<AtomicConstraint> subjectConstraints = candidateConstraint(subjectId, tuple.getSecond(), config);
                // The two containsAll checks compare the lists as sets, ignoring order and
                // repeats: [a, b] matches [b, a, a].
                if (constraints.containsAll(subjectConstraints) && subjectConstraints.containsAll(constraints)) {
                    subjectIds.add(subjectId);
                }
            }
        }
        // The first rule has one resource and one action for all matching subjects; the seed
        // subject joins it whenever its own set holds the seed pair.
        ArrayList<String> resourceIds = new ArrayList<>(List.of(tuple.getSecond()));
        Set<String> actions = new HashSet<>(List.of(tuple.getThird()));
        addCandidateRule(subjectIds, resourceIds, actions, constraints, remainingUP, rules, config);
        // Every action the seed subject has on the seed resource, for example {read, write} when
        // it holds both.
        Set<String> subjectActions = new HashSet<>();
        for (Pair<String, String> pair : subjectMap.get(tuple.getFirst())) {
            if (pair.getFirst().equals(tuple.getSecond())) {
                subjectActions.add(pair.getSecond());
            }
        }
        ArrayList<String> singleSubject = new ArrayList<>(List.of(tuple.getFirst()));
        // The second rule is skipped only when it would repeat the first: the seed subject alone,
        // with no action beyond the seed's. If other subjects matched, or the seed subject also
        // holds write, it is added.
        if (!singleSubject.equals(subjectIds) || !actions.equals(subjectActions)) {
            addCandidateRule(singleSubject, resourceIds, subjectActions, constraints, remainingUP, rules, config);
        }
        return rules;
    }

    private static ArrayList<AtomicConstraint> candidateConstraint(String subjectId, String resourceId, Config config) {
        // Both ids are looked up in the object model; the extra distances and the total
        // path-length limit come from the Config.
        return ReBACMinerFromLog.candidateConstraint(config.getObjectModel().get(subjectId), config.getObjectModel().get(resourceId), config,
                config.getSubConstraintExtraDistance(), config.getResConstraintExtraDistance(), config.getTotalConstraintLengthPathLimit());
    }

    private static void addCandidateRule(ArrayList<String> subjectIds, ArrayList<String> resourceIds, Set<String> actions, ArrayList<AtomicConstraint> constraints,
                                         ArrayList<Triple<String, String, String>> remainingUP, LinkedList<Rule> rules, Config config) {
        // Every limit, threshold and alpha is taken from the Config, so callers pass only the
        // rule's parts.
        ReBACMinerFromLog.addCandidateRule(subjectIds, resourceIds, actions, constraints, remainingUP, rules, config, config.getSubConditionPathLimit(),
                config.getResConditionPathLimit(), config.getNumConstraintLimit(), config.getIsOneConditionPerPathRestricted(),
                config.getLimitConstraintSizeAll(), config.getLimitConstraintSizeHalf(), config.getRemoveConditionThreshold(), config.getAlpha());
    }
}
