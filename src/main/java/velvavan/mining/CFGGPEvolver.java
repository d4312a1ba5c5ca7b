/*
 * Evolves grammar-derived rule trees into a ReBAC policy in two phases. evolve repeatedly sorts
 * the still-uncovered UP triples and calls searchPolicy. searchPolicy seeds a population from
 * mined rules, random grammar trees or trees carried over, then runs tournament selection with
 * mutation or crossover for a fixed number of generations and returns the population sorted by
 * fitness. The top tree's covered UPs are struck off and its tree kept. Once nothing is left
 * uncovered, improvePolicy mutates each kept tree, merges, simplifies and prunes the rules, and
 * computes quality figures. One Config and one Random are shared by every operator.
 */
package velvavan.mining;

import velvavan.core.GeneticOperator;
import velvavan.core.Node;
import velvavan.initializer.FullTreeFactory;
import velvavan.initializer.GrowTreeFactory;
import velvavan.operator.ActionMutation;
import velvavan.operator.DoubleMutation;
import velvavan.operator.SimplifyMutation;
import velvavan.operator.SingleMutation;
import velvavan.operator.StandardTreeCrossover;
import velvavan.operator.TypeMutation;
import util.Pair;
import velvavan.rebac.PolicyQuality;
import velvavan.rebac.ReBACFitnessHelper;
import velvavan.rebac.ReBACMinerHelper;
import util.Rule;
import util.Triple;
import util.UPComparator;
import velvavan.rebac.WeightedDistributor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;

import static velvavan.rebac.ParseDerivationTree.expandMulValNode;
import static velvavan.rebac.ParseDerivationTree.getRuleStringFromTree;
import static velvavan.rebac.ParseDerivationTree.getTreeFromRule;
import static velvavan.rebac.PolicyQuality.computePolicyCoveredUP;
import static velvavan.rebac.ReBACFitnessHelper.computeCoveredUP;
import static velvavan.rebac.ReBACFitnessHelper.computeFitness;
import static velvavan.rebac.ReBACFitnessHelper.processRule;
import static velvavan.rebac.ReBACFitnessHelper.simplifyRuleString;

/**
 * Provides evolution for CFGGP-based ReBAC policy.
 *
 */
public class CFGGPEvolver {

    /**
     * Supplies the grammar, object and class models, UP list and all tunables; improvePolicy also
     * writes detected assignment sets back into it.
     */
    private final Config config;
    /**
     * The single generator handed to every operator and factory, so a fixed seed makes a whole run
     * repeatable.
     */
    private final Random random;
    /**
     * improvePolicy picks from this list by index (0 single, 1 double, 2 type mutation), so the
     * order of the adds below must not change.
     */
    private final List<GeneticOperator> improvementGeneticOperators;
    /**
     * Indices 0 to 3 line up with the order of the weight array built in searchPolicy, and index 3
     * is cast to ActionMutation there, so it must stay the last entry.
     */
    private final List<GeneticOperator> mutationOperators;
    /**
     * Holds one operator, so the random index chosen in searchPolicy is always 0.
     */
    private final List<GeneticOperator> crossoverOperators;
    /**
     * Sorting with this comparator puts the fittest entry first and the worst last; tournament
     * selection and truncation both rely on that order.
     */
    private final Comparator fitnessComparator;

    /**
     * Constructs new {@code CFGGPEvolver}.
     *
     * @param config     the configuration parameters
     * @param random     the random generator
     */
    public CFGGPEvolver(Config config, Random random) {
        this.config = config;
        this.random = random;

        // The single and double mutation instances here are separate objects from those in
        // mutationOperators, though built with the same arguments.
        improvementGeneticOperators = new ArrayList<>();
        improvementGeneticOperators.add(new SingleMutation(this.config.getMaxTreeDepth(), this.config, this.random, this.config.getIsUsingWeightedWSCForMutation()));
        improvementGeneticOperators.add(new DoubleMutation(this.config.getMaxTreeDepth(), this.config, this.random, this.config.getIsUsingWeightedWSCForMutation()));
        improvementGeneticOperators.add(new TypeMutation(this.config.getMaxTreeDepth(), this.config, this.random));

        mutationOperators = new ArrayList<>();
        mutationOperators.add(new SingleMutation(this.config.getMaxTreeDepth(), this.config, this.random, this.config.getIsUsingWeightedWSCForMutation()));
        mutationOperators.add(new DoubleMutation(this.config.getMaxTreeDepth(), this.config, this.random, this.config.getIsUsingWeightedWSCForMutation()));
        mutationOperators.add(new SimplifyMutation(this.random, this.config.getGrammar()));
        // Starts with an empty action list; searchPolicy sets the actions before this operator can
        // be chosen.
        mutationOperators.add(new ActionMutation(this.random, new ArrayList<>(), this.config.getGrammar()));

        crossoverOperators = new ArrayList<>();
        crossoverOperators.add(new StandardTreeCrossover(this.config.getMaxTreeDepth(), this.random));

        fitnessComparator = new ReBACFitnessHelper.FitnessComparator();
    }

