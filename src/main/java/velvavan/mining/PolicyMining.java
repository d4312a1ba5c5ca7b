/*
 * Runs the CFGGPEvolver over batches of generated datasets and measures how close the evolved rule
 * sets come to the input rules. main reads one configuration file and loops over every tuning
 * parameter set. It then picks a mode (log data, noise data, or neither) and loops over levels,
 * policy sizes and dataset indices, calling mineReBACPolicy once per dataset. Each call builds a
 * fresh Config from the same file, parses the dataset, rules and grammar, and stores on every rule
 * the UP triples it covers. It then evolves a policy, writes a per-dataset report, and returns the
 * CPU time and the evolver's metric array. main gathers these into a stats matrix and writes the
 * mean and standard deviation for each size to a summary file.
 */
package velvavan.mining;

import velvavan.core.Node;
import util.Pair;
import velvavan.rebac.ParseDerivationTree;
import util.Parser;
import velvavan.rebac.PolicyQuality;
import velvavan.rebac.ReBACFitnessHelper;
import util.Rule;
import util.Time;
import util.Triple;
import velvavan.util.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Has no fields. Each mineReBACPolicy call creates its own Config, Random and evolver, so runs
 * share no state through this instance. Only the files they write and the console output are
 * shared.
 */
public class PolicyMining {


