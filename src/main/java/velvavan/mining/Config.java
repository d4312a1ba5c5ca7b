/*
 * Holds the mutable state of one mining run: the object, class and rule models, indexes derived
 * from them, caches keyed by conditions and constraints, search limits, file paths and
 * genetic-programming tuning values. readConfiguration copies limits, flags and paths from a
 * properties file into a Config passed to it. setTuningParameters copies population, mutation and
 * size values from a TuningConfig.TuningParameters, and the remaining state arrives through
 * setters. computeClassAttrDomainSizes needs objectModel and classModel filled first and writes
 * into the existing classAttrDomainSizes map. Every getter returns the field itself, so changing a
 * returned collection changes what every other holder of this Config sees.
 */
package velvavan.mining;

import velvavan.core.Grammar;
import util.AtomicCondition;
import util.AtomicConstraint;
import util.Class1;
import util.FieldType;
import util.Object1;
import util.Pair;
import util.Rule;
import util.Triple;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class Config {

	/**
	 * Keyed by a string per object; computeClassAttrDomainSizes walks these entries and reads each
	 * object's class name and id, so it sees only objects added here before it runs.
	 */
	private Map<String, Object1> objectModel = new HashMap<>();
	/**
	 * Keyed by class name. computeClassAttrDomainSizes looks up here every class name present in
	 * classAttrDomainSizes, so a class that has objects but no entry in this map makes that method
	 * throw NullPointerException.
	 */
	private Map<String, Class1> classModel = new HashMap<>();
	private LinkedList<Rule> ruleModel = new LinkedList<>();
	private String seedString;
	private Map<Rule, Set<Triple<String, String, String>>> upRelation = new HashMap<>();
	private Map<String, Set<Pair<String, String>>> adjacencyList = new HashMap<>();
	private ArrayList<Triple<String, String, String>> upList = new ArrayList<>();
	private Map<String, Map<String, Set<Pair<String, String>>>> upListMapOnSub = new HashMap<>();
	private Map<String, Map<String, Set<Pair<String, String>>>> upListMapOnRes = new HashMap<>();
	private Map<String, ArrayList<Object1>> objectList = new HashMap<>();
	// class -> ids of the objects in its domain
	private Map<String, Set<String>> classAttrDomainSizes = new HashMap<>();
	// rule -> covered number of user-permission pairs
	ArrayList<Pair<Integer, Rule>> ruleListWithUP = new ArrayList<>();
	private int totalFieldNum; //total number of attributes of all objects
	
	// class attributes
	private Map<String, Map<String, FieldType>> classAttributes;

	// condition meaning
	private Map<List<AtomicCondition>, Map<String, Set<String>>> conditionMeanings;
	
	// atomic condition meaning
	private Map<AtomicCondition, Map<String, Set<String>>> atomicConditionMeanings;

	// constraint meaning
	private Map<List<AtomicConstraint>, Pair<Set<Pair<String, String>>, Set<Pair<String, String>>>> constraintMeanings;
	
	// atomic constraint meaning
	private Map<AtomicConstraint, Pair<Set<Pair<String, String>>, Set<Pair<String, String>>>> atomicConstraintMeanings;
	
	/**
	 * Integer search limits. readConfiguration sets each one from the property of the same name
	 * with Integer.parseInt, so an absent key or text such as "3.5" stops loading with
	 * NumberFormatException.
	 */
	private int subConstraintExtraDistance;
	private int resConstraintExtraDistance;
	private int totalConstraintLengthPathLimit;
	private int subConditionPathLimit;
	private int resConditionPathLimit;
	private int numConstraintLimit;
	private int removeConditionThreshold;
	private int limitConstraintSizeAll;
	private int limitConstraintSizeHalf;
	/**
	 * readConfiguration sets this and compareCoveredUPNum to true only when the property text is
	 * exactly "true". "TRUE" or "yes" yield false, and an absent key throws NullPointerException.
	 */
	private boolean isOneConditionPerPathRestricted;
	private boolean compareCoveredUPNum;
	
	/**
	 * Parsed from the "sizes" property, one int per comma-separated entry between the outer
	 * brackets; for example "[10,20]" becomes {10, 20}.
	 */
	private int[] policySize;
	private int numPoliciesPerSize;
	/**
	 * This name and the path fields below are stored as the raw property text. An absent key
	 * stores null instead of failing, unlike the numeric and boolean keys.
	 */
	private String policyName;
	private String attributeDataPath;
	private String outputPath;

	// minedRulesFromReBAC
	private String minedRulesFromReBACInputPath;
	/**
	 * Starts empty. readConfiguration stores only minedRulesFromReBACInputPath, and nothing in
	 * this class reads that file or adds to this list, so it stays empty until
	 * setMinedRulesFromReBAC or a caller fills it.
	 */
	private ArrayList<Rule> minedRulesFromReBAC = new ArrayList<>();

	// simplifiedInputRules
	private String simplifiedInputRulesInputPath;
	/**
	 * Starts empty for the same reason: only simplifiedInputRulesInputPath is read from the
	 * properties, and the list itself is filled from outside this class.
	 */
	private ArrayList<Rule> simplifiedInputRules = new ArrayList<>();
	
	// GP Tuning parameters
	private int populationSize;
	/**
	 * readConfiguration does not touch populationSize, these generation counts or numTournament;
	 * setTuningParameters assigns them, so before it runs they hold 0.
	 */
	private int numGenerationsSearch;
	private int numGenerationsImprove;
	private boolean overlapping;
	/**
	 * Unlike the other GP values, the two tree depths and the four flags initFromMinedRules,
	 * addRandomInitialPopulation, isImproveStepOnly and isUsingWeightedWSCForMutation come from
	 * the properties file. Nothing here checks that minTreeDepth is at most maxTreeDepth.
	 */
	private int maxTreeDepth;
	private int minTreeDepth;
	private int numTournament;
	private boolean initFromMinedRules;
	private boolean addRandomInitialPopulation;
	private boolean isImproveStepOnly;
	private boolean isUsingWeightedWSCForMutation;
	// using current population as the starting point for the experiment or not
	private boolean isReusingPopulation;
	/**
	 * When readConfiguration finds this flag true, it also reads noiseDataFileInputPath and
	 * noiseLevel. When the flag is false, both fields are left as they were, which is null on a
	 * fresh Config.
	 */
	private boolean isRunningNoiseExperiment;
	private String noiseDataFileInputPath;
	private double[] noiseLevelArray;

	// user-permission pairs rejected in the log
	private Set<Triple<String, String, String>> rejectedUPFromLog;
	
	// mining from log test
	private boolean lorlaNix;
	/**
	 * readConfiguration reads this path and logCompletenesses only when lorlaNix is true;
	 * otherwise both keep their previous value, null on a fresh Config.
	 */
	private String logDataFileInputPath;
	/**
	 * The constructor creates this set empty, as it does rejectedUPFromLog and
	 * additionalTuplesFromMinedPolicies, so their getters return null only if a setter has passed
	 * null.
	 */
	private Set<Triple<String, String, String>> removedTuplesFromLog;
	private double[] logCompletenesses;
	private Set<Triple<String, String, String>> additionalTuplesFromMinedPolicies;
	
	/**
	 * Mutation probabilities and search weights, all copied in by setTuningParameters. Nothing in
	 * this class checks their range or how the weights relate to one another.
	 */
	private double mutationProb;
	private double singleMutationProbImprove;
	private double typeMutationProb;
	private double singleMutationSearchWeight;
	private double doubleMutationSearchWeight;
	private double simplifyMutationSearchWeight;
	private double actionMutationSearchWeight;
	
	/**
	 * tau and alpha also come from setTuningParameters. alpha is a single value, separate from the
	 * alphas array below, which only setAlphas assigns.
	 */
	private double tau;
	private double alpha;

	/**
	 * Size limits for initial conditions and constraints, assigned by setTuningParameters rather
	 * than read from the properties file.
	 */
	private int initConditionSizeLimit;
	private int initConstraintSizeLimit;
	
	// outliers
	private Set<Triple<String, String, String>> underAssignment = new HashSet<>();
	private Set<Triple<String, String, String>> overAssignment = new HashSet<>();

	// detected outliers
	private Set<Triple<String, String, String>> detectedUnderAssignment = new HashSet<>();
	private Set<Triple<String, String, String>> detectedOverAssignment = new HashSet<>();
	
	/**
	 * Starts null. readConfiguration stores only grammarInputPath, so a grammar is available only
	 * after setGrammar has been called.
	 */
	private Grammar<String> grammar;
	private String grammarInputPath;

	// value -> number of objects whose attributes hold it
	private Map<String, Integer> objectCount = new HashMap<>();

	// mining from log settings
	private boolean compareOriginalInputRule;
	/**
	 * None of these log-mining settings is read by readConfiguration, so they hold the Java
	 * defaults (null, false or 0) until something assigns them.
	 */
	private double[] alphas;
	private boolean batchOptimization;
	private int batchSize;
	private boolean overassignmentDetection;
	private boolean underassignmentDetection;

	public Map<String, Integer> getObjectCount() {
		// Returns the live map. It starts empty, and no code in this class adds counts to it.
		return objectCount;
	}

	public boolean getCompareOriginalInputRule() {
		return compareOriginalInputRule;
	}

	public void setCompareOriginalInputRule(boolean compareOriginalInputRule) {
		this.compareOriginalInputRule = compareOriginalInputRule;
	}

	public double[] getAlphas() {
		return alphas;
	}

	public void setAlphas(double[] alphas) {
		this.alphas = alphas;
	}

	public boolean getBatchOptimization() {
		return batchOptimization;
	}

	public void setBatchOptimization(boolean batchOptimization) {
		this.batchOptimization = batchOptimization;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public boolean getOverassignmentDetection() {
		return overassignmentDetection;
	}

	public boolean getUnderassignmentDetection() {
		return underassignmentDetection;
	}
	
	public Map<String, Set<String>> getClassAttrDomainSizes() {
		// Returns the map that computeClassAttrDomainSizes fills in place, so a caller holding
		// this reference sees the per-class and parent-class entries once that method has run.
		return classAttrDomainSizes;
	}

	public void setClassAttrDomainSizes(Map<String, Set<String>> classAttrDomainSizes) {
		// If the map is replaced before computeClassAttrDomainSizes runs, that method writes into
		// the new map. Entries already in it are kept and extended, not cleared.
		this.classAttrDomainSizes = classAttrDomainSizes;
	}
	
	// ruleListWithUP list
	public ArrayList<Pair<Integer, Rule>> getRuleListWithUP() {
		return ruleListWithUP;
	}

	public void setRuleListWithUP(ArrayList<Pair<Integer, Rule>> ruleListWithUP) {
		this.ruleListWithUP = ruleListWithUP;
	}
	
	// class model
	public Map<String, Class1> getClassModel() {
		return classModel;
	}

	public void setClassModel(Map<String, Class1> classModel) {
		this.classModel = classModel;
	}
	
	// object model
	public Map<String, Object1> getObjectModel() {
		return objectModel;
	}

	public void setObjectModel(Map<String, Object1> objectModel) {
		this.objectModel = objectModel;
	}
	
	// rule model
	public LinkedList<Rule> getRuleModel() {
		return ruleModel;
	}

	public void setRuleModel(LinkedList<Rule> ruleModel) {
		this.ruleModel = ruleModel;
	}
	
	// seed string
	public String getSeedString() {
		return seedString;
	}

	public void setSeedString(String seedString) {
		this.seedString = seedString;
	}
	
	public Map<Rule, Set<Triple<String, String, String>>> getUPRelation() {
		return upRelation;
	}

	public void setUPRelation(Map<Rule, Set<Triple<String, String, String>>>  upRelation) {
		this.upRelation = upRelation;
	}
	
	//adjacency list
	public Map<String, Set<Pair<String, String>>> getAdjacencyList() {
		return adjacencyList;
	}

	public void setAdjacencyList(Map<String, Set<Pair<String, String>>>  adjacencyList) {
		this.adjacencyList = adjacencyList;
	}

	// upList
	public ArrayList<Triple<String, String, String>> getUPList() {
		return upList;
	}

	public void setUPList(ArrayList<Triple<String, String, String>> upList) {
		this.upList = upList;
	}

	// upListMapOnSub
	public Map<String, Map<String, Set<Pair<String, String>>>> getUPListMapOnSub() {
		return upListMapOnSub;
	}

	public void setUPListMapOnSub(Map<String, Map<String, Set<Pair<String, String>>>> upListMapOnSub) {
		this.upListMapOnSub = upListMapOnSub;
	}

	// upListMapOnRes
	public Map<String, Map<String, Set<Pair<String, String>>>> getUPListMapOnRes() {
		return upListMapOnRes;
	}

	public void setUPListMapOnRes(Map<String, Map<String, Set<Pair<String, String>>>> upListMapOnRes) {
		this.upListMapOnRes = upListMapOnRes;
	}

	// objectList
	public Map<String, ArrayList<Object1>> getObjectList() {
		return objectList;
	}

	public void setObjectList(Map<String, ArrayList<Object1>> objectList) {
		this.objectList = objectList;
	}

	public int getTotalFieldNum() {
		return totalFieldNum;
	}

	public void setTotalFieldNum(int totalFieldNum) {
		this.totalFieldNum = totalFieldNum;
	}

	public int getSubConstraintExtraDistance() {
		return subConstraintExtraDistance;
	}

	public void setSubConstraintExtraDistance(int subConstraintExtraDistance) {
		this.subConstraintExtraDistance = subConstraintExtraDistance;
	}

	public int getResConstraintExtraDistance() {
		return resConstraintExtraDistance;
	}

	public void setResConstraintExtraDistance(int resConstraintExtraDistance) {
		this.resConstraintExtraDistance = resConstraintExtraDistance;
	}
	
	public int getTotalConstraintLengthPathLimit() {
		return totalConstraintLengthPathLimit;
	}

	public void setTotalConstraintLengthPathLimit(int totalConstraintLengthPathLimit) {
		this.totalConstraintLengthPathLimit = totalConstraintLengthPathLimit;
	}
	
	public int getSubConditionPathLimit() {
		return subConditionPathLimit;
	}

	public void setSubConditionPathLimit(int subConditionPathLimit) {
		this.subConditionPathLimit = subConditionPathLimit;
	}
	
	public int getResConditionPathLimit() {
		return resConditionPathLimit;
	}

	public void setResConditionPathLimit(int resConditionPathLimit) {
		this.resConditionPathLimit = resConditionPathLimit;
	}
	
	public int getNumConstraintLimit() {
		return numConstraintLimit;
	}

	public void setNumConstraintLimit(int numConstraintLimit) {
		this.numConstraintLimit = numConstraintLimit;
	}
	
	public int getRemoveConditionThreshold() {
		return removeConditionThreshold;
	}

	public void setRemoveConditionThreshold(int removeConditionThreshold) {
		
		this.removeConditionThreshold = removeConditionThreshold;
	}
	
	public int getLimitConstraintSizeAll() {
		return limitConstraintSizeAll;
	}

	public void setLimitConstraintSizeAll(int limitConstraintSizeAll) {
		
		this.limitConstraintSizeAll = limitConstraintSizeAll;
	}
	
	public int getLimitConstraintSizeHalf() {
		return limitConstraintSizeHalf;
	}

	public void setLimitConstraintSizeHalf(int limitConstraintSizeHalf) {
		
		this.limitConstraintSizeHalf = limitConstraintSizeHalf;
	}
	
	public boolean getIsOneConditionPerPathRestricted() {
		return isOneConditionPerPathRestricted;
	}

	public void setIsOneConditionPerPathRestricted(boolean isOneConditionPerPathRestricted) {
		
		this.isOneConditionPerPathRestricted = isOneConditionPerPathRestricted;
	}
	
	public boolean getCompareCoveredUPNum() {
		return compareCoveredUPNum;
	}

	public void setCompareCoveredUPNum(boolean compareCoveredUPNum) {
		
		this.compareCoveredUPNum = compareCoveredUPNum;
	}
	
	public int[] getPolicySize() {
		return policySize;
	}

	public void setPolicySize(int[] policySize) {
		
		this.policySize = policySize;
	}

	public int getNumPoliciesPerSize() {
		return numPoliciesPerSize;
	}

	public void setNumPoliciesPerSize(int numPoliciesPerSize) {
		
		this.numPoliciesPerSize = numPoliciesPerSize;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		
		this.policyName = policyName;
	}
	
	public String getAttributeDataPath() {
		return attributeDataPath;
	}

	public void setAttributeDataPath(String attributeDataPath) {
		
		this.attributeDataPath = attributeDataPath;
	}
	
	public String getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(String outputPath) {
		
		this.outputPath = outputPath;
	}
	
	public String getMinedRulesFromReBACInputPath() {
		return minedRulesFromReBACInputPath;
	}

	public void setMinedRulesFromReBACInputPath(String minedRulesFromReBACInputPath) {
		
		this.minedRulesFromReBACInputPath = minedRulesFromReBACInputPath;
	}

	public ArrayList<Rule> getMinedRulesFromReBAC() {
		return minedRulesFromReBAC;
	}

	public void setMinedRulesFromReBAC(ArrayList<Rule> minedRulesFromReBAC) {
		
		this.minedRulesFromReBAC = minedRulesFromReBAC;
	}

	public int getPopulationSize() {
		return populationSize;
	}

	public void setPopulationSize(int populationSize) {
		
		this.populationSize = populationSize;
	}

	public int getNumGenerationsSearch() {
		return numGenerationsSearch;
	}

	public void setNumGenerationsSearch(int numGenerationsSearch) {
		this.numGenerationsSearch = numGenerationsSearch;
	}
	
	public int getNumGenerationsImprove() {
		return numGenerationsImprove;
	}

	public void setNumGenerationsImprove(int numGenerationsImprove) {
		this.numGenerationsImprove = numGenerationsImprove;
	}
	
	public boolean getOverlapping() {
		
		return overlapping;
	}

	public void setOverlapping(boolean overlapping) {
		this.overlapping = overlapping;
	}
	
	public int getMinTreeDepth() {
		return minTreeDepth;
	}

	public void setMinTreeDepth(int minTreeDepth) {
		
		this.minTreeDepth = minTreeDepth;
	}
	
	public int getMaxTreeDepth() {
		return maxTreeDepth;
	}

	public void setMaxTreeDepth(int maxTreeDepth) {
		
		this.maxTreeDepth = maxTreeDepth;
	}
	
	public int getNumTournament() {
		return numTournament;
	}

	public void setNumTournament(int numTournament) {
		this.numTournament = numTournament;
	}

	public boolean getInitFromMinedRules() {
		return initFromMinedRules;
	}

	public void setInitFromMinedRules(boolean initFromMinedRules) {
		
		this.initFromMinedRules = initFromMinedRules;
	}

	public boolean getAddRandomInitialPopulation() {
		return addRandomInitialPopulation;
	}

	public void setAddRandomInitialPopulation(boolean addRandomInitialPopulation) {
		
		this.addRandomInitialPopulation = addRandomInitialPopulation;
	}
	
	public boolean getIsImproveStepOnly() {
		return isImproveStepOnly;
	}

	public void setIsImproveStepOnly(boolean isImproveStepOnly) {
		
		this.isImproveStepOnly = isImproveStepOnly;
	}
	
	public Grammar<String> getGrammar() {
		return grammar;
	}

	public void setGrammar(Grammar<String> grammar) {
		
		this.grammar = grammar;
	}
	
	public double getMutationProb() {
		return mutationProb;
	}

	public void setMutationProb(double mutationProb) {
		
		this.mutationProb = mutationProb;
	}
	
	public double getSingleMutationProbImprove() {
		return singleMutationProbImprove;
	}

	public void setSingleMutationProbImprove(double singleMutationProbImprove) {
		
		this.singleMutationProbImprove = singleMutationProbImprove;
	}
	
	public double getSingleMutationSearchWeight() {
		return singleMutationSearchWeight;
	}

	public void setSingleMutationSearchWeight(double singleMutationSearchWeight) {
		
		this.singleMutationSearchWeight = singleMutationSearchWeight;
	}
	
	public double getDoubleMutationSearchWeight() {
		return doubleMutationSearchWeight;
	}

	public void setDoubleMutationSearchWeight(double doubleMutationSearchWeight) {
		
		this.doubleMutationSearchWeight = doubleMutationSearchWeight;
	}
	
	public double getSimplifyMutationSearchWeight() {
		return simplifyMutationSearchWeight;
	}

	public void setSimplifyMutationSearchWeight(double simplifyMutationSearchWeight) {
		
		this.simplifyMutationSearchWeight = simplifyMutationSearchWeight;
	}
	
	public double getActionMutationSearchWeight() {
		return actionMutationSearchWeight;
	}

	public void setActionMutationSearchWeight(double actionMutationSearchWeight) {
		
		this.actionMutationSearchWeight = actionMutationSearchWeight;
	}
	
	public double getTypeMutationProb() {
		return typeMutationProb;
	}

	public void setTypeMutationProb(double typeMutationProb) {
		
		this.typeMutationProb = typeMutationProb;
	}
	
	public String getGrammarInputPath() {
		return grammarInputPath;
	}

	public void setGrammarInputPath(String grammarInputPath) {
		
		this.grammarInputPath = grammarInputPath;
	}
	
	public String getSimplifiedInputRulesInputPath() {
		return simplifiedInputRulesInputPath;
	}

	public void setSimplifiedInputRulesInputPath(String simplifiedInputRulesInputPath) {
		
		this.simplifiedInputRulesInputPath = simplifiedInputRulesInputPath;
	}

	public ArrayList<Rule> getSimplifiedInputRules() {
		return simplifiedInputRules;
	}

	public void setSimplifiedInputRules(ArrayList<Rule> simplifiedInputRules) {
		
		this.simplifiedInputRules = simplifiedInputRules;
	}
	
	// using weighted WSC for mutation
	public boolean getIsUsingWeightedWSCForMutation() {
		return isUsingWeightedWSCForMutation;
	}

	public void setIsUsingWeightedWSCForMutation(boolean isUsingWeightedWSCForMutation) {
		
		this.isUsingWeightedWSCForMutation = isUsingWeightedWSCForMutation;
	}
	
	// current population as the starting point for the experiement
	public boolean getIsReusingPopulation() {
		return isReusingPopulation;
	}

	public void setIsReusingPopulation(boolean isReusingPopulation) {
		
		this.isReusingPopulation = isReusingPopulation;
	}	

	public int getInitConditionSizeLimit() {
		return initConditionSizeLimit;
	}

	public void setInitConditionSizeLimit(int initConditionSizeLimit) {
		this.initConditionSizeLimit = initConditionSizeLimit;
	}

	public int getInitConstraintSizeLimit() {
		return initConstraintSizeLimit;
	}

	public void setInitConstraintSizeLimit(int initConstraintSizeLimit) {
		this.initConstraintSizeLimit = initConstraintSizeLimit;
	}
	
	public boolean getIsRunningNoiseExperiment() {
		return isRunningNoiseExperiment;
	}

	public void setIsRunningNoiseExperiment(boolean isRunningNoiseExperiment) {
		
		this.isRunningNoiseExperiment = isRunningNoiseExperiment;
	}
	
	public String getNoiseDataFileInputPath() {
		return noiseDataFileInputPath;
	}

	public void setNoiseDataFileInputPath(String noiseDataFileInputPath) {
		
		this.noiseDataFileInputPath = noiseDataFileInputPath;
	}		
	
	public double[] getNoiseLevelArray() {
		return noiseLevelArray;
	}

	public void setNoiseLevelArray(double[] noiseLevelArray) {
		
		this.noiseLevelArray = noiseLevelArray;
	}
	
	public double getTau() {
		return tau;
	}

	public void setTau(double tau) {
		
		this.tau = tau;
	}
	
	public double getAlpha() {
		return alpha;
	}

	public void setAlpha(double alpha) {
		
		this.alpha = alpha;
	}
	
	public Set<Triple<String, String, String>> getUnderAssignment() {
		return underAssignment;
	}

	public void setUnderAssignment(Set<Triple<String, String, String>> underAssignment) {
		
		this.underAssignment = underAssignment;
	}
	
	public Set<Triple<String, String, String>> getDetectedUnderAssignment() {
		return detectedUnderAssignment;
	}

	public void setDetectedUnderAssignment(Set<Triple<String, String, String>> detectedUnderAssignment) {
		
		this.detectedUnderAssignment = detectedUnderAssignment;
	}
	
	public Set<Triple<String, String, String>> getOverAssignment() {
		return overAssignment;
	}

	public void setOverAssignment(Set<Triple<String, String, String>> overAssignment) {
		
		this.overAssignment = overAssignment;
	}
	
	public Set<Triple<String, String, String>> getDetectedOverAssignment() {
		return detectedOverAssignment;
	}

	public void setDetectedOverAssignment(Set<Triple<String, String, String>> detectedOverAssignment) {
		
		this.detectedOverAssignment = detectedOverAssignment;
	}
	
	// rejectedUPFromLog
	public Set<Triple<String, String, String>> getRejectedUPFromLog() {
		return rejectedUPFromLog;
	}

	public void setRejectedUPFromLog(Set<Triple<String, String, String>> rejectedUPFromLog) {
		this.rejectedUPFromLog = rejectedUPFromLog;
	}
	
	// lorlaNix mode
	public boolean getLorlaNix() {
		return lorlaNix;
	}

	public void setLorlaNix(boolean lorlaNix) {
		
		this.lorlaNix = lorlaNix;
	}
	
	// logDataFileInputPath
	public String getLogDataFileInputPath() {
		return logDataFileInputPath;
	}

	public void setLogDataFileInputPath(String logDataFileInputPath) {
		
		this.logDataFileInputPath = logDataFileInputPath;
	}
	
	// removedTuplesFromLog
	public Set<Triple<String, String, String>> getRemovedTuplesFromLog() {
		return removedTuplesFromLog;
	}

	public void setRemovedTuplesFromLog(Set<Triple<String, String, String>> removedTuplesFromLog) {
		this.removedTuplesFromLog = removedTuplesFromLog;
	}
	
	// additionalTuplesFromMinedPolicies
	public Set<Triple<String, String, String>> getAdditionalTuplesFromMinedPolicies() {
		return additionalTuplesFromMinedPolicies;
	}

	public void setAdditionalTuplesFromMinedPolicies(Set<Triple<String, String, String>> additionalTuplesFromMinedPolicies) {
		
		this.additionalTuplesFromMinedPolicies = additionalTuplesFromMinedPolicies;
	}
	
	// logCompleteness for log mining
	public double[] getLogCompletenesses() {
		return logCompletenesses;
	}

	public void setLogCompletenesses(double[] logCompletenesses) {
		
		this.logCompletenesses = logCompletenesses;
	}
	
	public Config() {
		// Creates every collection that readConfiguration never assigns, so their getters return
		// empty containers rather than null on a fresh Config.
		rejectedUPFromLog = new HashSet<Triple<String, String, String>>();
		removedTuplesFromLog = new HashSet<Triple<String, String, String>>();
		additionalTuplesFromMinedPolicies = new HashSet<Triple<String, String, String>>();
		
		// Caches keyed by condition lists, single conditions, constraint lists and single
		// constraints. List keys compare element by element in order, so two equal lists share one
		// entry, and a key changed after insertion can no longer be found.
		classAttributes = new HashMap<String, Map<String, FieldType>>();
		conditionMeanings = new HashMap<List<AtomicCondition>, Map<String, Set<String>>>();
		atomicConditionMeanings = new HashMap<AtomicCondition, Map<String, Set<String>>>();
		// The 50 and 1000 are only starting HashMap capacities to cut early resizing; they place
		// no limit on how many entries the caches hold.
		constraintMeanings = new HashMap<List<AtomicConstraint>, Pair<Set<Pair<String, String>>, Set<Pair<String, String>>>>(50);
		atomicConstraintMeanings = new HashMap<AtomicConstraint, Pair<Set<Pair<String, String>>, Set<Pair<String, String>>>>(1000);
	}
	
	public Map<String, Map<String, FieldType>> getClassAttributes() {
		return classAttributes;
	}

	public void setClassAttributes(Map<String, Map<String, FieldType>> classAttributes) {
		this.classAttributes = classAttributes;
	}
	
	public Map<List<AtomicCondition>, Map<String, Set<String>>> getConditionMeanings() {
		return conditionMeanings;
	}
	
	public void setConditionMeanings(Map<List<AtomicCondition>, Map<String, Set<String>>> conditionMeanings) {
		this.conditionMeanings = conditionMeanings;
	}
	
	public Map<AtomicCondition, Map<String, Set<String>>> getAtomicConditionMeanings() {
		return atomicConditionMeanings;
	}
	
	public void setAtomicConditionMeanings(Map<AtomicCondition, Map<String, Set<String>>> atomicConditionMeanings) {
		this.atomicConditionMeanings = atomicConditionMeanings;
	}

	public Map<List<AtomicConstraint>, Pair<Set<Pair<String, String>>, Set<Pair<String, String>>>> getConstraintMeanings() {
		return constraintMeanings;
	}

	public void setConstraintMeanings(Map<List<AtomicConstraint>, Pair<Set<Pair<String, String>>, Set<Pair<String, String>>>> constraintMeanings) {
		this.constraintMeanings = constraintMeanings;
	}
	
	public Map<AtomicConstraint, Pair<Set<Pair<String, String>>, Set<Pair<String, String>>>> getAtomicConstraintMeanings() {
		return atomicConstraintMeanings;
	}

	public void setAtomicConstraintMeanings(Map<AtomicConstraint, Pair<Set<Pair<String, String>>, Set<Pair<String, String>>>> atomicConstraintMeanings) {
		this.atomicConstraintMeanings = atomicConstraintMeanings;
	}
	
	// read the configuration file
	public static void readConfiguration(String filePath, Config config) {
		// The config passed in is filled in place, and try-with-resources closes the stream on
		// success and on failure. File errors become UncheckedIOException, but a missing or
		// malformed key throws NumberFormatException or NullPointerException unwrapped, and
		// setters already applied before the failure stay applied.
		try (FileInputStream fis = new FileInputStream(filePath)) {
			Properties prop = new Properties();
			prop.load(fis);
			
			// These ten integer keys are required: Integer.parseInt throws NumberFormatException
			// on a null or non-integer value, for example "2 " with a trailing space.
			config.setSubConstraintExtraDistance(Integer.parseInt(prop.getProperty("subConstraintExtraDistance")));
			config.setResConstraintExtraDistance(Integer.parseInt(prop.getProperty("resConstraintExtraDistance")));
			config.setTotalConstraintLengthPathLimit(Integer.parseInt(prop.getProperty("totalConstraintLengthPathLimit")));
			config.setSubConditionPathLimit(Integer.parseInt(prop.getProperty("subConditionPathLimit")));
			config.setResConditionPathLimit(Integer.parseInt(prop.getProperty("resConditionPathLimit")));
			config.setNumConstraintLimit(Integer.parseInt(prop.getProperty("numConstraintLimit")));
			config.setRemoveConditionThreshold(Integer.parseInt(prop.getProperty("removeConditionThreshold")));
			config.setLimitConstraintSizeAll(Integer.parseInt(prop.getProperty("limitConstraintSizeAll")));
			config.setLimitConstraintSizeHalf(Integer.parseInt(prop.getProperty("limitConstraintSizeHalf")));
			config.setNumPoliciesPerSize(Integer.parseInt(prop.getProperty("numPoliciesPerSize")));
			// Comparing with equals on the property value means the key must be present even when
			// the intended value is false; an absent key throws NullPointerException.
			config.setIsOneConditionPerPathRestricted(prop.getProperty("isOneConditionPerPathRestricted").equals("true"));
			config.setCompareCoveredUPNum(prop.getProperty("compareCoveredUPNum").equals("true"));
			// "sizes" is required: substring on a null value throws NullPointerException, and the
			// value must be at least two characters, the opening and closing brackets.
			String sizesStr = prop.getProperty("sizes");
			// strip the surrounding brackets
			sizesStr = sizesStr.substring(1, sizesStr.length() - 1);
			// Worked example: "[10,20,30]" is cut to "10,20,30", split into three strings, and
			// parsed into {10, 20, 30}.
			String[] strArray = sizesStr.split(",");
			int[] intArray = new int[strArray.length];
			
			// Integer.parseInt does not trim, so "[10, 20]" fails on " 20". "[]" splits into a
			// single empty string, which also throws NumberFormatException, so the list cannot be
			// empty.
			for(int i = 0; i < strArray.length; i++) {
				intArray[i] = Integer.parseInt(strArray[i]);
			}
			
			config.setPolicySize(intArray);
			// policyName and the path keys that follow are optional in the sense that getProperty
			// returns null for an absent key, and null is stored as is.
			config.setPolicyName(prop.getProperty("policyName"));
			
			config.setAttributeDataPath(prop.getProperty("attributeDataPath"));
			config.setOutputPath(prop.getProperty("outputPath"));
			config.setMinedRulesFromReBACInputPath(prop.getProperty("minedRulesFromReBACInputPath"));
			
			// Both depths are required integers, parsed the same way as the limits above.
			config.setMinTreeDepth(Integer.parseInt(prop.getProperty("minTreeDepth")));
			config.setMaxTreeDepth(Integer.parseInt(prop.getProperty("maxTreeDepth")));
			// Each of these flags is required and true only for the exact text "true", as with the
			// earlier boolean keys.
			config.setInitFromMinedRules(prop.getProperty("initFromMinedRules").equals("true"));
			config.setAddRandomInitialPopulation(prop.getProperty("addRandomInitialPopulation").equals("true"));
			config.setIsImproveStepOnly(prop.getProperty("isImproveStepOnly").equals("true"));
			
			config.setGrammarInputPath(prop.getProperty("grammarInputPath"));
			config.setSimplifiedInputRulesInputPath(prop.getProperty("simplifiedInputRulesInputPath"));
			config.setIsUsingWeightedWSCForMutation(prop.getProperty("isUsingWeightedWSCForMutation").equals("true"));
			
			// The noise keys below are consulted only when this flag is true, so a file without
			// noise settings loads as long as the flag is present and not "true".
			config.setIsRunningNoiseExperiment(prop.getProperty("isRunningNoiseExperiment").equals("true"));
			if(config.getIsRunningNoiseExperiment()) {
				config.setNoiseDataFileInputPath(prop.getProperty("noiseDataFileInputPath"));
				String noiseLevelString = prop.getProperty("noiseLevel");
				// Double.parseDouble trims spaces, unlike Integer.parseInt for sizes. "[0.05,
				// 0.1]" gives {0.05, 0.1}, while "[]" yields one empty entry and a
				// NumberFormatException.
				String[] noiseLevelStrArray = noiseLevelString.substring(1, noiseLevelString.length() - 1).split(",");
				double[] noiseLevelArray = new double[noiseLevelStrArray.length];
				
				for(int i = 0; i < noiseLevelArray.length; i++) {
					noiseLevelArray[i] = Double.parseDouble(noiseLevelStrArray[i]);
				}
				config.setNoiseLevelArray(noiseLevelArray);
			}
			
			// The lorlaNix key itself is always required; only logCompletenesses and
			// logDataFileInputPath depend on its value.
			config.setLorlaNix(prop.getProperty("lorlaNix").equals("true"));
			if(config.getLorlaNix()) {
				// Same bracket format as noiseLevel; "[0.5,1.0]" becomes {0.5, 1.0}, and the
				// surrounding brackets must be present or the first and last digits are cut off
				// instead.
				String logCompletenesses = prop.getProperty("logCompletenesses");
				String[] logCompletenessArray = logCompletenesses.substring(1, logCompletenesses.length() - 1).split(",");
				double[] logCompletenessDoubleArray = new double[logCompletenessArray.length];
				
				for(int i = 0; i < logCompletenessArray.length; i++) {
					logCompletenessDoubleArray[i] = Double.parseDouble(logCompletenessArray[i]);
				}
				config.setLogCompletenesses(logCompletenessDoubleArray);
				config.setLogDataFileInputPath(prop.getProperty("logDataFileInputPath"));
			}
	    }
	    catch (FileNotFoundException fnf) {
			// FileNotFoundException is an IOException, so both branches wrap the cause in the same
			// UncheckedIOException type; callers need not handle a checked exception.
			throw new UncheckedIOException(fnf);
		}
	    catch (IOException io) {
			throw new UncheckedIOException(io);
		}
		
	}
	
	/**
	 * Builds class name to object ids in two passes. The first pass records each object's id under
	 * its own class. The second merges each child class's ids into its direct parent's entry.
	 * Example: o1 of Doc and o2, o3 of Report whose parent is Doc give Doc={o1} and
	 * Report={o2,o3}, then Doc={o1,o2,o3}. Only the direct parent is extended, so a grandparent
	 * receives its children's own ids but not its grandchildren's.
	 */
	public static void computeClassAttrDomainSizes(Config config) {
		// determine the domainSizes by checking object ids which belong to the given class
		Map<String, Object1> objectModel = config.getObjectModel();
		// class -> ids of the objects in its domain
		Map<String, Set<String>> classAttrDomainSizes = config.getClassAttrDomainSizes();
		
		// Object ids come from obj.getId(), not from the map key, so the recorded id is whatever
		// the object reports about itself.
		for(String objectId : objectModel.keySet()) {
			Object1 obj = objectModel.get(objectId);
			Set<String> objectIds = null;
			
			// if the class is not in classAttrDomainSizes
			if(classAttrDomainSizes.get(obj.getClass1()) == null) {
				// The first object seen for a class starts a new set holding just its id.
				objectIds = new HashSet<String>();
				objectIds.add(obj.getId());
				
				classAttrDomainSizes.put(obj.getClass1(), objectIds);
			}
			else {
				// The existing set is copied before the id is added, so a set handed in through
				// setClassAttrDomainSizes is replaced rather than changed in place; because it is
				// a set, adding an id twice has no effect.
				objectIds = new HashSet<String>(classAttrDomainSizes.get(obj.getClass1()));
				objectIds.add(obj.getId());
				
				classAttrDomainSizes.put(obj.getClass1(), objectIds);
			}
		}
		
		// Parent entries are gathered in a separate map and merged only after the loop, because
		// putting into classAttrDomainSizes while iterating its keySet would throw
		// ConcurrentModificationException.
		Map<String, Set<String>> tempClassDomainSize = new HashMap<String, Set<String>>();
		
		// Only classes that own at least one object, or that were already in the map, are visited,
		// so a class with no objects contributes nothing to its parent.
		for(String className : config.getClassAttrDomainSizes().keySet()) {
			// this class is a child class
			if(config.getClassModel().get(className).getParentClass() != null) {
				// if parent class is not yet in tempClassDomainSize
				if(tempClassDomainSize.get(config.getClassModel().get(className).getParentClass().getClassName()) == null) {
					// On first meeting a parent, its entry starts from this child's ids plus the
					// parent's own ids.
					HashSet<String> tempIds = new HashSet<String>(classAttrDomainSizes.get(className));
					// the parent class keeps the ids of its own objects
					Set<String> parentIds = classAttrDomainSizes.get(config.getClassModel().get(className).getParentClass().getClassName());
					// A parent with no objects of its own has no entry from the first pass, so its
					// set holds only ids from its children.
					if(parentIds != null)
						tempIds.addAll(parentIds);
					tempClassDomainSize.put(config.getClassModel().get(className).getParentClass().getClassName(), tempIds);
				}
				// if parent class is already included in tempClassDomainSize
				else {
					// Later children of the same parent add their ids to the copy already
					// collected, so a parent with two child classes ends with the union of both
					// plus its own ids.
					Set<String> tempValues = new HashSet<String>(tempClassDomainSize.get(config.getClassModel().get(className).getParentClass().getClassName()));
					tempValues.addAll(classAttrDomainSizes.get(className));
					
					tempClassDomainSize.put(config.getClassModel().get(className).getParentClass().getClassName(), tempValues);
				}
			}
		}
		// store the parent class domains collected from their child classes
		config.getClassAttrDomainSizes().putAll(tempClassDomainSize);
	}
	
	public void setTuningParameters(TuningConfig.TuningParameters tuningParameters) {	
		// Copies every tuning value onto this Config, overwriting earlier values. Fields that
		// readConfiguration sets, such as the tree depths and limits, are left unchanged, so
		// calling this before or after readConfiguration gives the same result.
		setPopulationSize(tuningParameters.getPopulationSize());
		setNumGenerationsSearch(tuningParameters.getNumGenerationsSearch());
		setNumGenerationsImprove(tuningParameters.getNumGenerationsImprove());
		setNumTournament(tuningParameters.getNumTournament());
		
		setMutationProb(tuningParameters.getMutationProb());
		setSingleMutationProbImprove(tuningParameters.getSingleMutationProbImprove());
		setTypeMutationProb(tuningParameters.getTypeMutationProb());
		setSingleMutationSearchWeight(tuningParameters.getSingleMutationSearchWeight());
		setDoubleMutationSearchWeight(tuningParameters.getDoubleMutationSearchWeight());
		setSimplifyMutationSearchWeight(tuningParameters.getSimplifyMutationSearchWeight());
		setActionMutationSearchWeight(tuningParameters.getActionMutationSearchWeight());
		
		setInitConditionSizeLimit(tuningParameters.getInitConditionSizeLimit());
		setInitConstraintSizeLimit(tuningParameters.getInitConstraintSizeLimit());
		
		setTau(tuningParameters.getTau());
		setAlpha(tuningParameters.getAlpha());
	}

}