    /**
     * This method runs the evolutionary search to find a rule that covers some uncovered UPs while avoiding to cover
     * the negative UPs at the same time.
     *
     * @param currentPolicyTrees the trees used to start the population
     * @param uncoveredUPList    the list of uncovered UPs
     * @param allUPList          the list of all UPs
     * @param numGenerations     the number of generations of the evolultionary search
     *
     * @return                   the final population
     */
    public List<Entry<Node<String>, double[]>> searchPolicy(List<Node<String>> currentPolicyTrees, List<Triple<String, String, String>> uncoveredUPList, List<Triple<String, String, String>> allUPList, int numGenerations) {

        // Sums the constraint-check counts returned by processRule for the seed trees and for
        // every offspring; it is only printed at the end.
        int totalConstraintCheck = 0;

        // Stores the initial population
        List<Node<String>> currentPopulation = new ArrayList<>(currentPolicyTrees);

        // Filled only in the random-initialisation branch; if it stays empty or holds one action,
        // ActionMutation is never picked.
        List<String> possibleActions = new ArrayList<>();

        //Initializes the seeded population using mined rules
        if (config.getInitFromMinedRules()) {
            // Mined rules are built for the first uncovered UP, the one evolve sorted to the
            // front, so the list must not be empty.
            List<Rule> minedRules = ReBACMinerHelper.getCandidateRules(uncoveredUPList.get(0), config);
            for (Rule rule : minedRules) {
                currentPopulation.add(getTreeFromRule(rule, config.getGrammar()));
            }

            // nextInt(limit) + 1 below gives a target size from 1 to the limit, so each limit must
            // be at least 1.
            int maxNumSubC = config.getInitConditionSizeLimit();
            int maxNumC = config.getInitConstraintSizeLimit();

            // Mined seeds fill up to half the population, with integer division: a population size
            // of 101 stops at 50 trees.
            while (currentPopulation.size() < config.getPopulationSize() / 2) {
                // Builds a new Rule from a randomly chosen mined rule and trims it; minedRules
                // must be non-empty whenever this loop runs.
                Rule newRuleForPopulation = new Rule(minedRules.get(random.nextInt(minedRules.size())));

                // For example, with a limit of 3, nextInt returns 0 to 2, giving a target of 1 to
                // 3. A condition of five entries loses random entries until it reaches the target;
                // a shorter one is left as is.
                int numSC = random.nextInt(maxNumSubC) + 1;
                while (newRuleForPopulation.getSubjectCondition().size() > numSC) {
                    newRuleForPopulation.getSubjectCondition().remove(random.nextInt(newRuleForPopulation.getSubjectCondition().size()));
                }

                // The resource condition gets its own target with the same limit, so the two sides
                // are trimmed independently.
                int numRC = random.nextInt(maxNumSubC) + 1;
                while (newRuleForPopulation.getResourceCondition().size() > numRC) {
                    newRuleForPopulation.getResourceCondition().remove(random.nextInt(newRuleForPopulation.getResourceCondition().size()));
                }

                // Constraints use their own limit, not the condition limit.
                int numOC = random.nextInt(maxNumC) + 1;
                while (newRuleForPopulation.getConstraint().size() > numOC) {
                    newRuleForPopulation.getConstraint().remove(random.nextInt(newRuleForPopulation.getConstraint().size()));
                }

                currentPopulation.add(getTreeFromRule(newRuleForPopulation, config.getGrammar()));
            }
        }

        // Random trees fill whatever is left up to the full population size, after any mined seeds
        // and carried-over trees.
        if (config.getAddRandomInitialPopulation()) {
            // Initialize the population using random trees
            Triple<String, String, String> seedTuple = uncoveredUPList.get(0);
            possibleActions.add(seedTuple.getThird());
            // Gathers the distinct actions of uncovered UPs with the same subject and resource as
            // the seed, seed action first. With seed (s,r,read) and uncovered (s,r,write),
            // (s,r,read), (s2,r,exec), the list becomes [read, write].
            for (Triple<String, String, String> tuple : uncoveredUPList) {
                if (tuple.getFirst().equals(seedTuple.getFirst()) && tuple.getSecond().equals(seedTuple.getSecond())) {
                    if (!possibleActions.contains(tuple.getThird())) {
                        possibleActions.add(tuple.getThird());
                    }
                }
            }
            // Its parity decides whether the grow or the full factory builds the condition trees
            // of the next random tree.
            int numRandomTrees = 0;

            // Build necessary initial trees (used to populate the initial population)
            GrowTreeFactory growTreeFactory = new GrowTreeFactory<>(config.getMaxTreeDepth(), config.getGrammar());
            FullTreeFactory fullTreeFactory = new FullTreeFactory<>(config.getMaxTreeDepth(), config.getGrammar());

            // Build class hierarchy info for the seed tuple
            String initSC = config.getObjectModel().get(seedTuple.getFirst()).getClass1();
            String initRC = config.getObjectModel().get(seedTuple.getSecond()).getClass1();

            // Walks the parent chain and records ancestors nearest first, without the starting
            // class; a class with no parent gives an empty list. Every class on the chain must be
            // in the class model.
            ArrayList<String> scSuperClass = new ArrayList<>();
            String tmpClass = initSC;
            while (config.getClassModel().get(tmpClass).getParentClass() != null) {
                tmpClass = config.getClassModel().get(tmpClass).getParentClass().getClassName();
                scSuperClass.add(tmpClass);
            }

            ArrayList<String> rcSuperClass = new ArrayList<>();
            tmpClass = initRC;
            while (config.getClassModel().get(tmpClass).getParentClass() != null) {
                tmpClass = config.getClassModel().get(tmpClass).getParentClass().getClassName();
                rcSuperClass.add(tmpClass);
            }

            // If seeding already reached the population size, no random tree is added.
            while (currentPopulation.size() < config.getPopulationSize()) {
                // Create an initial tree by code (all initial trees have the same skeleton: has 5 children)
                Node<String> rootOfNewTree = new Node<>(config.getGrammar().getStartingSymbol());
                Node<String> subResPairNode = new Node<>(config.getGrammar().getRules().get(rootOfNewTree.getContent()).get(0).get(1));
                Node<String> actionsNode = new Node<>(config.getGrammar().getRules().get(rootOfNewTree.getContent()).get(0).get(3));
                rootOfNewTree.getChildren().add(new Node<>(config.getGrammar().getRules().get(rootOfNewTree.getContent()).get(0).get(0)));
                rootOfNewTree.getChildren().add(subResPairNode);
                rootOfNewTree.getChildren().add(new Node<>(config.getGrammar().getRules().get(rootOfNewTree.getContent()).get(0).get(2)));
                rootOfNewTree.getChildren().add(actionsNode);
                rootOfNewTree.getChildren().add(new Node<>(config.getGrammar().getRules().get(rootOfNewTree.getContent()).get(0).get(4)));

                // Choose to include terms from the class hierarchy or not
                double scRand = random.nextDouble();
                double rcRand = random.nextDouble();
                String usedSC, usedRC;
                if (!scSuperClass.isEmpty() && scRand < 0.250) {
                    usedSC = scSuperClass.get(random.nextInt(scSuperClass.size())).toLowerCase();
                } else {
                    usedSC = initSC.toLowerCase();
                }
                if (!rcSuperClass.isEmpty() && rcRand < 0.250) {
                    usedRC = rcSuperClass.get(random.nextInt(rcSuperClass.size())).toLowerCase();
                } else {
                    usedRC = initRC.toLowerCase();
                }

                // Explore the grammar to build the initial tree
                Node<String> currentNode = subResPairNode;

                // For each production of the pair symbol, the first symbol is split on '_'. The
                // part before it loses its first character and the part after it loses its last,
                // which gives the subject and resource class names.
                for (List<String> rule : config.getGrammar().getRules().get(currentNode.getContent())) {
                    String sc = rule.get(0).split("_")[0].substring(1);
                    String rc = rule.get(0).split("_")[1].substring(0, rule.get(0).split("_")[1].length() - 1);
                    // The match is a substring test, and the first production that matches wins.
                    // If none matches, currentNode stays at subResPairNode and the steps below
                    // expand its own first production.
                    if (sc.toLowerCase().contains(usedSC) && rc.toLowerCase().contains(usedRC)) {
                        subResPairNode.getChildren().add(new Node<>(rule.get(0)));
                        // The pair node's only child is the one just added, so index 0 moves down
                        // to the chosen production symbol.
                        currentNode = currentNode.getChildren().get(0);
                        break;
                    }
                }

                // From the chosen symbol's first production, symbols 0 and 2 become condition
                // nodes expanded below and symbol 4 is the constraint root. Symbols 1 and 3 are
                // added as leaf nodes. The constraint is attached last, so the children keep
                // production order 0 to 4.
                Node<String> subjectNode = new Node<>(config.getGrammar().getRules().get(currentNode.getContent()).get(0).get(0));
                Node<String> resourceNode = new Node<>(config.getGrammar().getRules().get(currentNode.getContent()).get(0).get(2));
                String constraintSymbol = config.getGrammar().getRules().get(currentNode.getContent()).get(0).get(4);
                currentNode.getChildren().add(subjectNode);
                currentNode.getChildren().add(new Node<>(config.getGrammar().getRules().get(currentNode.getContent()).get(0).get(1)));
                currentNode.getChildren().add(resourceNode);
                currentNode.getChildren().add(new Node<>(config.getGrammar().getRules().get(currentNode.getContent()).get(0).get(3)));

                List<Node<String>> conditionNode = new ArrayList<>();
                conditionNode.add(subjectNode);
                conditionNode.add(resourceNode);

                // Each condition tree gets 3, 4 or 5, chosen uniformly, as the size argument of
                // the factory call.
                int[] varNum = new int[]{3, 4, 5};
                for (Node<String> c : conditionNode) {
                    // The condition symbol's first production has symbol 0 as a leaf child and
                    // symbol 1 built by a factory.
                    c.getChildren().add(new Node<>(config.getGrammar().getRules().get(c.getContent()).get(0).get(0)));
                    String conditionSymbol = config.getGrammar().getRules().get(c.getContent()).get(0).get(1);
                    int numVar = varNum[random.nextInt(3)];
                    Node<String> conditionTree = null;
                    // Even-numbered random trees use grow and odd ones full; both conditions of
                    // one tree use the same factory.
                    if (numRandomTrees % 2 == 0) {
                        conditionTree = growTreeFactory.build(random, conditionSymbol, numVar);
                    } else {
                        conditionTree = fullTreeFactory.build(random, conditionSymbol, numVar);
                    }
                    c.getChildren().add(conditionTree);
                }
                // The constraint is always grown with argument 3, whatever the tree's parity.
                Node<String> constraint = growTreeFactory.build(random, constraintSymbol, 3);
                currentNode.getChildren().add(constraint);

                // The actions node is expanded with the seed action only; other actions enter
                // trees only through ActionMutation.
                List<String> usage = new ArrayList<>();
                usage.add(seedTuple.getThird());
                expandMulValNode(actionsNode, usage, config.getGrammar());
                currentPopulation.add(rootOfNewTree);
                numRandomTrees++;
            }
        }

        // Counts generations; each pass through the loop below adds exactly one.
        int i = 0;
        List<Entry<Node<String>, double[]>> finalPopulation = null;
        // Working population keyed by tree, so HashMap equality on Node decides duplicates.
        // Tournament selection reads it, and truncation shrinks it back to the population size.
        Map<Node<String>, double[]> evaluatedTrees = new HashMap<>();

        // Trees whose simplified rule string does not decode (null rule) are printed and left out
        // of evaluatedTrees.
        List<Node<String>> incorrectTrees = new ArrayList<>();
        for (Node<String> tree : currentPopulation) {
            // Each tree is turned into a rule string, simplified and then decoded; offspring and
            // improvePolicy go through the same steps.
            String ruleString = ReBACFitnessHelper.simplifyRuleString(getRuleStringFromTree(tree, config.getGrammar()));
            Rule rule;
            Pair<Rule, Integer> decodedRule = ReBACFitnessHelper.processRule(ruleString, config);
            rule = decodedRule.getFirst();
            totalConstraintCheck += decodedRule.getSecond();
            if (rule == null) {
            	System.out.println(ruleString);
                incorrectTrees.add(tree);
            } else {
                // The noise variant wins when both flags are set; the getLorlaNix variant also
                // takes alpha; otherwise the plain fitness is used.
                if (config.getIsRunningNoiseExperiment()) {
                    evaluatedTrees.put(tree, ReBACFitnessHelper.computeFitnessNoise(rule, uncoveredUPList, allUPList, config.getAlpha()));
                } else if (config.getLorlaNix()) {
                    evaluatedTrees.put(tree, ReBACFitnessHelper.computeFitnessLog(rule, uncoveredUPList, allUPList, config.getAlpha()));
                } 
                else {
                    evaluatedTrees.put(tree, ReBACFitnessHelper.computeFitness(rule, uncoveredUPList, allUPList));
                }
            }
        }
        currentPopulation.removeAll(incorrectTrees);
        // Sorted up front so a ranked population is returned even when numGenerations is 0 or no
        // generation adds a tree.
        finalPopulation = new ArrayList<>(evaluatedTrees.entrySet());
        Collections.sort(finalPopulation, fitnessComparator);

        // Start search loop
        while (i < numGenerations) {
            // Apply tournament selection
            Node<String> t = selectByTournament(evaluatedTrees);

            Node<String> newSeed = null;
            boolean isCrossedOver = false;
            // Crossover happens with probability 1 - mutationProb; with mutationProb 0.8,
            // nextDouble is at least 0.8 in about 20% of generations.
            if (random.nextDouble() >= config.getMutationProb()) {
                isCrossedOver = true;
            }

            List<Node<String>> newTrees = null;
            if (!isCrossedOver) {
                // Decide the mutation operator
                if (possibleActions.size() > 1) {
                    ((ActionMutation) mutationOperators.get(3)).setPossibleActions(possibleActions);
                    // With at least two possible actions, the weighted choice covers all four
                    // operators in list order, and the returned index selects the operator.
                    int op = WeightedDistributor.getSingleChoice(
                        new double[] {
                            config.getSingleMutationSearchWeight(),
                            config.getDoubleMutationSearchWeight(),
                            config.getSimplifyMutationSearchWeight(),
                            config.getActionMutationSearchWeight()
                        },
                        random
                    );
                    newTrees = mutationOperators.get(op).apply(Collections.singletonList(t));
                } else {
                    // With one or no possible action, only three weights are given, so
                    // ActionMutation at index 3 cannot be chosen.
                    int op = WeightedDistributor.getSingleChoice(
                            new double[] {
                                config.getSingleMutationSearchWeight(),
                                config.getDoubleMutationSearchWeight(),
                                config.getSimplifyMutationSearchWeight()
                            },
                            random
                    );
                    newTrees = mutationOperators.get(op).apply(Collections.singletonList(t));
                }
                
            } else {
                // Use tournament selection to choose the second parent (for crossover)
                int op = random.nextInt(crossoverOperators.size());
                // The second parent comes from an independent tournament and may be the same tree
                // as the first.
                Node<String> t2 = selectByTournament(evaluatedTrees);
                List<Node<String>> parents = new ArrayList<>();
                parents.add(t);
                parents.add(t2);
                newTrees = crossoverOperators.get(op).apply(parents);
            }

            // Compute fitness for the new trees
            boolean isImproved = false;
            // A null or empty result uses up the generation without changing the population.
            if (newTrees != null && !newTrees.isEmpty()) {
                for (Node<String> newTree : newTrees) {
                    // Trees already in the map are not re-evaluated or replaced, so a duplicate
                    // offspring adds nothing.
                    if (evaluatedTrees.get(newTree) == null) {
                        String ruleString = ReBACFitnessHelper.simplifyRuleString(getRuleStringFromTree(newTree, config.getGrammar()));
                        Rule rule;
                        Pair<Rule, Integer> decodedRule = ReBACFitnessHelper.processRule(ruleString, config);
                        rule = decodedRule.getFirst();
                        totalConstraintCheck += decodedRule.getSecond();

                        // Offspring that do not decode are skipped. isImproved only records that
                        // at least one new decodable tree was added, not that fitness went up.
                        if (rule == null) {
                            continue;
                        } else {
                            isImproved = true;
                        }
                        double[] newTreeFitness;
                        if (config.getIsRunningNoiseExperiment()) {
                            newTreeFitness = ReBACFitnessHelper.computeFitnessNoise(rule, uncoveredUPList, allUPList, config.getAlpha());
                        } else if (config.getLorlaNix()) {
                            newTreeFitness = ReBACFitnessHelper.computeFitnessLog(rule, uncoveredUPList, allUPList, config.getAlpha());
                        } 
                        else {
                            newTreeFitness = ReBACFitnessHelper.computeFitness(rule, uncoveredUPList, allUPList);
                        }
                        evaluatedTrees.put(newTree, newTreeFitness);

                    }
                }

                // Re-sorted in every generation that produced offspring, and finalPopulation
                // becomes this very list.
                List<Entry<Node<String>, double[]>> candidatePopulation = new ArrayList<>(evaluatedTrees.entrySet());
                Collections.sort(candidatePopulation, fitnessComparator);
                finalPopulation = candidatePopulation;

                // No new tree was added, so the map cannot have grown and no truncation is needed.
                if (!isImproved) {
                    i++;
                    continue;
                } else {
                    // Removes entries from the end of the sorted list until the map is back to the
                    // population size; a new child can be dropped at once. With size 100 and two
                    // new trees, the two worst of 102 go. The removals also shrink
                    // finalPopulation, which is the same list.
                    while (evaluatedTrees.size() > config.getPopulationSize()) {
                        Entry<Node<String>, double[]> worstTree = candidatePopulation.remove(candidatePopulation.size() - 1);
                        evaluatedTrees.remove(worstTree.getKey());
                    }
                }
            } else {
                i++;
                continue;
            }
            i++;
        }
        System.out.println("NUMBER OF CONSTRAINT SATISFICATION CHECK FROM PROCESS RULES: " + totalConstraintCheck);
        return finalPopulation;
    }

