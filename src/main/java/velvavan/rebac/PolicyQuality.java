/*
 * Scores mined rules and whole policies. setSimilarity, a Jaccard index, underlies both rule
 * measures: semanticRuleSimilarity compares the covered-UP triples of two rules, while
 * syntacticRuleSimilarity averages six parts built from types, conditions, constraints and
 * actions. The policy methods match each rule of p1 to its most similar rule in p2, then either
 * average the best scores or group p1 rules under their best match. Other helpers sum rule WSC and
 * gather covered triples.
 */
package velvavan.rebac;

import util.AtomicCondition;
import util.Pair;
import util.Rule;
import util.Triple;
import velvavan.mining.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PolicyQuality {

    /**
     * Null entries add nothing, so an empty or all-null list scores 0.
     */
    public static int computePolicyWSC(List<Rule> policy)
    {
        int score = 0;
        for (Rule rule : policy)
        {
            // Some rules could be null
            if (rule != null)
                score += rule.getWSC();
        }
        return score;
    }

    /**
     * Computes |s1 ∩ s2| / |s1 ∪ s2| on copies, so neither argument changes. Example: {a,b} and
     * {b,c} give 1/3. Two empty sets give 1.0 rather than dividing by zero.
     */
    public static <T> double setSimilarity(Set<T> s1, Set<T> s2)
    {
        Set<T> intersection = new HashSet<>(s1);
        intersection.retainAll(s2);

        Set<T> union = new HashSet<>(s1);
        union.addAll(s2);

        return union.isEmpty() ? 1.0 : (double) (intersection.size()) / union.size();
    }

    public static double semanticRuleSimilarity(Rule r1, Rule r2)
    {
        // The lists become sets first, so repeated triples count once.
        return setSimilarity(new HashSet<>(r1.getCoveredUP()), new HashSet<>(r2.getCoveredUP()));
    }

    /**
     * Returns the mean of six scores. Each type scores 1 only when the class names are equal. For
     * conditions, each distinct path used by either rule scores (1 + Jaccard of constants) / 2
     * when both rules have it and 0 when only one does, and the sum is divided by the number of
     * paths. Example: r1 has path p with {x}, and r2 has p with {x,y} plus q. Then p scores 0.75
     * and q scores 0, giving 0.375.
     */
    public static double syntacticRuleSimilarity(Rule r1, Rule r2, Config config)
    {
        // Compare subject and resource types
        double subjectTypeSimilarity = 0.0;
        double resourceTypeSimilarity = 0.0;
        if (r1.getSubjectType().getClassName().equals(r2.getSubjectType().getClassName()))
            subjectTypeSimilarity = 1.0;
        if (r1.getResourceType().getClassName().equals(r2.getResourceType().getClassName()))
            resourceTypeSimilarity = 1.0;

        // Compare subject and resource conditions
        double subjectConditionNonMatchesSimilarity = 0.0;
        double resourceConditionNonMatchesSimilarity = 0.0;
        Set<ArrayList<String>> subjectPaths = new HashSet<>();
        Set<ArrayList<String>> resourcePaths = new HashSet<>();
        for (AtomicCondition ac : r1.getSubjectCondition())
        {
            subjectPaths.add(ac.getPath());
        }
        for (AtomicCondition ac : r2.getSubjectCondition())
        {
            subjectPaths.add(ac.getPath());
        }
        for (AtomicCondition ac : r1.getResourceCondition())
        {
            resourcePaths.add(ac.getPath());
        }
        for (AtomicCondition ac : r2.getResourceCondition())
        {
            resourcePaths.add(ac.getPath());
        }
        int numberSubjectPaths = subjectPaths.size();
        for (ArrayList<String> path : subjectPaths)
        {
            for (AtomicCondition ac : r1.getSubjectCondition())
            {
                if (ac.getPath().equals(path))
                {
                    for (AtomicCondition ac2 : r2.getSubjectCondition())
                    {
                        if (ac2.getPath().equals(path))
                        {
                            // A shared path earns at least 0.5 even with disjoint constants, and
                            // the break uses only r2's first condition on that path.
                            subjectConditionNonMatchesSimilarity += (1.0 + setSimilarity(ac.getConstant(), ac2.getConstant())) / 2.0;
                            break;
                        }
                    }
                }
            }
        }
        // When neither rule has subject conditions, they count as fully agreeing.
        if (numberSubjectPaths > 0)
            subjectConditionNonMatchesSimilarity /= numberSubjectPaths;
        else
            subjectConditionNonMatchesSimilarity = 1.0;
        int numberResourcePaths = resourcePaths.size();
        for (ArrayList<String> path : resourcePaths)
        {
            for (AtomicCondition ac : r1.getResourceCondition())
            {
                if (ac.getPath().equals(path))
                {
                    for (AtomicCondition ac2 : r2.getResourceCondition())
                    {
                        if (ac2.getPath().equals(path))
                        {
                            resourceConditionNonMatchesSimilarity += (1.0 + setSimilarity(ac.getConstant(), ac2.getConstant())) / 2.0;
                            break;
                        }
                    }
                }
            }
        }
        // As for subjects, no resource conditions on either side counts as full agreement.
        if (numberResourcePaths > 0)
            resourceConditionNonMatchesSimilarity /= numberResourcePaths;
        else
            resourceConditionNonMatchesSimilarity = 1.0;

        // Constraints become sets, so order and repeats are ignored.
        double constraintSimilarity = setSimilarity(new HashSet<>(r1.getConstraint()), new HashSet<>(r2.getConstraint()));

        double actionSimilarity = setSimilarity(r1.getActions(), r2.getActions());

        return (subjectTypeSimilarity + resourceTypeSimilarity + subjectConditionNonMatchesSimilarity + resourceConditionNonMatchesSimilarity + constraintSimilarity + actionSimilarity) / 6;
    }

    /**
     * Averages, over each rule of p1, its best syntactic score against p2, so swapping the
     * arguments can change the result. The best score starts at 0.0 and only a strictly larger
     * value replaces it, so an empty p2 gives 0. An empty p1 divides 0.0 by 0 and yields NaN.
     */
    public static double policySyntacticSimilarity(List<Rule> p1, List<Rule> p2, Config config)
    {
        double policySimilarity = 0.0;
        for (Rule r1 : p1)
        {
            double maxSimilarityRule = 0.0;
            // max sim for r1
            for (Rule r2 : p2)
            {
                double ruleSimilarity = syntacticRuleSimilarity(r1, r2, config);
                if (Double.compare(ruleSimilarity, maxSimilarityRule) > 0)
                {
                    maxSimilarityRule = ruleSimilarity;
                }
            }
            policySimilarity += maxSimilarityRule;
        }
        return policySimilarity / p1.size();
    }

    /**
     * Same scheme as policySyntacticSimilarity, but pairs are scored by covered triples.
     */
    public static double policySemanticSimilarity(List<Rule> p1, List<Rule> p2)
    {
        double policySimilarity = 0.0;
        for (Rule r1 : p1)
        {
            double maxSimilarityRule = 0.0;
            // max sim for r1
            for (Rule r2 : p2)
            {
                double ruleSimilarity = semanticRuleSimilarity(r1, r2);
                if (Double.compare(ruleSimilarity, maxSimilarityRule) > 0)
                {
                    maxSimilarityRule = ruleSimilarity;
                }
            }
            policySimilarity += maxSimilarityRule;
        }
        return policySimilarity / p1.size();
    }

    /**
     * Concatenates the covered triples of all non-null rules. Unlike computePolicyCoveredUPNoise,
     * the list keeps duplicates.
     */
    public static ArrayList<Triple<String, String, String>> computePolicyCoveredUP(List<Rule> rules)
    {
        ArrayList<Triple<String, String, String>> coveredUP = new ArrayList<>();
        for (Rule rule : rules)
        {
            // Some rules could be null
            if (rule != null)
                coveredUP.addAll(rule.getCoveredUP());
        }
        return coveredUP;
    }

    /**
     * Recomputes coverage for each rule with ReBACFitnessHelper.computeCoveredUP and unions the
     * triple lists into a set. The Integer half of each result is not read.
     */
    public static Set<Triple<String, String, String>> computePolicyCoveredUPNoise(List<Rule> rules, Config config)
    {
        Set<Triple<String, String, String>> noiseOfCoveredUPs = new HashSet<>();
        for (Rule rule : rules)
        {
            Pair<ArrayList<Triple<String, String, String>>, Integer> coveredUPsAndNoise = ReBACFitnessHelper.computeCoveredUP(rule, config);
            noiseOfCoveredUPs.addAll(coveredUPsAndNoise.getFirst());
        }
        return noiseOfCoveredUPs;
    }

    /**
     * Groups p1 rules under their most similar p2 rule: each value holds every p1 rule whose best
     * match is that key, paired with its score. Ties go to the earliest rule in p2. Grouping
     * depends on Rule's equals and hashCode.
     */
    public static Map<Rule, Set<Pair<Rule, Double>>> checkPolicySyntacticSimilarity(List<Rule> p1, List<Rule> p2, Config config)
    {
        Map<Rule, Set<Pair<Rule, Double>>> matching = new HashMap<>();
        for (Rule r1 : p1)
        {
            Rule max = null;
            // Starting below 0 makes a p2 rule win whenever p2 is non-empty. With an empty p2, max
            // stays null and every p1 rule is stored under the null key with -1.0.
            double ruleSimilarity = -1.0;
            for (Rule r2 : p2)
            {
                double similarity = syntacticRuleSimilarity(r1, r2, config);
                if (Double.compare(similarity, ruleSimilarity) > 0)
                {
                    max = r2;
                    ruleSimilarity = similarity;
                }
            }
            if (!matching.containsKey(max))
            {
                Set<Pair<Rule, Double>> matchingRuleAndSim = new HashSet<>();
                matchingRuleAndSim.add(new Pair<>(r1, ruleSimilarity));
                matching.put(max, matchingRuleAndSim);
            }
            else
            {
                Set<Pair<Rule, Double>> matchingRuleAndSim = new HashSet<>(matching.get(max));
                matchingRuleAndSim.add(new Pair<>(r1, ruleSimilarity));
                matching.put(max, matchingRuleAndSim);
            }
        }
        // p2 rules that are no p1 rule's best match map to null rather than to an empty set, so
        // callers must check the value before iterating.
        for (Rule r2 : p2)
        {
            if (!matching.keySet().contains(r2))
            {
                matching.put(r2, null);
            }
        }
        return matching;
    }

    /**
     * Same grouping as checkPolicySyntacticSimilarity, but scored by semanticRuleSimilarity.
     */
    public static Map<Rule, Set<Pair<Rule, Double>>> checkPolicySemanticSimilarity(List<Rule> p1, List<Rule> p2, Config config)
    {
        Map<Rule, Set<Pair<Rule, Double>>> matching = new HashMap<>();
        for (Rule r1 : p1)
        {
            Rule max = null;
            double ruleSimilarity = -1.0;
            for (Rule r2 : p2)
            {
                double similarity = semanticRuleSimilarity(r1, r2);
                if (Double.compare(similarity, ruleSimilarity) > 0)
                {
                    max = r2;
                    ruleSimilarity = similarity;
                }
            }
            if (!matching.containsKey(max))
            {
                Set<Pair<Rule, Double>> matchingRuleAndSim = new HashSet<>();
                matchingRuleAndSim.add(new Pair<>(r1, ruleSimilarity));
                matching.put(max, matchingRuleAndSim);
            }
            else
            {
                Set<Pair<Rule, Double>> matchingRuleAndSim = new HashSet<>(matching.get(max));
                matchingRuleAndSim.add(new Pair<>(r1, ruleSimilarity));
                matching.put(max, matchingRuleAndSim);
            }
        }
        for (Rule r2 : p2)
        {
            if (!matching.keySet().contains(r2))
            {
                matching.put(r2, null);
            }
        }
        return matching;
    }

}