    /**
     * Mines one dataset and returns the CPU time spent from the start of evolution to the end of
     * the report, together with the evolver's metric array. The mode comes from the Config re-read
     * from configPath, not from the caller. main and this method therefore agree on the branch
     * only because both read the same file. upListPath is written only in the mode with neither
     * noise nor log data. noiseDataPath and logDataPath are read only when their mode flag is set
     * and the string is non-empty. Any I/O or parse failure is thrown to the caller.
     */
    public Pair<Long,double[]> mineReBACPolicy(String abacDataPath, String minedRulesPath, String simplifiedInputRulesPath, String grammarPath, String outPath, String upListPath, String noiseDataPath, String logDataPath, String configPath, TuningConfig.TuningParameters tuningParameters) throws Exception {
        // A new Config per call keeps parsed rules, UP lists and grammar from one dataset out of
        // the next. main's own Config is never passed here.
        Config config = new Config();
        Config.readConfiguration(configPath, config);
        // Input data is parsed before the simplified rules, so the rule parser and the coverage
        // computations below run against a Config that already holds the dataset.
        Parser.parseInputFile(abacDataPath, config);
        Parser.parseSimplifiedInputRules(simplifiedInputRulesPath, config);
        // Compute covered UP for initial input rules
        for(Rule simplifiedInputRule : config.getSimplifiedInputRules()){
            // computeCoveredUP returns a pair; only its first element, the list of covered
            // triples, is kept. It is stored on the rule so later similarity checks can read it
            // through getCoveredUP without recomputing.
            ArrayList<Triple<String, String, String>> tuplesCoveredByRule =  ReBACFitnessHelper.computeCoveredUP(simplifiedInputRule, config).getFirst();
            simplifiedInputRule.setCoveredUP(tuplesCoveredByRule);
        }
        // Compute covered UP for original policy rules
        for(Rule rule : config.getRuleModel()){
            // Coverage is stored for each rule of getRuleModel here as well. The block at the end
            // of the non-noise, non-log path recomputes and overwrites it with the same call.
            ArrayList<Triple<String, String, String>> tuplesCoveredByRule =  ReBACFitnessHelper.computeCoveredUP(rule, config).getFirst();
            rule.setCoveredUP(tuplesCoveredByRule);
        }
        // An empty path skips parsing even when the noise flag is set. main passes "" in every
        // mode except the noise mode, so the file is read only there.
        if(config.getIsRunningNoiseExperiment() && !noiseDataPath.isEmpty()) {
            Parser.parseNoiseDataFile(noiseDataPath, config);
        }
        // Same guard for log data. getLorlaNix is the flag main also uses to choose its log-data
        // loop, and only that loop passes a non-empty logDataPath.
        if(config.getLorlaNix() && !logDataPath.isEmpty()) {
            Parser.parseLogDataFile(logDataPath, config);
        }
        // The grammar must be set before getTreeFromRule and getRuleStringFromTree run below,
        // because both read it from config.
        config.setGrammar(Utils.parseFromFile(new File(grammarPath)));
        // new Random() with no seed takes its seed from the system, so two runs on the same
        // dataset and settings can yield different policies.
        Random random = new Random();
        // Runs after the input file is parsed, since the domain sizes can only come from data
        // already loaded into config.
        Config.computeClassAttrDomainSizes(config);
        // Stays empty in noise and log modes, where no mined rules are parsed. In that case the
        // evolver receives an empty list of starting trees.
        List<Node> initialTree = new ArrayList<>();
        // Initial CFG tree from Mined Policy
        if(!config.getIsRunningNoiseExperiment() && !config.getLorlaNix()) {
            // Mined rules are loaded only in the plain mode. The noise and log modes start without
            // them.
            Parser.parseMinedRulesFromReBAC(minedRulesPath, config);
            for(Rule minedRuleFromReBAC : config.getMinedRulesFromReBAC()) {
                // Each mined rule becomes a derivation tree under the grammar. That tree, not the
                // rule object, is what the evolver starts from.
                Node tree = ParseDerivationTree.getTreeFromRule(minedRuleFromReBAC, config.getGrammar());
                initialTree.add(tree);
                // Turns the tree back into rule text, simplifies it and parses it again. The
                // result, minedRule, is a round-trip copy of minedRuleFromReBAC used only for the
                // check that follows.
                String minedRuleString = ParseDerivationTree.getRuleStringFromTree(tree, config.getGrammar());
                String simplifiedMinedRuleString = ReBACFitnessHelper.simplifyRuleString(minedRuleString);
                Rule minedRule = ReBACFitnessHelper.processRule(simplifiedMinedRuleString, config).getFirst();
                // Compute covered UP for mined rules
                ArrayList<Triple<String, String, String>> minedTuplesCoveredByRule = ReBACFitnessHelper.computeCoveredUP(minedRuleFromReBAC, config).getFirst();
                minedRuleFromReBAC.setCoveredUP(minedTuplesCoveredByRule);
                // Two containsAll checks in both directions test that the two coverage lists hold
                // the same triples, ignoring order and repeats. For example, lists [a,b] and
                // [b,a,a] pass, but [a,b] and [a] fail. On a mismatch both rules are printed so
                // the round trip through the grammar can be inspected, and the run carries on.
                if(!minedRule.getCoveredUP().containsAll(minedRuleFromReBAC.getCoveredUP()) || !(minedRuleFromReBAC.getCoveredUP().containsAll((minedRule.getCoveredUP())))) {
                    System.out.println(minedRuleFromReBAC);
                    System.out.println(minedRule);
                }
            }

            // Compute covered UP for mined rules
            for(Rule rule : config.getMinedRulesFromReBAC()){
                // Recomputes coverage for every mined rule after the loop. The values stored here
                // are what computePolicyCoveredUP reads just below.
                ArrayList<Triple<String, String, String>> minedTuplesCoveredByRule =  ReBACFitnessHelper.computeCoveredUP(rule, config).getFirst();
                rule.setCoveredUP(minedTuplesCoveredByRule);
            }
            // Compute covered UP for original policy rules
            for(Rule rule : config.getRuleModel()){
                ArrayList<Triple<String, String, String>> tuplesCoveredByRule =  ReBACFitnessHelper.computeCoveredUP(rule, config).getFirst();
                rule.setCoveredUP(tuplesCoveredByRule);
            }

            // Copies the policy's covered list into a set so that a set difference can be taken.
            // Duplicate triples collapse to one entry, using Triple's equality.
            Set<Triple> minedCoveredUP = new HashSet<>();
            List<Triple<String, String, String>> minedUP = PolicyQuality.computePolicyCoveredUP(config.getMinedRulesFromReBAC());
            for (Triple t : minedUP) {
                minedCoveredUP.add(t);
            }
            // The known UP list from config, copied into a set for the same difference.
            Set<Triple> upListSet = new HashSet<>();
            for(Triple t : config.getUPList()) {
                upListSet.add(t);
            }
            // Holds the triples the mined policy covers that are not in the known UP list. The
            // copy constructor keeps minedCoveredUP intact while removeAll shrinks the new set.
            Set<Triple> falsePositives = new HashSet<>(minedCoveredUP);
            falsePositives.removeAll(upListSet);

            // Union of the coverage of the original policy rules, built the same way so it can be
            // checked against the UP list.
            Set<Triple> originalCoveredUP = new HashSet<>();
            List<Triple<String, String, String>> originalUP = PolicyQuality.computePolicyCoveredUP(config.getRuleModel());
            for (Triple t : originalUP) {
                originalCoveredUP.add(t);
            }
            // The original policy must cover exactly the known UP list
            if(!config.getUPList().containsAll(originalCoveredUP) || !originalCoveredUP.containsAll(config.getUPList())) {
                System.out.println("INVALID ORIGINAL POLICY");
            }
        }

        // Tuning parameters are set before the evolver is built, so the config handed to
        // CFGGPEvolver already carries this run's settings.
        config.setTuningParameters(tuningParameters);
        CFGGPEvolver evolver = new CFGGPEvolver(config, random);
        // The clock starts after all parsing and coverage work. The reported time therefore covers
        // evolution and report writing, not input loading.
        long start = Time.getCpuTime();
        // evolve returns the final rule list and a metric array whose layout depends on the mode.
        // The report labels below read it as follows. Plain mode: 0 to 5 are syntactic, mined
        // syntactic, semantic, mined semantic, WSC and mined WSC. Noise mode: 0 to 5 are
        // syntactic, semantic, WSC, over-assignment, under-assignment and policy meaning. Log mode
        // also reads 6 to 8.
        Pair<List<Rule>,double[]> pair = evolver.evolve(initialTree, config.getNumGenerationsSearch(), config.getNumGenerationsImprove());
        // Opened once before the mode branches. Each branch writes its own sections and closes bw,
        // which also closes this FileWriter.
        FileWriter fileWriter = new FileWriter(outPath);
        BufferedWriter bw = new BufferedWriter(fileWriter);

        // Same test as the block above, so this branch runs exactly when mined rules were parsed
        // and checked.
        if(!config.getIsRunningNoiseExperiment() && !config.getLorlaNix()) {
            // Compare improved policy with simplified input rules
            Map<Rule, Set<Pair<Rule,Double>>> matchedSyntacticOriginalRulesMap = PolicyQuality.checkPolicySyntacticSimilarity(pair.getFirst(), config.getSimplifiedInputRules(), config);
            // count only numbers the entries in the report, in the map's iteration order. It is
            // reset before the semantic section.
            int count = 1;
            bw.write("============== COMPARE IMPROVED POLICY AND INPUT RULES SYNTACTICALLY ==============\n");
            for (Rule inputRule : matchedSyntacticOriginalRulesMap.keySet()) {
                bw.write(count + ")\n");
                bw.write("Input rule: " + "\n" + inputRule + "\n");
                // Checks for null before iterating, because a missing match set would otherwise
                // throw when the for-each loop reads it.
                if (matchedSyntacticOriginalRulesMap.get(inputRule) != null) {
                    bw.write("Similar output rules: " + "\n");
                    for (Pair<Rule, Double> matchedRule : matchedSyntacticOriginalRulesMap.get(inputRule)) {
                        bw.write(matchedRule.getFirst() + "\n");
                        bw.write("Syntactic Similarity: " + matchedRule.getSecond() + "\n\n");
                    }
                }
                else {
                    bw.write("\n\n");
                }
                count++;
            }

            // Same layout as the syntactic section, but pairs come from semantic similarity, which
            // works on the coverage stored on the rules earlier.
            Map<Rule, Set<Pair<Rule,Double>>> matchedSemanticOriginalRulesMap = PolicyQuality.checkPolicySemanticSimilarity(pair.getFirst(), config.getSimplifiedInputRules(), config);
            count = 1;
            bw.write("============== COMPARE IMPROVED POLICY AND INPUT RULES SEMANTICALLY ==============\n");
            for (Rule inputRule : matchedSemanticOriginalRulesMap.keySet()) {
                bw.write(count + ")\n");
                bw.write("Input rule: " + "\n" + inputRule + "\n");
                if (matchedSemanticOriginalRulesMap.get(inputRule) != null) {
                    bw.write("Similar output rules: " + "\n");
                    for (Pair<Rule, Double> matchedRule : matchedSemanticOriginalRulesMap.get(inputRule)) {
                        bw.write(matchedRule.getFirst() + "\n");
                        bw.write("Semantic Similarity: " + matchedRule.getSecond() + "\n\n");
                    }
                }
                else {
                    bw.write("\n\n");
                }
                count++;
            }

            // In this mode indices 0 to 5 alternate between the evolved policy and the mined input
            // policy, as the labels show.
            double[] policySimilarity = pair.getSecond();
            bw.write("COMPARE WITH SIMPLIFIED AND MERGED INPUT RULES ========================\n");
            bw.write("Syntatic Similarity = " + policySimilarity[0] + "\n");
            bw.write("Syntatic Similarity of the input mined policy = " + policySimilarity[1] + "\n");
            bw.write("Semantic Similarity = " + policySimilarity[2] + "\n");
            bw.write("Semantic Similarity of the input mined policy = " + policySimilarity[3] + "\n");
            bw.write("WSC = " + policySimilarity[4] + "\n");
            bw.write("Mined Input WSC = " + policySimilarity[5] + "\n");

            // Debugging information output to console
            System.out.println("Simplified Input WSC = " + PolicyQuality.computePolicyWSC(config.getSimplifiedInputRules()) + "\n");
            System.out.println("Input Policy Size = " + config.getSimplifiedInputRules().size() + "\n");
            System.out.println("Result Policy Size = " + pair.getFirst().size() + "\n");


            // output CPU running time
            long end = Time.getCpuTime();
            // Elapsed CPU time. The factor 0.000001 on the next line turns it into milliseconds,
            // so the value is treated as nanoseconds.
            long timeUsed = end - start;
            // The cast truncates toward zero. For example, 1,999,999 ns becomes 1 ms.
            long millis = (long)(timeUsed * 0.000001);
            // Minutes, then leftover seconds. For example, 125,000 ms gives toMinutes 2 and
            // toSeconds 125. The result is 125 - 2*60 = 5, so the text is "2 min, 5 sec".
            String hms = String.format("%d min, %d sec",
                    TimeUnit.MILLISECONDS.toMinutes(millis),
                    TimeUnit.MILLISECONDS.toSeconds(millis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
            bw.write("Running time = " + hms + "\n");
            // The report is closed before the UP file is opened, so the report is complete even if
            // writing the UP list fails.
            bw.close();

            // Write known UP list to file
            FileWriter fileWriterUP = new FileWriter(upListPath);
            BufferedWriter bwUP = new BufferedWriter(fileWriterUP);
            // One line per triple, with the three parts joined by commas and no quoting. A part
            // that itself contains a comma cannot be told apart when the file is read back.
            for (Triple t : config.getUPList()) {
                bwUP.write(t.getFirst() + "," + t.getSecond() + "," + t.getThird() + "\n");
            }
            // The trailing count line has no newline after it and is the last line of the file.
            bwUP.write("# Total number of SPs: " + config.getUPList().size());
            bwUP.close();
            fileWriterUP.close();
            // Returns the raw time, not milliseconds, so main can sum values exactly before
            // converting them.
            return new Pair<>(timeUsed, pair.getSecond());
        }
        else if (config.getIsRunningNoiseExperiment()) {
            // Compare improved policy with simplified input rules
            Map<Rule, Set<Pair<Rule,Double>>> matchedSyntacticOriginalRulesMap = PolicyQuality.checkPolicySyntacticSimilarity(pair.getFirst(), config.getSimplifiedInputRules(), config);
            // Same syntactic report as the plain branch, compared against the simplified input
            // rules. Noise mode never parses mined rules, so there is no mined policy to compare.
            int count = 1;
            bw.write("============== COMPARE IMPROVED POLICY AND INPUT RULES SYNTACTICALLY ==============\n");
            for (Rule inputRule : matchedSyntacticOriginalRulesMap.keySet()) {
                bw.write(count + ")\n");
                bw.write("Input rule: " + "\n" + inputRule + "\n");
                if (matchedSyntacticOriginalRulesMap.get(inputRule) != null) {
                    bw.write("Similar output rules: " + "\n");
                    for (Pair<Rule, Double> matchedRule : matchedSyntacticOriginalRulesMap.get(inputRule)) {
                        bw.write(matchedRule.getFirst() + "\n");
                        bw.write("Syntactic Similarity: " + matchedRule.getSecond() + "\n\n");
                    }
                }
                else {
                    bw.write("\n\n");
                }
                count++;
            }

            // Semantic pairing for the noise mode, written with the same null handling as the
            // plain branch.
            Map<Rule, Set<Pair<Rule,Double>>> matchedSemanticOriginalRulesMap = PolicyQuality.checkPolicySemanticSimilarity(pair.getFirst(), config.getSimplifiedInputRules(), config);
            count = 1;
            bw.write("============== COMPARE IMPROVED POLICY AND INPUT RULES SEMANTICALLY ==============\n");
            for (Rule inputRule : matchedSemanticOriginalRulesMap.keySet()) {
                bw.write(count + ")\n");
                bw.write("Input rule: " + "\n" + inputRule + "\n");
                if (matchedSemanticOriginalRulesMap.get(inputRule) != null) {
                    bw.write("Similar output rules: " + "\n");
                    for (Pair<Rule, Double> matchedRule : matchedSemanticOriginalRulesMap.get(inputRule)) {
                        bw.write(matchedRule.getFirst() + "\n");
                        bw.write("Semantic Similarity: " + matchedRule.getSecond() + "\n\n");
                    }
                }
                else {
                    bw.write("\n\n");
                }
                count++;
            }

            // In noise mode, indices 3 to 5 are read as Jaccard values for over-assignment,
            // under-assignment and policy meaning.
            double[] policySimilarity = pair.getSecond();
            bw.write("============== NOISE COMPARISON STATS ==============\n");
            bw.write("Syntatic Similarity (compared to simplified input rules) = " + policySimilarity[0] + "\n");
            bw.write("Semantic Similarity (compared to simplified input rules) = " + policySimilarity[1] + "\n");
            bw.write("WSC = " + policySimilarity[2] + "\n");
            bw.write("Over-assignment jaccard: " + policySimilarity[3] + "\n");
            bw.write("Under-assignment jaccard: " + policySimilarity[4] + "\n");
            // Writes no newline after the last line, and no running time goes into the report in
            // this mode.
            bw.write("Policy meaning jaccard: " + policySimilarity[5]);
            bw.close();

            // output CPU running time
            long end = Time.getCpuTime();
            // Measured after bw.close(), so this time includes flushing the report, unlike the
            // plain branch, which reads the clock before closing.
            long timeUsed = end - start;
            return new Pair<>(timeUsed, pair.getSecond());
        }
        else {
            // Compare improved policy with simplified input rules
            Map<Rule, Set<Pair<Rule,Double>>> matchedSyntacticOriginalRulesMap = PolicyQuality.checkPolicySyntacticSimilarity(pair.getFirst(), config.getSimplifiedInputRules(), config);
            int count = 1;
            bw.write("============== COMPARE IMPROVED POLICY AND INPUT RULES SYNTACTICALLY ==============\n");
            for (Rule inputRule : matchedSyntacticOriginalRulesMap.keySet()) {
                bw.write(count + ")\n");
                bw.write("Input rule: " + "\n" + inputRule + "\n");
                if (matchedSyntacticOriginalRulesMap.get(inputRule) != null) {
                    bw.write("Similar output rules: " + "\n");
                    for (Pair<Rule, Double> matchedRule : matchedSyntacticOriginalRulesMap.get(inputRule)) {
                        bw.write(matchedRule.getFirst() + "\n");
                        bw.write("Syntactic Similarity: " + matchedRule.getSecond() + "\n\n");
                    }
                }
                else {
                    bw.write("\n\n");
                }
                count++;
            }

            Map<Rule, Set<Pair<Rule,Double>>> matchedSemanticOriginalRulesMap = PolicyQuality.checkPolicySemanticSimilarity(pair.getFirst(), config.getSimplifiedInputRules(), config);
            count = 1;
            bw.write("============== COMPARE IMPROVED POLICY AND INPUT RULES SEMANTICALLY ==============\n");
            for (Rule inputRule : matchedSemanticOriginalRulesMap.keySet()) {
                bw.write(count + ")\n");
                bw.write("Input rule: " + "\n" + inputRule + "\n");
                if (matchedSemanticOriginalRulesMap.get(inputRule) != null) {
                    bw.write("Similar output rules: " + "\n");
                    for (Pair<Rule, Double> matchedRule : matchedSemanticOriginalRulesMap.get(inputRule)) {
                        bw.write(matchedRule.getFirst() + "\n");
                        bw.write("Semantic Similarity: " + matchedRule.getSecond() + "\n\n");
                    }
                }
                else {
                    bw.write("\n\n");
                }
                count++;
            }

            bw.write("============== MINING FROM LOG COMPARISON STATS ==============\n");
            // Log mode reads indices 0, 1, 2, 5, 6, 7 and 8. Index 3 and 4 are not written in this
            // report, though main still averages them.
            double[] policySimilarity = pair.getSecond();
            bw.write("Syntatic Similarity (compared to simplified input rules) = " + policySimilarity[0] + "\n");
            bw.write("Semantic Similarity (compared to simplified input rules) = " + policySimilarity[1] + "\n");
            // Indices 7 and 8 compare against the original input rules instead of the simplified
            // ones, which is why main's log loop keeps ten rows.
            bw.write("Syntatic Similarity (compared to original input rules) = " + policySimilarity[7] + "\n");
            bw.write("Semantic Similarity (compared to original input rules) = " + policySimilarity[8] + "\n");
            bw.write("WSC = " + policySimilarity[2] + "\n");
            // Index 6 is written as the Jaccard value for detected removal tuples. The next line
            // again has no trailing newline.
            bw.write("Detected removal tuples jaccard: " + policySimilarity[6] + "\n");
            bw.write("Policy meaning jaccard: " + policySimilarity[5]);
            bw.close();

            // output CPU running time
            long end = Time.getCpuTime();
            long timeUsed = end - start;
            // Same return shape as the other branches: CPU time first, the evolver's full metric
            // array second.
            return new Pair<>(timeUsed, pair.getSecond());
        }
    }


    /**
     * Runs the whole experiment from one configuration path in args[0]. The mode flags read here
     * choose the outer loop, and the per-dataset runs re-read the same file to make the same
     * choice.
     */
    public static void main(String args[]) {

        // Read before the try block, so calling with no arguments throws
        // ArrayIndexOutOfBoundsException instead of printing a stack trace through the catch.
        String CONFIG_FILE_PATH = args[0];

        PolicyMining policyMining = new PolicyMining();
        TuningConfig tuningConfig = new TuningConfig();
        // Used only for paths, sizes, levels and mode flags. Each dataset run builds its own
        // Config from the same file.
        Config config = new Config();

        Config.readConfiguration(CONFIG_FILE_PATH, config);
        // The tuning settings are read from the same file into a separate object. Its list of
        // parameter sets drives the outermost loop.
        TuningConfig.readConfiguration(CONFIG_FILE_PATH, tuningConfig);

        // These base paths are joined to file names with no separator added. A directory path must
        // therefore end with its own separator. Only the noise and log paths get a "/" inserted
        // below.
        String abacDataPath = config.getAttributeDataPath();
        String grammarPath = config.getGrammarInputPath();
        String minedRulesPath = config.getMinedRulesFromReBACInputPath();
        String simplifiedInputRulesPath = config.getSimplifiedInputRulesInputPath();
        String filename = config.getPolicyName();
        String outPath = config.getOutputPath();
        String noiseDataPath = config.getNoiseDataFileInputPath();
        String logDataPath = config.getLogDataFileInputPath();
        // Each size gets its own summary file. numPolicies datasets, indexed 0 to numPolicies-1,
        // are run for every size.
        int[] policySizes = config.getPolicySize();
        int numPolicies = config.getNumPoliciesPerSize();
        double[] noiseLevelArray = config.getNoiseLevelArray();
        double[] logCompletenesses = config.getLogCompletenesses();
        // The order of this list decides the order of runs and the runNumber given to each.
        ArrayList<TuningConfig.TuningParameters> tunings = tuningConfig.getTuningParameters();
        // Counts runs across all tuning sets and levels, so every run directory and summary name
        // is distinct within one invocation. For example, the second run is "run_1...".
        int runNumber = 0;
        // calculate dataset run stats
        try {
            // Everything inside the try shares one catch. An exception in any dataset stops all
            // remaining runs and sizes after printing its stack trace.
            for (TuningConfig.TuningParameters tuning : tunings) {
                // Mining from log
                if(config.getLorlaNix()) {
                    Runtime rt = Runtime.getRuntime();
                    // One run per log completeness level. Each level gets its own runNumber and
                    // output directory.
                    for(int m = 0; m < logCompletenesses.length; m++) {
                        System.out.println("Running with number of generations Search: " + tuning.getNumGenerationsSearch() + " and number of generations Improve: " + tuning.getNumGenerationsImprove());
                        // Built from runNumber, level and alpha, with doubles written through
                        // Java's default text form. For example, run 0, level 0.5 and alpha 0.1
                        // give "run_0_0.5_0.1".
                        String runName = "run" + "_" + runNumber + "_" + logCompletenesses[m] + "_" + tuning.getAlpha();
                        runNumber++;
                        // Creates the run directory and any missing parents. The per-dataset
                        // .output files go there, while summaries are written directly under
                        // outPath.
                        new File(outPath + runName + "/").mkdirs();
                        for (int i = 0; i < policySizes.length; i++) {
                            int size = policySizes[i];
                            // Rows 0 to 8 hold metric indices 0 to 8 of each run, and row 9 holds
                            // its time. There is one column per dataset.
                            double[][] stats = new double[10][numPolicies];
                            long longTimeSum = 0L;
                            for (int j = 0; j < numPolicies; j++) {
                                // Free memory is printed before and after a requested garbage
                                // collection, for console diagnostics only. Nothing here depends
                                // on those values.
                                long initialFreeMemory = rt.freeMemory();

                                System.out.println("Initial free memory: " + initialFreeMemory);
                                rt.gc();
                                long freeMemory = rt.freeMemory();
                                System.out.println("Free memory after garbage collection: " + freeMemory);
                                // Dataset files follow the pattern name_size_index with fixed
                                // extensions. For example, policy "p", size 10 and index 0 give
                                // "p_10_0.abac_txt" under abacDataPath.
                                String abacData = abacDataPath + filename + "_" + size + "_" + j + ".abac_txt";
                                String grammarData = grammarPath + filename + "_" + size + "_" + j + ".bnf";
                                String minedRules = minedRulesPath + filename + "_" + size + "_" + j + ".mr";
                                String simplifiedInputRules = simplifiedInputRulesPath + filename + "_" + size + "_" + j + ".sr";
                                String output = outPath + runName + "/" + filename + "_" + size + "_" + j + ".output";
                                System.out.println("Running " + filename + "_" + size + "_" + j + " with noise level " + logCompletenesses[m]);
                                // The level is part of the log file name. With the example above
                                // and level 0.5, this gives "<logDataPath>/p_10_0.5_0.log_data".
                                String logDataPathInput = logDataPath + "/" + filename + "_" + size + "_" + logCompletenesses[m] + "_" + j + ".log_data";
                                // "" for upListPath and noiseDataPath. The UP file is never
                                // written and noise data is never read in this mode.
                                Pair<Long,double[]> runResult = policyMining.mineReBACPolicy(abacData, minedRules, simplifiedInputRules, grammarData, output, "", "", logDataPathInput, CONFIG_FILE_PATH, tuning);
                                // Sums the raw time as a long for the total, separately from the
                                // double copy kept in row 9.
                                longTimeSum += runResult.getFirst();
                                // Copies metric indices 0 to 8 (stats.length - 1 is 9). The
                                // returned array must hold at least nine values or this throws.
                                // The rows start at zero, so += acts as assignment.
                                for (int k = 0; k < stats.length - 1; k++) {
                                    stats[k][j] += runResult.getSecond()[k];
                                }
                                // Row 9 gets the time as a double so the same mean and deviation
                                // code can run on it.
                                stats[9][j] = runResult.getFirst();

                            }
                            double sumSyntaticSimilarity = 0;
                            double sumSemanticSimilarity = 0;
                            double sumSyntaticSimilarityOriginal= 0;
                            double sumSemanticSimilarityOriginal= 0;
                            double sumDetectedRemovalJaccard= 0;
                            double sumWSC = 0;
                            double sumPolicyMeaningJaccard = 0;
                            double sumOverAssignmentJaccard = 0;
                            double sumUnderAssignmentJaccard = 0;
                            double sumTimeUsed = 0;

                            // Sums each metric row over all datasets for one size. The rows match
                            // the indices the log report writes.
                            for (int k = 0; k < numPolicies; k++) {
                                sumSyntaticSimilarity += stats[0][k];
                                sumSemanticSimilarity += stats[1][k];
                                sumSyntaticSimilarityOriginal += stats[7][k];
                                sumSemanticSimilarityOriginal += stats[8][k];
                                sumUnderAssignmentJaccard += stats[4][k];
                                sumWSC += stats[2][k];
                                sumPolicyMeaningJaccard += stats[5][k];
                                sumDetectedRemovalJaccard += stats[6][k];
                                sumOverAssignmentJaccard += stats[3][k];
                                sumTimeUsed += stats[9][k];
                            }

                            // Arithmetic mean over numPolicies. With numPolicies zero these double
                            // divisions give NaN, and the long division a few lines down throws
                            // ArithmeticException.
                            double averageSyntaticSimilarity = sumSyntaticSimilarity / numPolicies;
                            double averageSemanticSimilarity = sumSemanticSimilarity / numPolicies;
                            double averageSyntaticSimilarityOriginal = sumSyntaticSimilarityOriginal / numPolicies;
                            double averageDetectedRemovalJaccard = sumDetectedRemovalJaccard / numPolicies;
                            double averageSemanticSimilarityOriginal = sumSemanticSimilarityOriginal / numPolicies;
                            double averageWSC = sumWSC / numPolicies;
                            double averagePolicyMeaningJaccard = sumPolicyMeaningJaccard / numPolicies;
                            double averageOverAssignmentJaccard = sumOverAssignmentJaccard / numPolicies;
                            double averageUnderAssignmentJaccard = sumUnderAssignmentJaccard / numPolicies;
                            double averageTimeUsed = sumTimeUsed / numPolicies;

                            double sumSquaredDifferenceSyntaticSimilarity = 0;
                            double sumSquaredDifferenceSemanticSimilarity = 0;
                            double sumSquaredDifferenceSyntaticSimilarityOriginal = 0;
                            double sumSquaredDifferenceDetectedRemovalJaccard = 0;
                            double sumSquaredDifferenceSemanticSimilarityOriginal = 0;
                            double sumSquaredDifferenceWSC = 0;
                            double sumSquaredDifferencePolicyMeaningJaccard = 0;
                            double sumSquaredDifferenceOverAssignmentJaccard = 0;
                            double sumSquaredDifferenceUnderAssignmentJaccard = 0;
                            double sumSquaredDifferenceTimeUsed = 0;

                            // Squared distance of each value from its row mean. For example,
                            // values 0.8 and 1.0 have mean 0.9 and contribute 0.01 + 0.01 = 0.02.
                            for (int k = 0; k < numPolicies; k++) {
                                sumSquaredDifferenceSyntaticSimilarity += (stats[0][k] - averageSyntaticSimilarity) * (stats[0][k] - averageSyntaticSimilarity);
                                sumSquaredDifferenceSemanticSimilarity += (stats[1][k] - averageSemanticSimilarity) * (stats[1][k] - averageSemanticSimilarity);
                                sumSquaredDifferenceSyntaticSimilarityOriginal += (stats[7][k] - averageSyntaticSimilarityOriginal) * (stats[7][k] - averageSyntaticSimilarityOriginal);
                                sumSquaredDifferenceDetectedRemovalJaccard += (stats[6][k] - averageDetectedRemovalJaccard) * (stats[6][k] - averageDetectedRemovalJaccard);
                                sumSquaredDifferenceSemanticSimilarityOriginal += (stats[8][k] - averageSemanticSimilarityOriginal) * (stats[8][k] - averageSemanticSimilarityOriginal);
                                sumSquaredDifferenceWSC += (stats[2][k] - averageWSC) * (stats[2][k] - averageWSC);
                                sumSquaredDifferencePolicyMeaningJaccard += (stats[5][k] - averagePolicyMeaningJaccard) * (stats[5][k] - averagePolicyMeaningJaccard);
                                sumSquaredDifferenceOverAssignmentJaccard += (stats[3][k] - averageOverAssignmentJaccard) * (stats[3][k] - averageOverAssignmentJaccard);
                                sumSquaredDifferenceUnderAssignmentJaccard += (stats[4][k] - averageUnderAssignmentJaccard) * (stats[4][k] - averageUnderAssignmentJaccard);
                                sumSquaredDifferenceTimeUsed += (stats[9][k] - averageTimeUsed) * (stats[9][k] - averageTimeUsed);
                            }

                            // Divides by numPolicies, not numPolicies - 1, giving the population
                            // variance. Continuing the example, 0.02 / 2 = 0.01, and its square
                            // root below is 0.1.
                            double varianceSyntaticSimilarity = sumSquaredDifferenceSyntaticSimilarity / numPolicies;
                            double varianceSemanticSimilarity = sumSquaredDifferenceSemanticSimilarity / numPolicies;
                            double varianceSyntaticSimilarityOriginal = sumSquaredDifferenceSyntaticSimilarityOriginal / numPolicies;
                            double varianceDetectedRemovalJaccard = sumSquaredDifferenceDetectedRemovalJaccard / numPolicies;
                            double varianceSemanticSimilarityOriginal = sumSquaredDifferenceSemanticSimilarityOriginal / numPolicies;
                            double varianceWSC = sumSquaredDifferenceWSC / numPolicies;
                            double variancePolicyMeaningJaccard = sumSquaredDifferencePolicyMeaningJaccard / numPolicies;
                            double varianceOverAssignmentJaccard = sumSquaredDifferenceOverAssignmentJaccard / numPolicies;
                            double varianceUnderAssignmentJaccard = sumSquaredDifferenceUnderAssignmentJaccard / numPolicies;
                            double varianceTimeUsed = sumSquaredDifferenceTimeUsed / numPolicies;

                            double standardDeviationSyntaticSimilarity = Math.sqrt(varianceSyntaticSimilarity);
                            double standardDeviationSemanticSimilarity = Math.sqrt(varianceSemanticSimilarity);
                            double standardDeviationSyntaticSimilarityOriginal = Math.sqrt(varianceSyntaticSimilarityOriginal);
                            double standardDeviationSemanticSimilarityOriginal = Math.sqrt(varianceSemanticSimilarityOriginal);
                            double standardDeviationDetectedRemovalJaccard = Math.sqrt(varianceDetectedRemovalJaccard);
                            double standardDeviationWSC = Math.sqrt(varianceWSC);
                            double standardDeviationOverAssignmentJaccard = Math.sqrt(varianceOverAssignmentJaccard);
                            double standardDeviationUnderAssignmentJaccard = Math.sqrt(varianceUnderAssignmentJaccard);
                            double standardDeviationPolicyMeaningJaccard = Math.sqrt(variancePolicyMeaningJaccard);
                            double standardDeviationTimeUsed = Math.sqrt(varianceTimeUsed);

                            // Integer division truncates the average raw time. It is used only for
                            // the minutes-and-seconds text.
                            long averageLongTimeUsed = longTimeSum / numPolicies;
                            // Total time in milliseconds, with the same nanosecond reading and
                            // truncation as in mineReBACPolicy.
                            long sumMillis = (long)(longTimeSum * 0.000001);
                            // Formatted like the per-run time. For example, 3,725,000 ms gives 62
                            // min and 3725 - 3720 = 5 sec.
                            String longTimeSumText = String.format("%d min, %d sec",
                                    TimeUnit.MILLISECONDS.toMinutes(sumMillis),
                                    TimeUnit.MILLISECONDS.toSeconds(sumMillis) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(sumMillis)));
                            long averageMillis = (long)(averageLongTimeUsed * 0.000001);
                            String averageTimeUsedText = String.format("%d min, %d sec",
                                    TimeUnit.MILLISECONDS.toMinutes(averageMillis),
                                    TimeUnit.MILLISECONDS.toSeconds(averageMillis) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(averageMillis)));
                            // The double mean of row 9 is truncated to whole milliseconds before
                            // being scaled to seconds. For example, 1.5e9 gives 1500 ms, 1.5 s and
                            // the text "1.5 sec".
                            long averageMillisUsed = (long)(averageTimeUsed * 0.000001);
                            double averageSecondsUsedDecimal = 0.001 * averageMillisUsed;
                            String averageSecondsUsedText = String.format("%.1f sec", averageSecondsUsedDecimal);
                            // The standard deviation follows the same path but is shown with three
                            // decimals. For example, 2.5e8 gives 250 ms, 0.25 and the text "0.250
                            // sec".
                            long millisUsedStandardDeviation = (long)(standardDeviationTimeUsed * 0.000001);
                            double secondsUsedStandardDeviationDecimal = 0.001 * millisUsedStandardDeviation;
                            String secondsUsedStandardDeviationText = String.format("%.3f sec", secondsUsedStandardDeviationDecimal);

                            // One summary per size and run, placed in outPath itself. For example,
                            // "p_10_run_0_0.5_0.1_summary.output" is written next to the run
                            // directory, not inside it.
                            String runSummaryPath = outPath + filename + "_" + size + "_" + runName + "_summary" + ".output";
                            FileWriter fileWriter2 = new FileWriter(runSummaryPath);
                            BufferedWriter bw2 = new BufferedWriter(fileWriter2);



                            // Debugging information output to console
                            System.out.println("======================== RESULT SUMMARY  ===========================");
                            // The console gets a shorter version of the summary: it omits the
                            // over- and under-assignment lines that the file includes.
                            System.out.println("Number of datasets: " + numPolicies);
                            System.out.println("Average syntactic similarity (compared with simplified original input rules): " + averageSyntaticSimilarity + " SD: " + standardDeviationSyntaticSimilarity);
                            System.out.println("Average semantic similarity (compared with simplified original input rules): " + averageSemanticSimilarity + " SD: " + standardDeviationSemanticSimilarity);
                            System.out.println("Average syntactic similarity (compared with original input rules): " + averageSyntaticSimilarityOriginal + " SD: " + standardDeviationSyntaticSimilarityOriginal);
                            System.out.println("Average semantic similarity (compared with original input rules): " + averageSemanticSimilarityOriginal + " SD: " + standardDeviationSemanticSimilarityOriginal);
                            System.out.println("Average detected removed tuples Jaccard similarity: " + averageDetectedRemovalJaccard + " SD: " + standardDeviationDetectedRemovalJaccard);
                            System.out.println("Average policy meaning Jaccard similarity: " + averagePolicyMeaningJaccard + " SD: " + standardDeviationPolicyMeaningJaccard);
                            System.out.println("Average WSC: " + averageWSC + " SD: " + standardDeviationWSC);
                            System.out.println("Total CPU Time: " + longTimeSumText);
                            System.out.println("Average CPU Time Per Policy: " + averageTimeUsedText);
                            System.out.println("Average CPU Time Per Policy in Seconds: " + averageSecondsUsedText);
                            System.out.println("CPU Time Standard Deviation in Seconds: " + secondsUsedStandardDeviationText);

                            // The header records the tuning values of this run together with two
                            // flags from main's Config, so each summary file shows the settings
                            // that produced it.
                            bw2.write("=============== " + filename + "_" + size + "_" + runName + " CONFIG PARAMETERS ===============" + "\n");
                            bw2.write("populationSize: " + tuning.getPopulationSize() + "\n");
                            bw2.write("numTournament: " + tuning.getNumTournament() + "\n");
                            bw2.write("nGenerationsSearch: " + tuning.getNumGenerationsSearch() + "\n");
                            bw2.write("nGenerationsImprove: " + tuning.getNumGenerationsImprove() + "\n\n");
                            bw2.write("initFromMinedRules: " + config.getInitFromMinedRules() + "\n");
                            bw2.write("addRandomInitPopulation: " + config.getAddRandomInitialPopulation() + "\n\n");
                            bw2.write("mutationProb: " + tuning.getMutationProb() + "\n\n");
                            bw2.write("singleMutationSearchWeight: " + tuning.getSingleMutationSearchWeight() + "\n");
                            bw2.write("doubleMutationSearchWeight: " + tuning.getDoubleMutationSearchWeight() + "\n");
                            bw2.write("simplifyutationSearchWeight: " + tuning.getSimplifyMutationSearchWeight() + "\n");
                            bw2.write("actionMutationSearchWeight: " + tuning.getActionMutationSearchWeight() + "\n");
                            bw2.write("typeMutationProb: " + tuning.getTypeMutationProb() + "\n");
                            bw2.write("singleMutationProbImprove: " + tuning.getSingleMutationProbImprove() + "\n\n");
                            bw2.write("initConditionSizeLimit: " + tuning.getInitConditionSizeLimit() + "\n");
                            bw2.write("initConstraintSizeLimit: " + tuning.getInitConstraintSizeLimit() + "\n");
                            // Every average is followed by its population standard deviation,
                            // labelled SD or Standard Deviation.
                            bw2.write("======================== RESULT SUMMARY  ===========================" + "\n");
                            bw2.write("Number of datasets: " + numPolicies + "\n");
                            bw2.write("Average syntactic similarity (compared with simplified original input rules): " + averageSyntaticSimilarity + " SD: " + standardDeviationSyntaticSimilarity + "\n");
                            bw2.write("Average semantic similarity (compared with simplified original input rules): " + averageSemanticSimilarity + " SD: " + standardDeviationSemanticSimilarity + "\n");
                            bw2.write("Average syntactic similarity (compared with original input rules): " + averageSyntaticSimilarityOriginal + " SD: " + standardDeviationSyntaticSimilarityOriginal + "\n");
                            bw2.write("Average semantic similarity (compared with original input rules): " + averageSemanticSimilarityOriginal + " SD: " + standardDeviationSemanticSimilarityOriginal + "\n");
                            bw2.write("Average detected removed tuples Jaccard similarity: " + averageDetectedRemovalJaccard + " SD: " + standardDeviationDetectedRemovalJaccard + "\n");
                            bw2.write("Average policy meaning Jaccard Similarity: " + averagePolicyMeaningJaccard + " SD: " + standardDeviationPolicyMeaningJaccard + "\n");
                            // Rows 3 and 4 are averaged in log mode too, although the per-dataset
                            // log report does not print metric indices 3 and 4.
                            bw2.write("Average Fraction of over assignments in mined policy: " + averageOverAssignmentJaccard + " Standard Deviation: " + standardDeviationOverAssignmentJaccard + "\n");
                            bw2.write("Average Fraction of under assignemtns in mined policy: " + averageUnderAssignmentJaccard + " Standard Deviation: " + standardDeviationUnderAssignmentJaccard + "\n\n");
                            bw2.write("Average WSC: " + averageWSC + " SD: " + standardDeviationWSC + "\n\n");
                            bw2.write("Total CPU Time: " + longTimeSumText + "\n");
                            bw2.write("Average CPU Time Per Policy: " + averageTimeUsedText + "\n");
                            bw2.write("Average CPU Time Per Policy in Sec: " + averageSecondsUsedText + "\n");
                            bw2.write("CPU Time Standard Deviation in Sec: " + secondsUsedStandardDeviationText + "\n");
                            // Closing the BufferedWriter flushes it and closes fileWriter2 beneath
                            // it, so the summary is complete before the next size starts.
                            bw2.close();
                        }
                    }
                }
                else if(config.getIsRunningNoiseExperiment()) {
                    Runtime rt = Runtime.getRuntime();
                    for(int m = 0; m < noiseLevelArray.length; m++) {
                        System.out.println("Running with number of generations Search: " + tuning.getNumGenerationsSearch() + " and number of generations Improve: " + tuning.getNumGenerationsImprove());
                        // Adds tau to the name, so runs differing only in tau get separate
                        // directories. For example, "run_0_0.1_0.5_0.2".
                        String runName = "run" + "_" + runNumber + "_" + noiseLevelArray[m] + "_" + tuning.getAlpha() + "_" + tuning.getTau();
                        runNumber++;
                        new File(outPath + runName + "/").mkdirs();
                        for (int i = 0; i < policySizes.length; i++) {
                            int size = policySizes[i];
                            // Seven rows: 0 to 5 for the noise-mode metrics and 6 for the time.
                            // The returned array needs at least six entries.
                            double[][] stats = new double[7][numPolicies];
                            long longTimeSum = 0L;
                            for (int j = 0; j < numPolicies; j++) {
                                long initialFreeMemory = rt.freeMemory();

                                System.out.println("Initial free memory: " + initialFreeMemory);
                                rt.gc();
                                long freeMemory = rt.freeMemory();
                                System.out.println("Free memory after garbage collection: " + freeMemory);
                                String abacData = abacDataPath + filename + "_" + size + "_" + j + ".abac_txt";
                                String grammarData = grammarPath + filename + "_" + size + "_" + j + ".bnf";
                                String minedRules = minedRulesPath + filename + "_" + size + "_" + j + ".mr";
                                String simplifiedInputRules = simplifiedInputRulesPath + filename + "_" + size + "_" + j + ".sr";
                                String output = outPath + runName + "/" + filename + "_" + size + "_" + j + ".output";
                                System.out.println("Running " + filename + "_" + size + "_" + j + " with noise level " + noiseLevelArray[m]);
                                // Noise file name with the level before the dataset index. For
                                // example, "<noiseDataPath>/p_10_0.1_0.noise_data".
                                String noiseDataPathInput = noiseDataPath + "/" + filename + "_" + size + "_" + noiseLevelArray[m] + "_" + j + ".noise_data";
                                // "" for upListPath and logDataPath, so only the noise file is
                                // parsed and no UP list is written.
                                Pair<Long,double[]> runResult = policyMining.mineReBACPolicy(abacData, minedRules, simplifiedInputRules, grammarData, output, "", noiseDataPathInput, "", CONFIG_FILE_PATH, tuning);
                                longTimeSum += runResult.getFirst();
                                // Copies metric indices 0 to 5. stats.length - 1 is 6 here, and
                                // row 6 is filled with the time on the next statement.
                                for (int k = 0; k < stats.length - 1; k++) {
                                    stats[k][j] += runResult.getSecond()[k];
                                }
                                stats[6][j] = runResult.getFirst();

                            }
                            double sumSyntaticSimilarity = 0;
                            double sumSemanticSimilarity = 0;
                            double sumWSC = 0;
                            double sumPolicyMeaningJaccard = 0;
                            double sumOverAssignmentJaccard = 0;
                            double sumUnderAssignmentJaccard = 0;
                            double sumTimeUsed = 0;

                            // Sums rows in the order syntactic, semantic, WSC, over-assignment,
                            // under-assignment, policy meaning and time, matching the noise
                            // report's indices.
                            for (int k = 0; k < numPolicies; k++) {
                                sumSyntaticSimilarity += stats[0][k];
                                sumSemanticSimilarity += stats[1][k];
                                sumWSC += stats[2][k];
                                sumOverAssignmentJaccard += stats[3][k];
                                sumUnderAssignmentJaccard += stats[4][k];
                                sumPolicyMeaningJaccard += stats[5][k];
                                sumTimeUsed += stats[6][k];
                            }
                            double averageSyntaticSimilarity = sumSyntaticSimilarity / numPolicies;
                            double averageSemanticSimilarity = sumSemanticSimilarity / numPolicies;
                            double averageWSC = sumWSC / numPolicies;
                            double averagePolicyMeaningJaccard = sumPolicyMeaningJaccard / numPolicies;
                            double averageOverAssignmentJaccard = sumOverAssignmentJaccard / numPolicies;
                            double averageUnderAssignmentJaccard = sumUnderAssignmentJaccard / numPolicies;
                            double averageTimeUsed = sumTimeUsed / numPolicies;

                            double sumSquaredDifferenceSyntaticSimilarity = 0;
                            double sumSquaredDifferenceSemanticSimilarity = 0;
                            double sumSquaredDifferenceWSC = 0;
                            double sumSquaredDifferencePolicyMeaningJaccard = 0;
                            double sumSquaredDifferenceOverAssignmentJaccard = 0;
                            double sumSquaredDifferenceUnderAssignmentJaccard = 0;
                            double sumSquaredDifferenceTimeUsed = 0;

                            for (int k = 0; k < numPolicies; k++) {
                                sumSquaredDifferenceSyntaticSimilarity += (stats[0][k] - averageSyntaticSimilarity) * (stats[0][k] - averageSyntaticSimilarity);
                                sumSquaredDifferenceSemanticSimilarity += (stats[1][k] - averageSemanticSimilarity) * (stats[1][k] - averageSemanticSimilarity);
                                sumSquaredDifferenceWSC += (stats[2][k] - averageWSC) * (stats[2][k] - averageWSC);
                                sumSquaredDifferenceOverAssignmentJaccard += (stats[3][k] - averageOverAssignmentJaccard) * (stats[3][k] - averageOverAssignmentJaccard);
                                sumSquaredDifferenceUnderAssignmentJaccard += (stats[4][k] - averageUnderAssignmentJaccard) * (stats[4][k] - averageUnderAssignmentJaccard);
                                sumSquaredDifferencePolicyMeaningJaccard += (stats[5][k] - averagePolicyMeaningJaccard) * (stats[5][k] - averagePolicyMeaningJaccard);
                                sumSquaredDifferenceTimeUsed += (stats[6][k] - averageTimeUsed) * (stats[6][k] - averageTimeUsed);
                            }
                            // Population variance again, divided by numPolicies, so a size with a
                            // single dataset reports SD 0 for every metric.
                            double varianceSyntaticSimilarity = sumSquaredDifferenceSyntaticSimilarity / numPolicies;
                            double varianceSemanticSimilarity = sumSquaredDifferenceSemanticSimilarity / numPolicies;
                            double varianceWSC = sumSquaredDifferenceWSC / numPolicies;
                            double varianceOverAssignmentJaccard = sumSquaredDifferenceOverAssignmentJaccard / numPolicies;
                            double varianceUnderAssignmentJaccard = sumSquaredDifferenceUnderAssignmentJaccard / numPolicies;
                            double variancePolicyMeaningJaccard = sumSquaredDifferencePolicyMeaningJaccard / numPolicies;
                            double varianceTimeUsed = sumSquaredDifferenceTimeUsed / numPolicies;

                            double standardDeviationSyntaticSimilarity = Math.sqrt(varianceSyntaticSimilarity);
                            double standardDeviationSemanticSimilarity = Math.sqrt(varianceSemanticSimilarity);
                            double standardDeviationWSC = Math.sqrt(varianceWSC);
                            double standardDeviationOverAssignmentJaccard = Math.sqrt(varianceOverAssignmentJaccard);
                            double standardDeviationUnderAssignmentJaccard = Math.sqrt(varianceUnderAssignmentJaccard);
                            double standardDeviationPolicyMeaningJaccard = Math.sqrt(variancePolicyMeaningJaccard);
                            double standardDeviationTimeUsed = Math.sqrt(varianceTimeUsed);

                            // Same time conversions as the log loop. Total and average text
                            // truncate to whole seconds, while the decimal forms keep tenths or
                            // thousandths.
                            long averageLongTimeUsed = longTimeSum / numPolicies;
                            long sumMillis = (long)(longTimeSum * 0.000001);
                            String longTimeSumText = String.format("%d min, %d sec",
                                    TimeUnit.MILLISECONDS.toMinutes(sumMillis),
                                    TimeUnit.MILLISECONDS.toSeconds(sumMillis) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(sumMillis)));
                            long averageMillis = (long)(averageLongTimeUsed * 0.000001);
                            String averageTimeUsedText = String.format("%d min, %d sec",
                                    TimeUnit.MILLISECONDS.toMinutes(averageMillis),
                                    TimeUnit.MILLISECONDS.toSeconds(averageMillis) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(averageMillis)));
                            long averageMillisUsed = (long)(averageTimeUsed * 0.000001);
                            double averageSecondsUsedDecimal = 0.001 * averageMillisUsed;
                            String averageSecondsUsedText = String.format("%.1f sec", averageSecondsUsedDecimal);
                            long millisUsedStandardDeviation = (long)(standardDeviationTimeUsed * 0.000001);
                            double secondsUsedStandardDeviationDecimal = 0.001 * millisUsedStandardDeviation;
                            String secondsUsedStandardDeviationText = String.format("%.3f sec", secondsUsedStandardDeviationDecimal);

                            // Named by size and runName, which include level, alpha and tau.
                            // Re-running with the same settings overwrites the earlier summary.
                            String runSummaryPath = outPath + filename + "_" + size + "_" + runName + "_summary" + ".output";
                            FileWriter fileWriter2 = new FileWriter(runSummaryPath);
                            BufferedWriter bw2 = new BufferedWriter(fileWriter2);



                            // Debugging information output to console
                            System.out.println("======================== RESULT SUMMARY  ===========================");
                            System.out.println("Number of datasets: " + numPolicies);
                            System.out.println("Average syntactic similarity: " + averageSyntaticSimilarity + " SD: " + standardDeviationSyntaticSimilarity);
                            System.out.println("Average semantic similarity: " + averageSemanticSimilarity + " SD: " + standardDeviationSemanticSimilarity);
                            System.out.println("Average over assignment Jaccard similarity: " + averageOverAssignmentJaccard + " SD: " + standardDeviationOverAssignmentJaccard);
                            System.out.println("Average under assignment Jaccard similarity: " + averageUnderAssignmentJaccard + " SD: " + standardDeviationUnderAssignmentJaccard);
                            System.out.println("Average policy meaning Jaccard similarity: " + averagePolicyMeaningJaccard + " SD: " + standardDeviationPolicyMeaningJaccard);
                            System.out.println("Average WSC: " + averageWSC + " SD: " + standardDeviationWSC);
                            System.out.println("Total CPU Time: " + longTimeSumText);
                            System.out.println("Average CPU Time Per Policy: " + averageTimeUsedText);
                            System.out.println("Average CPU Time Per Policy in Seconds: " + averageSecondsUsedText);
                            System.out.println("CPU Time Standard Deviation in Seconds: " + secondsUsedStandardDeviationText);

                            // The parameter header is written the same way in all three modes, so
                            // summaries from different modes can be compared side by side.
                            bw2.write("=============== " + filename + "_" + size + "_" + runName + " CONFIG PARAMETERS ===============" + "\n");
                            bw2.write("populationSize: " + tuning.getPopulationSize() + "\n");
                            bw2.write("numTournament: " + tuning.getNumTournament() + "\n");
                            bw2.write("nGenerationsSearch: " + tuning.getNumGenerationsSearch() + "\n");
                            bw2.write("nGenerationsImprove: " + tuning.getNumGenerationsImprove() + "\n\n");
                            bw2.write("initFromMinedRules: " + config.getInitFromMinedRules() + "\n");
                            bw2.write("addRandomInitPopulation: " + config.getAddRandomInitialPopulation() + "\n\n");
                            bw2.write("mutationProb: " + tuning.getMutationProb() + "\n\n");
                            bw2.write("singleMutationSearchWeight: " + tuning.getSingleMutationSearchWeight() + "\n");
                            bw2.write("doubleMutationSearchWeight: " + tuning.getDoubleMutationSearchWeight() + "\n");
                            bw2.write("simplifyutationSearchWeight: " + tuning.getSimplifyMutationSearchWeight() + "\n");
                            bw2.write("actionMutationSearchWeight: " + tuning.getActionMutationSearchWeight() + "\n");
                            bw2.write("typeMutationProb: " + tuning.getTypeMutationProb() + "\n");
                            bw2.write("singleMutationProbImprove: " + tuning.getSingleMutationProbImprove() + "\n\n");
                            bw2.write("initConditionSizeLimit: " + tuning.getInitConditionSizeLimit() + "\n");
                            bw2.write("initConstraintSizeLimit: " + tuning.getInitConstraintSizeLimit() + "\n");
                            bw2.write("======================== RESULT SUMMARY  ===========================" + "\n");
                            bw2.write("Number of datasets: " + numPolicies + "\n");
                            // The noise summary file has the same metric lines as the console
                            // output, unlike the log mode, where the two differ.
                            bw2.write("Average syntactic similarity: " + averageSyntaticSimilarity + " SD: " + standardDeviationSyntaticSimilarity + "\n");
                            bw2.write("Average semantic similarity: " + averageSemanticSimilarity + " SD: " + standardDeviationSemanticSimilarity + "\n");
                            bw2.write("Average over assignment Jaccard similarity: " + averageOverAssignmentJaccard + " SD: " + standardDeviationOverAssignmentJaccard + "\n");
                            bw2.write("Average under assignment Jaccard similarity: " + averageUnderAssignmentJaccard + " SD: " + standardDeviationUnderAssignmentJaccard + "\n");
                            bw2.write("Average policy meaning Jaccard Similarity: " + averagePolicyMeaningJaccard + " SD: " + standardDeviationPolicyMeaningJaccard + "\n");
                            bw2.write("Average WSC: " + averageWSC + " SD: " + standardDeviationWSC + "\n\n");
                            bw2.write("Total CPU Time: " + longTimeSumText + "\n");
                            bw2.write("Average CPU Time Per Policy: " + averageTimeUsedText + "\n");
                            bw2.write("Average CPU Time Per Policy in Sec: " + averageSecondsUsedText + "\n");
                            bw2.write("CPU Time Standard Deviation in Sec: " + secondsUsedStandardDeviationText + "\n");
                            bw2.close();
                        }
                    }
                }
                else
                    {
                    // Plain mode runs a single pass per tuning set, with no level loop. It is the
                    // only mode that passes a UP list path and starts from mined rules.
                    Runtime rt = Runtime.getRuntime();
                    System.out.println("Running with number of generations Search: " + tuning.getNumGenerationsSearch() + " and number of generations Improve: " + tuning.getNumGenerationsImprove());
                    // Only runNumber goes into the name, for example "run_0". Alpha and tau are
                    // not included, so they are not visible in plain-mode paths.
                    String runName = "run" + "_" + runNumber;
                    runNumber++;
                    new File(outPath + runName + "/").mkdirs();
                    for (int i = 0; i < policySizes.length; i++) {
                        int size = policySizes[i];
                        // Seven rows: 0 to 5 hold the metrics for the evolved policy and the mined
                        // input policy, and row 6 holds the time.
                        double[][] stats = new double[7][numPolicies];
                        long longTimeSum = 0L;
                        for (int j = 0; j < numPolicies; j++) {
                            long initialFreeMemory = rt.freeMemory();

                            System.out.println("Initial free memory: " + initialFreeMemory);
                            rt.gc();
                            long freeMemory = rt.freeMemory();
                            System.out.println("Free memory after garbage collection: " + freeMemory);
                            String abacData = abacDataPath + filename + "_" + size + "_" + j + ".abac_txt";
                            String grammarData = grammarPath + filename + "_" + size + "_" + j + ".bnf";
                            String minedRules = minedRulesPath + filename + "_" + size + "_" + j + ".mr";
                            String simplifiedInputRules = simplifiedInputRulesPath + filename + "_" + size + "_" + j + ".sr";
                            String output = outPath + runName + "/" + filename + "_" + size + "_" + j + ".output";
                            // The UP list for each dataset is written into the run directory with
                            // the .ac extension, next to that dataset's .output report.
                            String upPath = outPath + runName + "/" + filename + "_" + size + "_" + j + ".ac";
                            System.out.println("Running " + filename + "_" + size + "_" + j);
                            // "" for noise and log paths, so mineReBACPolicy takes its plain
                            // branch as long as the config file leaves both flags off.
                            Pair<Long,double[]> runResult = policyMining.mineReBACPolicy(abacData, minedRules, simplifiedInputRules, grammarData, output, upPath, "", "", CONFIG_FILE_PATH, tuning);
                            longTimeSum += runResult.getFirst();
                            // Copies indices 0 to 5, which the per-dataset report labels as
                            // evolved and mined similarity and WSC, in pairs.
                            for (int k = 0; k < stats.length - 1; k++) {
                                stats[k][j] += runResult.getSecond()[k];
                            }
                            stats[6][j] = runResult.getFirst();

                        }
                        // Separate sums for the evolved policy and the input mined policy, so the
                        // summary can set the two side by side for each metric.
                        double sumImprovedSyntaticSimilarity = 0;
                        double sumMinedSyntaticSimilarity = 0;
                        double sumImprovedSemanticSimilarity = 0;
                        double sumMinedSemanticSimilarity = 0;
                        double sumImprovedWSC = 0;
                        double sumMinedWSC = 0;
                        double sumTimeUsed = 0;

                        // Even rows 0, 2 and 4 are the evolved policy and odd rows 1, 3 and 5 the
                        // mined input policy, following the index order of the plain report.
                        for (int k = 0; k < numPolicies; k++) {
                            sumImprovedSyntaticSimilarity += stats[0][k];
                            sumMinedSyntaticSimilarity += stats[1][k];
                            sumImprovedSemanticSimilarity += stats[2][k];
                            sumMinedSemanticSimilarity += stats[3][k];
                            sumImprovedWSC += stats[4][k];
                            sumMinedWSC += stats[5][k];
                            sumTimeUsed += stats[6][k];
                        }
                        // Means over numPolicies. For example, syntactic values 0.6, 0.8 and 1.0
                        // average to 0.8.
                        double averageImprovedSyntaticSimilarity = sumImprovedSyntaticSimilarity / numPolicies;
                        double averageMinedSyntaticSimilarity = sumMinedSyntaticSimilarity / numPolicies;
                        double averageImprovedSemanticSimilarity = sumImprovedSemanticSimilarity / numPolicies;
                        double averageMinedSemanticSimilarity = sumMinedSemanticSimilarity / numPolicies;
                        double averageImprovedWSC = sumImprovedWSC / numPolicies;
                        double averageMinedWSC = sumMinedWSC / numPolicies;
                        double averageTimeUsed = sumTimeUsed / numPolicies;

                        double sumSquaredDifferenceImprovedSyntaticSimilarity = 0;
                        double sumSquaredDifferenceMinedSyntaticSimilarity = 0;
                        double sumSquaredDifferenceImprovedSemanticSimilarity = 0;
                        double sumSquaredDifferenceMinedSemanticSimilarity = 0;
                        double sumSquaredDifferenceImprovedWSC = 0;
                        double sumSquaredDifferenceMinedWSC = 0;
                        double sumSquaredDifferenceTimeUsed = 0;

                        // Continuing that example, the squared differences are 0.04, 0 and 0.04.
                        // Their sum, 0.08, divided by 3 is about 0.0267, giving an SD of about
                        // 0.163.
                        for (int k = 0; k < numPolicies; k++) {
                            sumSquaredDifferenceImprovedSyntaticSimilarity += (stats[0][k] - averageImprovedSyntaticSimilarity) * (stats[0][k] - averageImprovedSyntaticSimilarity);
                            sumSquaredDifferenceMinedSyntaticSimilarity += (stats[1][k] - averageMinedSyntaticSimilarity) * (stats[1][k] - averageMinedSyntaticSimilarity);
                            sumSquaredDifferenceImprovedSemanticSimilarity += (stats[2][k] - averageImprovedSemanticSimilarity) * (stats[2][k] - averageImprovedSemanticSimilarity);
                            sumSquaredDifferenceMinedSemanticSimilarity += (stats[3][k] - averageMinedSemanticSimilarity) * (stats[3][k] - averageMinedSemanticSimilarity);
                            sumSquaredDifferenceImprovedWSC += (stats[4][k] - averageImprovedWSC) * (stats[4][k] - averageImprovedWSC);
                            sumSquaredDifferenceMinedWSC += (stats[5][k] - averageMinedWSC) * (stats[5][k] - averageMinedWSC);
                            sumSquaredDifferenceTimeUsed += (stats[6][k] - averageTimeUsed) * (stats[6][k] - averageTimeUsed);
                        }

                        double varianceImprovedSyntaticSimilarity = sumSquaredDifferenceImprovedSyntaticSimilarity / numPolicies;
                        double varianceMinedSyntaticSimilarity = sumSquaredDifferenceMinedSyntaticSimilarity / numPolicies;
                        double varianceImprovedSemanticSimilarity = sumSquaredDifferenceImprovedSemanticSimilarity / numPolicies;
                        double varianceMinedSemanticSimilarity = sumSquaredDifferenceMinedSemanticSimilarity / numPolicies;
                        double varianceImprovedWSC = sumSquaredDifferenceImprovedWSC / numPolicies;
                        double varianceMinedWSC = sumSquaredDifferenceMinedWSC / numPolicies;
                        double varianceTimeUsed = sumSquaredDifferenceTimeUsed / numPolicies;

                        double standardDeviationImprovedSyntaticSimilarity = Math.sqrt(varianceImprovedSyntaticSimilarity);
                        double standardDeviationMinedSyntaticSimilarity = Math.sqrt(varianceMinedSyntaticSimilarity);
                        double standardDeviationImprovedSemanticSimilarity = Math.sqrt(varianceImprovedSemanticSimilarity);
                        double standardDeviationMinedSemanticSimilarity = Math.sqrt(varianceMinedSemanticSimilarity);
                        double standardDeviationImprovedWSC = Math.sqrt(varianceImprovedWSC);
                        double standardDeviationMinedWSC = Math.sqrt(varianceMinedWSC);
                        double standardDeviationTimeUsed = Math.sqrt(varianceTimeUsed);

                        // Time handling is the same as in the other two modes: raw CPU values are
                        // converted to milliseconds and then formatted.
                        long averageLongTimeUsed = longTimeSum / numPolicies;
                        long sumMillis = (long)(longTimeSum * 0.000001);
                        String longTimeSumText = String.format("%d min, %d sec",
                                TimeUnit.MILLISECONDS.toMinutes(sumMillis),
                                TimeUnit.MILLISECONDS.toSeconds(sumMillis) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(sumMillis)));
                        long averageMillis = (long)(averageLongTimeUsed * 0.000001);
                        String averageTimeUsedText = String.format("%d min, %d sec",
                                TimeUnit.MILLISECONDS.toMinutes(averageMillis),
                                TimeUnit.MILLISECONDS.toSeconds(averageMillis) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(averageMillis)));
                        long averageMillisUsed = (long)(averageTimeUsed * 0.000001);
                        double averageSecondsUsedDecimal = 0.001 * averageMillisUsed;
                        String averageSecondsUsedText = String.format("%.1f sec", averageSecondsUsedDecimal);
                        long millisUsedStandardDeviation = (long)(standardDeviationTimeUsed * 0.000001);
                        double secondsUsedStandardDeviationDecimal = 0.001 * millisUsedStandardDeviation;
                        String secondsUsedStandardDeviationText = String.format("%.3f sec", secondsUsedStandardDeviationDecimal);

                        // The summary goes under outPath with name_size_run prefix, for example
                        // "p_10_run_0_summary.output".
                        String runSummaryPath = outPath + filename + "_" + size +  "_" + runName + "_summary" + ".output";
                        FileWriter fileWriter2 = new FileWriter(runSummaryPath);
                        BufferedWriter bw2 = new BufferedWriter(fileWriter2);



                        // Debugging information output to console
                        System.out.println("======================== RESULT SUMMARY  ===========================");
                        System.out.println("Number of datasets: " + numPolicies);
                        // The generation counts come from the tuning set. The two probability
                        // lines after them come from main's Config, while the summary file writes
                        // the tuning set's versions of those values.
                        System.out.println("Number of generations Search: " + tuning.getNumGenerationsSearch());
                        System.out.println("Number of generations Improve: " + tuning.getNumGenerationsImprove());
                        System.out.println("Type Mutation Prob: " + config.getTypeMutationProb());
                        System.out.println("Single Mutation Prob Improve Step: " + config.getSingleMutationProbImprove());
                        System.out.println("--------------------------------------------------------------------");
                        System.out.println("Average improved syntactic similarity: " + averageImprovedSyntaticSimilarity + " SD: " + standardDeviationImprovedSyntaticSimilarity);
                        System.out.println("Average mined syntactic similarity: " + averageMinedSyntaticSimilarity + " SD: " + standardDeviationMinedSyntaticSimilarity);
                        System.out.println("Average improved semantic similarity: " + averageImprovedSemanticSimilarity + " SD: " + standardDeviationImprovedSemanticSimilarity);
                        System.out.println("Average mined semantic similarity: " + averageMinedSemanticSimilarity + " SD: " + standardDeviationMinedSemanticSimilarity);
                        System.out.println("Average improved WSC: " + averageImprovedWSC + " SD: " + standardDeviationImprovedWSC);
                        System.out.println("Average mined WSC: " + averageMinedWSC + " SD: " + standardDeviationMinedWSC + "\n");
                        System.out.println("Total CPU Time: " + longTimeSumText);
                        System.out.println("Average CPU Time Per Policy: " + averageTimeUsedText);
                        System.out.println("Average CPU Time Per Policy in Seconds: " + averageSecondsUsedText);
                        System.out.println("CPU Time Standard Deviation in Seconds: " + secondsUsedStandardDeviationText);

                        // Plain-mode summaries carry the same parameter header as the other modes,
                        // followed by evolved and mined averages.
                        bw2.write("=============== " + filename + "_" + size + "_" + runName + " CONFIG PARAMETERS ===============" + "\n");
                        bw2.write("populationSize: " + tuning.getPopulationSize() + "\n");
                        bw2.write("numTournament: " + tuning.getNumTournament() + "\n");
                        bw2.write("nGenerationsSearch: " + tuning.getNumGenerationsSearch() + "\n");
                        bw2.write("nGenerationsImprove: " + tuning.getNumGenerationsImprove() + "\n\n");
                        bw2.write("initFromMinedRules: " + config.getInitFromMinedRules() + "\n");
                        bw2.write("addRandomInitPopulation: " + config.getAddRandomInitialPopulation() + "\n\n");
                        bw2.write("mutationProb: " + tuning.getMutationProb() + "\n\n");
                        bw2.write("singleMutationSearchWeight: " + tuning.getSingleMutationSearchWeight() + "\n");
                        bw2.write("doubleMutationSearchWeight: " + tuning.getDoubleMutationSearchWeight() + "\n");
                        bw2.write("simplifyutationSearchWeight: " + tuning.getSimplifyMutationSearchWeight() + "\n");
                        bw2.write("actionMutationSearchWeight: " + tuning.getActionMutationSearchWeight() + "\n");
                        bw2.write("typeMutationProb: " + tuning.getTypeMutationProb() + "\n");
                        bw2.write("singleMutationProbImprove: " + tuning.getSingleMutationProbImprove() + "\n\n");
                        bw2.write("initConditionSizeLimit: " + tuning.getInitConditionSizeLimit() + "\n");
                        bw2.write("initConstraintSizeLimit: " + tuning.getInitConstraintSizeLimit() + "\n");
                        bw2.write("======================== RESULT SUMMARY  ===========================" + "\n");
                        bw2.write("Number of datasets: " + numPolicies + "\n");
                        bw2.write("Average improved syntactic similarity: " + averageImprovedSyntaticSimilarity + " SD: " + standardDeviationImprovedSyntaticSimilarity + "\n");
                        bw2.write("Average mined syntactic similarity: " + averageMinedSyntaticSimilarity + " SD: " + standardDeviationMinedSyntaticSimilarity + "\n");
                        bw2.write("Average improved semantic similarity: " + averageImprovedSemanticSimilarity + " SD: " + standardDeviationImprovedSemanticSimilarity + "\n");
                        bw2.write("Average mined semantic similarity: " + averageMinedSemanticSimilarity + " SD: " + standardDeviationMinedSemanticSimilarity + "\n");
                        bw2.write("Average improved WSC: " + averageImprovedWSC + " SD: " + standardDeviationImprovedWSC + "\n");
                        bw2.write("Average mined WSC: " + averageMinedWSC + " SD: " + standardDeviationMinedWSC + "\n\n");
                        bw2.write("Total CPU Time: " + longTimeSumText + "\n");
                        bw2.write("Average CPU Time Per Policy: " + averageTimeUsedText + "\n");
                        bw2.write("Average CPU Time Per Policy in Sec: " + averageSecondsUsedText + "\n");
                        bw2.write("CPU Time Standard Deviation in Sec: " + secondsUsedStandardDeviationText + "\n");
                        // Closed once per size, so each size's summary is on disk before the next
                        // size's datasets start running.
                        bw2.close();
                    }
                }
            }
        }
        catch (Exception e) {
            // Prints the trace and returns normally. main neither rethrows nor sets an exit
            // status, so a failed experiment ends like a finished one apart from the printed
            // trace.
            e.printStackTrace();
        }
    }
}