    /**
     * This method is used to select parents for the genetic operators. It randomly chooses n candidates
     * and then selects the fittest one among those candidates.
     *
     * @param currentPopulation         the current population
     * @return                          the selected fittest individual
     */
    private Node<String> selectByTournament(Map<Node<String>, double[]> currentPopulation) {
        // Samples without replacement, using a partial Fisher–Yates shuffle of a copy of the
        // entries.
        List<Entry<Node<String>, double[]>> buffer = new ArrayList<>();
        List<Entry<Node<String>, double[]>> populationTemp = new ArrayList<>(currentPopulation.entrySet());

        int i = 0;
        int rand;
        int populationSize = populationTemp.size();
        while (i < config.getNumTournament()) {
            // Each pick is swapped into the shrinking tail so it cannot be drawn again. With 10
            // entries and a tournament of 3, picks come from indices 0–9, then 0–8, then 0–7.
            rand = random.nextInt(populationSize - i);
            Entry<Node<String>, double[]> tmp = populationTemp.get(rand);
            Entry<Node<String>, double[]> tmp1 = populationTemp.get(populationSize - 1 - i);
            populationTemp.set(populationSize - 1 - i, tmp);
            populationTemp.set(rand, tmp1);
            buffer.add(tmp);
            i++;
            // Stops once every entry has been drawn, so a tournament size above the population
            // size samples everyone.
            if (i == currentPopulation.size()) {
                break;
            }
        }

        // After sorting, index 0 holds the fittest sampled entry.
        Collections.sort(buffer, fitnessComparator);

        return buffer.get(0).getKey();
    }

    /**
     * This method runs the policy improvement phase. Each rule is repeatedly mutated using the single, double or
     * type mutation. A mutated rule replaces the original one if it stays valid, does not increase the WSC and
     * keeps all UPs covered. The improvement of a rule stops after maxImproveStep steps or after maxImproveStep / 2
     * unsuccessful steps in a row. Afterwards the rules are merged, simplified and redundant rules are removed.
     *
     * @param policyTrees   the trees represent rules from the current policy
     * @param maxImproveStep    the maximum number of steps to improve a rule before stopping
     *
     * @return              the improved policy (represented by rules) and its qualities
     */
    public Pair<List<Rule>, double[]> improvePolicy(List<Node> policyTrees, int maxImproveStep) {
    	// Qualities of the policy for evaluation
    	double[] qualities = new double[9];
        // Parallel arrays: index k holds one rule as a tree and as a decoded Rule. A null at k
        // means that rule was removed as redundant.
        Node[] currentSeedTrees;
        Rule[] currentSeedRules;
        
        // In standard mode the input trees must cover exactly the UP list; otherwise the message
        // is printed and the process exits with status 0.
        if (!config.getIsRunningNoiseExperiment() && !config.getLorlaNix()) {
            if (!checkConsistencyPolicyFromTree(policyTrees)) {
                System.out.println("INVALID POLICY TO IMPROVE");
                System.exit(0);
            }
        } 
        
        currentSeedTrees = new Node[policyTrees.size()];
        currentSeedRules = new Rule[policyTrees.size()];
        for (int i = 0; i < currentSeedTrees.length; i++) {
        	currentSeedTrees[i] = policyTrees.get(i);
            currentSeedRules[i] = processRule(simplifyRuleString(getRuleStringFromTree(currentSeedTrees[i], config.getGrammar())), config).getFirst();
        }
        
        
        System.out.println("Number of rules after search step: " + currentSeedTrees.length);
        // Counts rules whose improvement ended through the consecutive-failure limit.
        int nonimprovedRules = 0;

        List<Rule> finalPolicy;

        // Rules are improved in index order; a rule removed as redundant while an earlier one was
        // improved is null and is skipped.
        for (int ruleIdx = 0; ruleIdx < currentSeedTrees.length; ruleIdx++) {
            Node currentTree = currentSeedTrees[ruleIdx];
            if (currentTree == null) {
                continue;
            }
            Rule currentRule = currentSeedRules[ruleIdx];
            // Index 0 must be 0 for a mutated rule to count as valid in standard mode; index 2 is
            // compared as WSC and index 3 as a secondary value.
            int[] currentFitness = computeFitness(currentRule, config);

            Pair<Rule, Integer> decodedRule;
            int i = 0;
            int stopCounter = 0;
            // With maxImproveStep 10, at most 10 attempts are made, stopping after 5 failures in a
            // row; an accepted change resets the failure count. With maxImproveStep 1 the limit is
            // 0 and the loop never runs.
            while (i < maxImproveStep && stopCounter < maxImproveStep / 2) {
                int opIdx;
                // With a type probability of 0.2 and a single probability of 0.5: type mutation
                // 20%, single 0.8 × 0.5 = 40%, double 40%.
                if (random.nextDouble() < config.getTypeMutationProb()) {
                    opIdx = 2;
                } else {
                    double rand = random.nextDouble();
                    if (rand < config.getSingleMutationProbImprove()) {
                        opIdx = 0;
                    } else {
                        opIdx = 1;
                    }
                }

                // Always mutates the latest accepted tree, so accepted changes build on each
                // other.
                List<Node> newTrees = improvementGeneticOperators.get(opIdx).apply(Collections.singletonList(currentTree));

                // Every rejection path below adds one to both i and stopCounter before trying
                // again.
                if (newTrees == null) {
                    i++;
                    stopCounter++;
                    continue;
                }

                // Only the first tree the operator returns is used.
                Node newTreeBuf = newTrees.get(0);
                
                String newRuleString = simplifyRuleString(getRuleStringFromTree(newTreeBuf, config.getGrammar()));
                
            	decodedRule = ReBACFitnessHelper.processRule(newRuleString, config);
            	
            	Rule mutatedRule = null;
                // The rule may be null even when the returned pair is not; both cases count as a
                // failed attempt.
                if (decodedRule != null) {
                	mutatedRule = decodedRule.getFirst();
                }
                if (mutatedRule == null) {
                	i++;
                	stopCounter++;
                    continue;
                }
                
                // After a type mutation the tree is rebuilt from the decoded rule, so the stored
                // tree matches the rule exactly.
                if (opIdx == 2) {
                	newTreeBuf = getTreeFromRule(mutatedRule, config.getGrammar());
                }
                
            	// Used only in the log lines printed when a replacement is accepted.
            	String originalRuleString = simplifyRuleString(getRuleStringFromTree(currentTree, config.getGrammar()));
                int[] newFitness = ReBACFitnessHelper.computeFitness(mutatedRule, config);
                
                boolean areConstraintsValid = false;
                // Check if the coverage of new rule covers too much UNSEEN tuple
                if (config.getIsRunningNoiseExperiment() || config.getLorlaNix()) {
                    if (config.getAlpha() == 0) {
                        if (newFitness[0] == 0) {
                        	areConstraintsValid = true;
                        }
                    } else {
                    	int numUsedInvalidPairs = (int)(mutatedRule.getCoveredUP().size() * config.getAlpha());
                    	int numInvalidPairs = 0;
                        for (Triple t : mutatedRule.getCoveredUP()) {
                        	if (!config.getUPList().contains(t)) {
                        		numInvalidPairs++;
                        	}
                        }
                        if (numInvalidPairs <= numUsedInvalidPairs) {
                        	areConstraintsValid = true;
                        }
                    }
                } else {
                    // In standard mode only the fitness flag at index 0 decides validity.
                    if (newFitness[0] == 0) {
                    	areConstraintsValid = true;
                    }
                }
                
                if (!areConstraintsValid) {
                    i++;
                    stopCounter++;
                    continue;
                }
                
                // A larger index 2 rejects the mutation; an equal value goes on to the special
                // case below.
                if (newFitness[2] > currentFitness[2]) {
                	// Not better wsc
                    i++;
                    stopCounter++;
                    continue;
                }

                // Consider replacing the current seed rule by the new rule.
                // In general, if it is still valid and has no larger wsc, then replace.
                // Special case: fitness[2] == newFitness[2] and newFitness[3] >= fitness[3]
                // -> replace only if this makes other rules redundant and lowers the policy wsc;
                // those redundant rules are then removed.

                List<Rule> candidatePolicy = new ArrayList<>(), minedPolicy = new ArrayList<>();
                // Builds two lists with the same positions as the arrays: minedPolicy holds the
                // current rules and candidatePolicy the same rules with this one swapped for the
                // mutated rule. Nulls keep the positions aligned, so indices returned by
                // removeRedundantRules point back into the arrays. The tree is matched by
                // reference.
                for (int k = 0; k < currentSeedTrees.length; k++) {
                    Node tree = currentSeedTrees[k];
                    if (tree == null) {
                    	// The seed was already considered and removed due to redundancy
                        minedPolicy.add(null);
                        candidatePolicy.add(null);
                        continue;
                    }
                    
                    if (tree == currentTree) {
                    	// Temporarily replaced the current seed by the new rule
                        candidatePolicy.add(mutatedRule);
                    } else {
                        candidatePolicy.add(currentSeedRules[k]);
                    }
                    minedPolicy.add(currentSeedRules[k]);
                }
                
                // Stays empty outside the special case, so redundant rules are removed only when
                // that case accepts a change.
                List<Integer> removedIndices = new ArrayList<>();
                
                // Special case: same wsc and no worse secondary fitness
                if (newFitness[2] == currentFitness[2] && newFitness[3] >= currentFitness[3]) {
                	// Check if the new rule covers redundant UP
                	if (currentRule.getCoveredUP().containsAll(mutatedRule.getCoveredUP())) {
                		// Rejected when every UP the mutated rule covers was already covered by
                		// the current rule.
                		i++;
                        stopCounter++;
                        continue;
                	} else {
                		// This call also removes the redundant rules from candidatePolicy. The
                		// change is accepted only if the current rule survives, at least one other
                		// rule is removed, and the reduced candidate policy has a lower WSC than
                		// the unchanged one.
                		removedIndices = removeRedundantRules(candidatePolicy, config);
                		// Check if it generates any redundant rule AND whether it is good to replace
                		if (!removedIndices.contains(ruleIdx) && 
                				!removedIndices.isEmpty() &&
                				PolicyQuality.computePolicyWSC(minedPolicy) > PolicyQuality.computePolicyWSC(candidatePolicy)) {
                			// Accept the replacement; the redundant rules are removed below
                		} else {
                			i++;
                			stopCounter++;
                			continue;
                		}
                	}
                }
                // Final check if the new rule causes under-assignments
                if (!PolicyQuality.computePolicyCoveredUP(candidatePolicy).containsAll(config.getUPList())) {
                	i++;
                    stopCounter++;
                    continue;
                }

                // Here, if it passes all the above tests, the original seed is replaced by a new rule (mutatedRule which originates from newTreeBuf).
                currentSeedTrees[ruleIdx] = newTreeBuf;
                currentSeedRules[ruleIdx] = mutatedRule;
                currentTree = newTreeBuf;
                currentRule = mutatedRule;
                currentFitness = newFitness;
                
                // Apply removal of redundant rules
                for (int ir : removedIndices) {
                	// The redundant rules are nulled at their original indices, so the outer loop
                	// skips them.
                	currentSeedTrees[ir] = null;
                	currentSeedRules[ir] = null;
                }
                System.out.println("Replace by mutation:" + opIdx);
                System.out.println("Chosen rule: " + originalRuleString);
                System.out.println("New Rule: " + newRuleString);
                i++;
                stopCounter = 0;
            }
            // Ending here means the failure limit, not the step limit, stopped this rule.
            if (stopCounter >= maxImproveStep / 2) {
                nonimprovedRules++;
                continue;
            }
        }
        System.out.println("NUMBER OF EARLY STOPS: " + nonimprovedRules);
        // Keeps the non-null rules in index order.
        finalPolicy = new ArrayList<>();
        for (Rule rule : currentSeedRules) {
        	if (rule != null) {
        		finalPolicy.add(rule);
        	}
        }
        for (Rule rule : finalPolicy) {
        	// Quality is measured against the UP list; the noise branch later compares its first
        	// component with tau.
        	rule.setQuality(ReBACMinerHelper.computeRuleQuality(rule, config.getUPList(), config));
        }
        // Merges once, then alternates simplify and merge. It stops when simplification reports no
        // change or a merge after it reports no change.
        ReBACMinerHelper.mergeRules(finalPolicy, config, config.getAlpha());
        boolean isSimplified = true;
        while (true) {
        	isSimplified = ReBACMinerHelper.simplifyRules(finalPolicy, config, false, config.getRemoveConditionThreshold(), config.getAlpha());
            if (isSimplified) {
            	if (ReBACMinerHelper.mergeRules(finalPolicy, config, config.getAlpha())) {
            		continue;
            	} else {
            		break;
            	}
            } else {
            	break;
            }
        }
        // Final redundancy check (and remove redudancy if any)
        removeRedundantRules(finalPolicy, config);
        
        // In standard mode the final policy must again cover exactly the UP list or the process
        // exits. Only quality slots 0 to 5 are filled; 6 to 8 stay 0.
        if (!config.getIsRunningNoiseExperiment() && !config.getLorlaNix()) {
            if (!checkConsistencyPolicyFromRule(finalPolicy)) {
                System.out.println("FINAL CONSISTENCY CHECK");
                System.exit(0);
            }
            System.out.println("COMPARE WITH SIMPLIFIED AND MERGED INPUT RULES ========================");
            double syntaticSimilarity = PolicyQuality.policySyntacticSimilarity(finalPolicy, config.getSimplifiedInputRules(), config);
            qualities[0] = syntaticSimilarity;
            System.out.println("Syntatic Similarity = " + syntaticSimilarity);
            double minedSyntaticSimilarity = PolicyQuality.policySyntacticSimilarity(config.getMinedRulesFromReBAC(), config.getSimplifiedInputRules(), config);
            qualities[1] = minedSyntaticSimilarity;
            System.out.println("Syntatic Similarity of the input mined policy = " + minedSyntaticSimilarity);
            double semanticSimilarity = PolicyQuality.policySemanticSimilarity(finalPolicy, config.getSimplifiedInputRules());
            qualities[2] = semanticSimilarity;
            System.out.println("Semantic Similarity = " + semanticSimilarity);
            double minedSemanticSimilarity = PolicyQuality.policySemanticSimilarity(config.getMinedRulesFromReBAC(), config.getSimplifiedInputRules());
            qualities[3] = minedSemanticSimilarity;
            System.out.println("Semantic Similarity of the input mined policy = " + minedSemanticSimilarity);
            int wsc = PolicyQuality.computePolicyWSC(finalPolicy);
            qualities[4] = wsc;
            System.out.println("WSC= " + wsc);
            int minedWsc = PolicyQuality.computePolicyWSC(config.getMinedRulesFromReBAC());
            qualities[5] = minedWsc;
            System.out.println("Mined Input WSC = " + minedWsc);
            System.out.println("Simplified Input WSC = " + PolicyQuality.computePolicyWSC(config.getSimplifiedInputRules()));
            System.out.println("Input Policy Size = " + config.getSimplifiedInputRules().size());
            System.out.println("Result Policy Size = " + finalPolicy.size() + "\n");
        } else if (config.getIsRunningNoiseExperiment()) {
            // Rules whose quality first component is below tau are collected and then removed from
            // the final policy.
            List<Rule> policyBuf = new ArrayList<>();
        	for (Rule rule : finalPolicy) {
        		if (rule.getQuality().firstComponent < config.getTau()) {
                    policyBuf.add(rule);
                }
            }
        	finalPolicy.removeAll(policyBuf);
        	Set<Triple<String, String, String>> coverage = PolicyQuality.computePolicyCoveredUPNoise(finalPolicy, config);
        	// Triples in the UP list that the policy does not cover are stored as
        	// over-assignments; covered triples outside the list are stored as under-assignments.
        	Set<Triple<String, String, String>> overAssignment = new HashSet<>(config.getUPList());
        	overAssignment.removeAll(coverage);
        	config.setDetectedOverAssignment(overAssignment);
        	Set<Triple<String, String, String>> underAssignment = new HashSet<>(coverage);
        	underAssignment.removeAll(config.getUPList());
        	config.setDetectedUnderAssignment(underAssignment);
        	System.out.println("============== COMPARISON STATS ==============");
            double syntaticSimilarity = PolicyQuality.policySyntacticSimilarity(finalPolicy, config.getSimplifiedInputRules(), config);
            qualities[0] = syntaticSimilarity;            
            System.out.println("Syntatic Similarity = " + syntaticSimilarity);
            double semanticSimilarity = PolicyQuality.policySemanticSimilarity(finalPolicy, config.getSimplifiedInputRules());
            qualities[1] = semanticSimilarity;
            System.out.println("Semantic Similarity = " + semanticSimilarity);
            int wsc = PolicyQuality.computePolicyWSC(finalPolicy);
            qualities[2] = wsc;
            System.out.println("WSC = " + wsc);
            // Each side is compared with the matching set stored in config by Jaccard similarity,
            // filling slots 3 and 4.
            double jaccardOA = setSimilarity(config.getDetectedOverAssignment(), config.getOverAssignment());
            qualities[3] = jaccardOA;
            System.out.println("Over-assignment jaccard: " + jaccardOA);
            double jaccardUA = setSimilarity(config.getDetectedUnderAssignment(), config.getUnderAssignment());
            qualities[4] = jaccardUA;
            System.out.println("Under-assignment jaccard: " + jaccardUA);
            double jaccardCoverage = setSimilarity(coverage, PolicyQuality.computePolicyCoveredUPNoise(config.getSimplifiedInputRules(), config));
            qualities[5] = jaccardCoverage;
            System.out.println("Policy meaning jaccard: " + jaccardCoverage);
        } else {
        	// Covered triples outside the UP list are stored in config as additional tuples, then
        	// compared below with the tuples removed from the log.
        	Set<Triple<String, String, String>> prevCoverage = PolicyQuality.computePolicyCoveredUPNoise(finalPolicy, config);
        	Set<Triple<String, String, String>> addedTuples = new HashSet<>(prevCoverage);
        	addedTuples.removeAll(config.getUPList());
        	config.setAdditionalTuplesFromMinedPolicies(addedTuples);
        	System.out.println("============== COMPARISON STATS ==============");
            double syntaticSimilarity = PolicyQuality.policySyntacticSimilarity(finalPolicy, config.getSimplifiedInputRules(), config);
            qualities[0] = syntaticSimilarity;
            System.out.println("Syntatic Similarity (compared to simplified original input rules) = " + syntaticSimilarity);
            double semanticSimilarity = PolicyQuality.policySemanticSimilarity(finalPolicy, config.getSimplifiedInputRules());
            qualities[1] = semanticSimilarity;
            System.out.println("Semantic Similarity (compared to simplified original input rules) = " + semanticSimilarity);
            // Slots 7 and 8 compare against the rule model, while slots 0 and 1 compare against
            // the simplified input rules.
            double syntaticSimilarityOriginal = PolicyQuality.policySyntacticSimilarity(finalPolicy, config.getRuleModel(), config);
            qualities[7] = syntaticSimilarityOriginal;
            System.out.println("Syntatic Similarity (compared to original input rules) = " + syntaticSimilarityOriginal);
            double semanticSimilarityOriginal = PolicyQuality.policySemanticSimilarity(finalPolicy, config.getRuleModel());
            qualities[8] = semanticSimilarityOriginal;
            System.out.println("Semantic Similarity (compared to original input rules) = " + semanticSimilarityOriginal);
            double jaccardDeletion = setSimilarity(config.getRemovedTuplesFromLog(), config.getAdditionalTuplesFromMinedPolicies());
            qualities[6] = jaccardDeletion;
            System.out.println("Removed tuples from log jaccard: " + jaccardDeletion);
            int wsc = PolicyQuality.computePolicyWSC(finalPolicy);
            qualities[2] = wsc;
            System.out.println("WSC = " + wsc);
            Set<Triple<String, String, String>> coverageOfOriginalInputPolicy = PolicyQuality.computePolicyCoveredUPNoise(config.getSimplifiedInputRules(), config);
            double jaccardCoverage = setSimilarity(prevCoverage, coverageOfOriginalInputPolicy);
            qualities[5] = jaccardCoverage;
            System.out.println();
            System.out.println("Policy meaning similarity: " + jaccardCoverage);
            Set<Triple<String, String, String>> mined = new HashSet<>(prevCoverage);
            mined.removeAll(coverageOfOriginalInputPolicy);
            // Both ratios divide by the mined policy's coverage size: 8 triples out of 100 not
            // covered by the input policy give 0.08. An empty coverage makes the floating-point
            // division NaN.
            double overAssignmentRatio = ((double)mined.size() / prevCoverage.size());
            qualities[3] = overAssignmentRatio;
            System.out.println("Mined policy over-assigment ratio: " + overAssignmentRatio);
            Set<Triple<String, String, String>> org = new HashSet<>(coverageOfOriginalInputPolicy);
            org.removeAll(prevCoverage);
            double underAssignmentRatio = ((double)org.size() / prevCoverage.size());
            qualities[4] = underAssignmentRatio;
            System.out.println("Mined policy under-assignmen ratio: " + underAssignmentRatio);
        }
        return new Pair<>(finalPolicy, qualities);
    }
    
    /**
     * Jaccard similarity, counted on copies so neither input set changes. {a,b,c} and {b,c,d}
     * share 2 of 4 elements, giving 0.5; two empty sets give 1.0.
     */
    public static <T> double setSimilarity(Set<T> A, Set<T> B) {
    	Set<T> intersection = new HashSet<>(A);
    	intersection.retainAll(B);
    	Set<T> union = new HashSet<>(A);
    	union.addAll(B);
    	if (union.isEmpty()) {
    		return 1.0;
    	}
    	return (double)intersection.size() / union.size();
    }
    
    /**
     * Each tree is decoded through the same steps as elsewhere, its covered UPs are computed, and
     * the rule is added in input order.
     */
    public List<Rule> translatePolicyFromTreesToRules(List<Node> policyTree) {
    	Rule rule;
    	List<Rule> policy = new ArrayList<>();
    	for (Node tree : policyTree) {
            rule = processRule(simplifyRuleString(getRuleStringFromTree(tree, config.getGrammar())), config).getFirst();
            computeCoveredUP(rule, config);
            policy.add(rule);
        }
    	return policy;
    }
    
    public boolean checkConsistencyPolicyFromTree(List<Node> policyTree) {
    	return checkConsistencyPolicyFromRule(translatePolicyFromTreesToRules(policyTree));
    }
    
    /**
     * True only when the policy's coverage and the UP list are equal as sets, checked by
     * containment both ways, so duplicates in the UP list do not matter.
     */
    public boolean checkConsistencyPolicyFromRule(List<Rule> policy) {
    	Set<Triple<String, String, String>> coveredUP = new HashSet<>();
    	for (Triple<String, String, String> t : computePolicyCoveredUP(policy)) {
    		coveredUP.add(t);
    	}
    	
    	if (config.getUPList().containsAll(coveredUP) && coveredUP.containsAll(config.getUPList())) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * The actual mining process that first loops to find the tree trees (represents rules) that cover all the UP tuples
     * and then tries to improve the computed trees (represents rules) by mutation
     *
     * @param currentPolicyTree the policy to improve when only the improvement step is run
     * @param numGenerations    the number of generations for the evolution search
     * @param maxImproveStep    the maximum number of step in the improvement phase
     *
     * @return                  the output policy
     */
    public Pair<List<Rule>, double[]> evolve(List<Node> currentPolicyTree, int numGenerations, int maxImproveStep) {
        // In improve-only mode the search is skipped and the given trees are improved directly.
        if (!config.getIsImproveStepOnly()) {
            List<Node> improveCandidateTrees = new ArrayList<>();
            // allUP stays fixed as the list every fitness call is measured against, while
            // remainingUP shrinks as rules are accepted.
            List<Triple<String, String, String>> allUP = new ArrayList<>(config.getUPList());
            List<Triple<String, String, String>> remainingUP = new ArrayList<>(allUP);
            // Trees passed as extra seeds into the next search; it starts empty.
            List<Node<String>> populationOfTree = new ArrayList<>();
            int counter = 0;
            // The loop ends only when every UP is covered. Re-sorting each round decides which
            // triple searchPolicy uses as its seed.
            while (remainingUP.size() > 0) {
                System.out.println("Number of uncovered UPs: " + remainingUP.size());
                Collections.sort(remainingUP, new UPComparator(config));
                List<Entry<Node<String>, double[]>> evolutionaryNewPolicy = searchPolicy(populationOfTree, remainingUP, allUP, numGenerations);
                counter++;
                // The first entry of the sorted population is taken as the best tree.
                Node<String> newBestTree = evolutionaryNewPolicy.get(0).getKey();
                Set<Triple<String, String, String>> coveredUP = new HashSet<>();
                Rule newBestRule = processRule(simplifyRuleString(getRuleStringFromTree(newBestTree, config.getGrammar())), config).getFirst();
                // A nonzero index 0 means the best rule is not accepted, so nothing is removed
                // this round.
                if (evolutionaryNewPolicy.get(0).getValue()[0] != 0) {
                    System.out.println("Does not find any rule in this iteration!");
                    System.out.println("Chosen tuple: " + remainingUP.get(0));
                } else {
                    coveredUP.addAll(newBestRule.getCoveredUP());
                    int tmp = remainingUP.size();
                    // removeAll drops every occurrence of each covered triple from the remaining
                    // list.
                    remainingUP.removeAll(coveredUP);
                    int removeCounter = tmp - remainingUP.size();
                    System.out.println("Number of remove UP: " + removeCounter);

                    // A valid best rule that covers no remaining UP is reported, with its coverage
                    // recomputed for the count, and its tree is not kept.
                    if (removeCounter == 0) {
                        computeCoveredUP(newBestRule, config);
                        System.out.println("Number of covered UP of the best rules: " + newBestRule.getCoveredUP().size());
                        System.out.println("Chosen tuple: " + remainingUP.get(0));
                        System.out.println("Chosen Rule: " + newBestRule);
                    } else {
                        improveCandidateTrees.add(newBestTree);
                    }
                }
                // When reusing, each returned population is appended, so the seeds from every
                // earlier round build up; otherwise each search starts without carried trees.
                if (config.getIsReusingPopulation()) {
                    for (Entry<Node<String>, double[]> ent : evolutionaryNewPolicy) {
                        populationOfTree.add(ent.getKey());
                    }
                } else {
                    populationOfTree.clear();
                }
            }
            System.out.println("DONE WITH EVOLUTIONARY SEARCH");
            System.out.println("NUMBER OF SEED TUPLES USED: " + counter);
            // Only trees that removed at least one uncovered UP are passed to the improvement
            // phase.
            return improvePolicy(improveCandidateTrees, maxImproveStep);
        } else {
            return improvePolicy(currentPolicyTree, maxImproveStep);
        }
    }
    
    /**
     * Compares rules pairwise by covered UPs and returns the indices of removed rules as positions
     * in the list before removal. It also removes those rules from the list. Null entries are
     * skipped and left in place.
     */
    public static ArrayList<Integer> removeRedundantRules(List<Rule> policy, Config config) {
    	ArrayList<Integer> found = new ArrayList<>();
    	Set<Rule> failed = new HashSet<>();
    	
    	for (int ri = 0; ri < policy.size(); ri++) {
    		Rule rule = policy.get(ri);
    		if (failed.contains(rule) || rule == null) {
    			continue;
    		}
    		for (int rj = 0; rj < policy.size(); rj ++) {
    			Rule otherRule = policy.get(rj);
    			if ((rule != otherRule) && (!failed.contains(otherRule)) && otherRule != null) {
    				// When two rules cover the same set, the one with the larger WSC is dropped,
    				// and on a tie the other rule is dropped. If the current rule is dropped, the
    				// inner loop stops.
    				if (otherRule.getCoveredUP().containsAll(rule.getCoveredUP()) &&
    						rule.getCoveredUP().containsAll(otherRule.getCoveredUP())) {
    					if (rule.getWSC() > otherRule.getWSC()) {
    						failed.add(rule);
            				found.add(ri);
        					break;
    					} else {
        					failed.add(otherRule);
    						found.add(rj);
    					}
    				} else if (otherRule.getCoveredUP().containsAll(rule.getCoveredUP())) {
    					failed.add(rule);
        				found.add(ri);
    					break;
    				} else if (rule.getCoveredUP().containsAll(otherRule.getCoveredUP())) {
    					failed.add(otherRule);
        				found.add(rj);
    				}
    			}
    		}
    	}
    	
    	// Removal happens only after all pairs are checked, so the returned indices still refer to
    	// the original positions.
    	policy.removeAll(failed);
    	
    	return found;
    }
}
