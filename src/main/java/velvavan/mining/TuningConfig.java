/*
 * Loads a grid of candidate tuning values from a properties file and expands it into every
 * combination of those values. readConfiguration reads fifteen keys, each written as a bracketed,
 * comma-separated list such as [10,20]. It parses each list into an int or double array and stores
 * it through the matching setter. getTuningParameters then walks all fifteen arrays in nested
 * loops and emits one TuningParameters object per combination. The arrays must be filled first, by
 * readConfiguration or by the setters, because a null array makes the expansion throw
 * NullPointerException.
 */
package velvavan.mining;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Properties;

/**
 *
 * Tuning configuration
 *
 */
public class TuningConfig {
    /*
    Tunable parameter range (as array)
     */

    private int[] populationSizeArray;
    private int[] numGenerationsSearchArray;
    private int[] numGenerationsImproveArray;
    private int[] numTournamentArray;
    private double[] mutationProbArray;
    private double[] singleMutationProbImproveArray;
    private double[] typeMutationProbArray;
    private double[] singleMutationSearchWeightArray;
    private double[] doubleMutationSearchWeightArray;
    private double[] simplifyMutationSearchWeightArray;
    private double[] actionMutationSearchWeightArray;
    private int[] initConditionSizeLimitArray;
    private int[] initConstraintSizeLimitArray;
    private double[] tauArray;
    private double[] alphaArray;

    /**
     * Returns the stored array itself, not a copy, so a caller that writes into it changes what
     * later calls to getTuningParameters produce; the same holds for every array getter here.
     */
    public int[] getPopulationSizeArray() {
        return populationSizeArray;
    }

    /**
     * Keeps the caller's array by reference, so later edits to that array by the caller show up in
     * the expansion; an empty array makes getTuningParameters return an empty list, and a null one
     * makes it throw.
     */
    public void setPopulationSizeArray(int[] populationSizeArray) {
        this.populationSizeArray = populationSizeArray;
    }

    public int[] getNumGenerationsSearchArray() {
        return numGenerationsSearchArray;
    }

    public void setNumGenerationsSearchArray(int[] numGenerationsSearchArray) {
        this.numGenerationsSearchArray = numGenerationsSearchArray;
    }

    public int[] getNumGenerationsImproveArray() {
        return numGenerationsImproveArray;
    }

    public void setNumGenerationsImproveArray(int[] numGenerationsImproveArray) {
        this.numGenerationsImproveArray = numGenerationsImproveArray;
    }

    /**
     * Candidate values for the numTournament key; each element becomes one separate branch of the
     * expansion.
     */
    public int[] getNumTournamentArray() {
        return numTournamentArray;
    }

    public void setNumTournamentArray(int[] numTournamentArray) {
        this.numTournamentArray = numTournamentArray;
    }

    /**
     * The first of the double-valued ranges; the int and double ranges are parsed the same way and
     * differ only in the parse call used.
     */
    public double[] getMutationProbArray() {
        return mutationProbArray;
    }

    public void setMutationProbArray(double[] mutationProbArray) {
        this.mutationProbArray = mutationProbArray;
    }

    public double[] getSingleMutationProbImproveArray() {
        return singleMutationProbImproveArray;
    }

    public void setSingleMutationProbImproveArray(double[] singleMutationProbImproveArray) {
        this.singleMutationProbImproveArray = singleMutationProbImproveArray;
    }

    public double[] getTypeMutationProbArray() {
        return typeMutationProbArray;
    }

    public void setTypeMutationProbArray(double[] typeMutationProbArray) {
        this.typeMutationProbArray = typeMutationProbArray;
    }

    public double[] getSingleMutationSearchWeightArray() {
        return singleMutationSearchWeightArray;
    }

    public void setSingleMutationSearchWeightArray(double[] singleMutationSearchWeightArray) {
        this.singleMutationSearchWeightArray = singleMutationSearchWeightArray;
    }

    public double[] getDoubleMutationSearchWeightArray() {
        return doubleMutationSearchWeightArray;
    }

    public void setDoubleMutationSearchWeightArray(double[] doubleMutationSearchWeightArray) {
        this.doubleMutationSearchWeightArray = doubleMutationSearchWeightArray;
    }

    public double[] getSimplifyMutationSearchWeightArray() {
        return simplifyMutationSearchWeightArray;
    }

    public void setSimplifyMutationSearchWeightArray(double[] simplifyMutationSearchWeightArray) {
        this.simplifyMutationSearchWeightArray = simplifyMutationSearchWeightArray;
    }

    public double[] getActionMutationSearchWeightArray() {
        return actionMutationSearchWeightArray;
    }

    public void setActionMutationSearchWeightArray(double[] actionMutationSearchWeightArray) {
        this.actionMutationSearchWeightArray = actionMutationSearchWeightArray;
    }

    /**
     * Integer range read from the initConditionSizeLimit key.
     */
    public int[] getInitConditionSizeLimitArray() {
        return initConditionSizeLimitArray;
    }

    public void setInitConditionSizeLimitArray(int[] initConditionSizeLimitArray) {
        this.initConditionSizeLimitArray = initConditionSizeLimitArray;
    }

    public int[] getInitConstraintSizeLimitArray() {
        return initConstraintSizeLimitArray;
    }

    public void setInitConstraintSizeLimitArray(int[] initConstraintSizeLimitArray) {
        this.initConstraintSizeLimitArray = initConstraintSizeLimitArray;
    }

    public double[] getTauArray() {
        return tauArray;
    }

    public void setTauArray(double[] tauArray) {
        this.tauArray = tauArray;
    }

    public double[] getAlphaArray() {
        return alphaArray;
    }

    public void setAlphaArray(double[] alphaArray) {
        this.alphaArray = alphaArray;
    }


    /**
     * Read from configuration file
     * @param path file path
     * @param tuningConfig configuration data
     */
    public static void readConfiguration(String path, TuningConfig tuningConfig) {

        // The stream is opened in try-with-resources, so it is closed after load even when a parse
        // step below throws.
        try (FileInputStream input = new FileInputStream(path)) {
            Properties properties = new Properties();
            // Properties.load reads key=value lines; every later step assumes all fifteen keys are
            // present.
            properties.load(input);

            // getProperty returns null for a missing key, and the substring call on the next line
            // then throws NullPointerException; that exception is not caught here.
            String populationSizeString = properties.getProperty("populationSize");
            // Drops the first and last character and splits the rest on commas, e.g. "[50,100]"
            // gives "50,100" and then {"50","100"}; "[]" gives {""}, which fails to parse, and a
            // value shorter than two characters makes substring throw
            // StringIndexOutOfBoundsException.
            String[] populationSizeStringArray = populationSizeString.substring(1,populationSizeString.length() - 1).split(",");
            int[] populationSizeIntArray = new int[populationSizeStringArray.length];
            for(int i = 0; i < populationSizeIntArray.length; i++){
                // Integer.parseInt does not trim, so a list written with spaces such as "[50,
                // 100]" throws NumberFormatException on " 100"; values must be comma-separated
                // with no spaces.
                populationSizeIntArray[i] = Integer.parseInt(populationSizeStringArray[i]);
            }
            // Each parsed range is stored as soon as it is parsed, so if a later key fails, the
            // ranges set before it are already written and the object is left partly filled.
            tuningConfig.setPopulationSizeArray(populationSizeIntArray);

            // Same bracket-strip, split and parse pattern as above; each key name equals the field
            // name without the Array suffix.
            String numGenerationsSearchString = properties.getProperty("numGenerationsSearch");
            String[] numGenerationsSearchStringArray = numGenerationsSearchString.substring(1,numGenerationsSearchString.length() - 1).split(",");
            int[] numGenerationsSearchIntArray = new int[numGenerationsSearchStringArray.length];
            for(int i = 0; i < numGenerationsSearchStringArray.length; i++){
                numGenerationsSearchIntArray[i] = Integer.parseInt(numGenerationsSearchStringArray[i]);
            }
            tuningConfig.setNumGenerationsSearchArray(numGenerationsSearchIntArray);

            String numGenerationsImproveString = properties.getProperty("numGenerationsImprove");
            String[] numGenerationsImproveStringArray = numGenerationsImproveString.substring(1,numGenerationsImproveString.length() - 1).split(",");
            int[] numGenerationsImproveIntArray = new int[numGenerationsImproveStringArray.length];
            for(int i = 0; i < numGenerationsImproveStringArray.length; i++){
                numGenerationsImproveIntArray[i] = Integer.parseInt(numGenerationsImproveStringArray[i]);
            }
            tuningConfig.setNumGenerationsImproveArray(numGenerationsImproveIntArray);

            String numTournamentString = properties.getProperty("numTournament");
            String[] numTournamentStringArray = numTournamentString.substring(1,numTournamentString.length() - 1).split(",");
            int[] numTournamentIntArray = new int[numTournamentStringArray.length];
            for(int i = 0; i < numTournamentStringArray.length; i++){
                numTournamentIntArray[i] = Integer.parseInt(numTournamentStringArray[i]);
            }
            tuningConfig.setNumTournamentArray(numTournamentIntArray);

            // Double values follow the same bracketed format, e.g. "[0.1,0.5]" becomes {0.1, 0.5}.
            String mutationProbString = properties.getProperty("mutationProb");
            String[] mutationProbStringArray = mutationProbString.substring(1,mutationProbString.length() - 1).split(",");
            double[] mutationProbDoubleArray = new double[mutationProbStringArray.length];
            for(int i = 0; i < mutationProbStringArray.length; i++){
                // Double.parseDouble ignores leading and trailing whitespace, so unlike the int
                // keys, a double list such as "[0.1, 0.5]" parses.
                mutationProbDoubleArray[i] = Double.parseDouble(mutationProbStringArray[i]);
            }
            tuningConfig.setMutationProbArray(mutationProbDoubleArray);

            String singleMutationProbImproveString = properties.getProperty("singleMutationProbImprove");
            String[] singleMutationProbImproveStringArray = singleMutationProbImproveString.substring(1,singleMutationProbImproveString.length() - 1).split(",");
            double[] singleMutationProbImproveDoubleArray = new double[singleMutationProbImproveStringArray.length];
            for(int i = 0; i < singleMutationProbImproveStringArray.length; i++){
                singleMutationProbImproveDoubleArray[i] = Double.parseDouble(singleMutationProbImproveStringArray[i]);
            }
            tuningConfig.setSingleMutationProbImproveArray(singleMutationProbImproveDoubleArray);

            String typeMutationProbString = properties.getProperty("typeMutationProb");
            String[] typeMutationProbStringArray = typeMutationProbString.substring(1,typeMutationProbString.length() - 1).split(",");
            double[] typeMutationProbDoubleArray = new double[typeMutationProbStringArray.length];
            for(int i = 0; i < typeMutationProbStringArray.length; i++){
                typeMutationProbDoubleArray[i] = Double.parseDouble(typeMutationProbStringArray[i]);
            }
            tuningConfig.setTypeMutationProbArray(typeMutationProbDoubleArray);

            String singleMutationSearchWeightString = properties.getProperty("singleMutationSearchWeight");
            String[] singleMutationSearchWeightStringArray = singleMutationSearchWeightString.substring(1,singleMutationSearchWeightString.length() - 1).split(",");
            double[] singleMutationSearchWeightDoubleArray = new double[singleMutationSearchWeightStringArray.length];
            for(int i = 0; i < singleMutationSearchWeightStringArray.length; i++){
                singleMutationSearchWeightDoubleArray[i] = Double.parseDouble(singleMutationSearchWeightStringArray[i]);
            }
            tuningConfig.setSingleMutationSearchWeightArray(singleMutationSearchWeightDoubleArray);

            String doubleMutationSearchWeightString = properties.getProperty("doubleMutationSearchWeight");
            String[] doubleMutationSearchWeightStringArray = doubleMutationSearchWeightString.substring(1,doubleMutationSearchWeightString.length() - 1).split(",");
            double[] doubleMutationSearchWeightDoubleArray = new double[doubleMutationSearchWeightStringArray.length];
            for(int i = 0; i < doubleMutationSearchWeightStringArray.length; i++){
                doubleMutationSearchWeightDoubleArray[i] = Double.parseDouble(doubleMutationSearchWeightStringArray[i]);
            }
            tuningConfig.setDoubleMutationSearchWeightArray(doubleMutationSearchWeightDoubleArray);

            String simplifyMutationSearchWeightString = properties.getProperty("simplifyMutationSearchWeight");
            String[] simplifyMutationSearchWeightStringArray = simplifyMutationSearchWeightString.substring(1,simplifyMutationSearchWeightString.length() - 1).split(",");
            double[] simplifyMutationSearchWeightDoubleArray = new double[simplifyMutationSearchWeightStringArray.length];
            for(int i = 0; i < simplifyMutationSearchWeightStringArray.length; i++){
                simplifyMutationSearchWeightDoubleArray[i] = Double.parseDouble(simplifyMutationSearchWeightStringArray[i]);
            }
            tuningConfig.setSimplifyMutationSearchWeightArray(simplifyMutationSearchWeightDoubleArray);

            String actionMutationSearchWeightString = properties.getProperty("actionMutationSearchWeight");
            String[] actionMutationSearchWeightStringArray = actionMutationSearchWeightString.substring(1,actionMutationSearchWeightString.length() - 1).split(",");
            double[] actionMutationSearchWeightDoubleArray = new double[actionMutationSearchWeightStringArray.length];
            for(int i = 0; i < actionMutationSearchWeightStringArray.length; i++){
                actionMutationSearchWeightDoubleArray[i] = Double.parseDouble(actionMutationSearchWeightStringArray[i]);
            }
            tuningConfig.setActionMutationSearchWeightArray(actionMutationSearchWeightDoubleArray);

            // Back to integer parsing, so spaces inside this list are rejected the same way as for
            // populationSize.
            String initConditionSizeLimitString = properties.getProperty("initConditionSizeLimit");
            String[] initConditionSizeLimitStringArray = initConditionSizeLimitString.substring(1,initConditionSizeLimitString.length() - 1).split(",");
            int[] initConditionSizeLimitIntArray = new int[initConditionSizeLimitStringArray.length];
            for(int i = 0; i < initConditionSizeLimitStringArray.length; i++){
                initConditionSizeLimitIntArray[i] = Integer.parseInt(initConditionSizeLimitStringArray[i]);
            }
            tuningConfig.setInitConditionSizeLimitArray(initConditionSizeLimitIntArray);

            String initConstraintSizeLimitString = properties.getProperty("initConstraintSizeLimit");
            String[] initConstraintSizeLimitStringArray = initConstraintSizeLimitString.substring(1,initConstraintSizeLimitString.length() - 1).split(",");
            int[] initConstraintSizeLimitIntArray = new int[initConstraintSizeLimitStringArray.length];
            for(int i = 0; i < initConstraintSizeLimitStringArray.length; i++){
                initConstraintSizeLimitIntArray[i] = Integer.parseInt(initConstraintSizeLimitStringArray[i]);
            }
            tuningConfig.setInitConstraintSizeLimitArray(initConstraintSizeLimitIntArray);

            // The tau and alpha blocks size their loops by the new double array rather than the
            // string array; the two lengths are equal, so the result is the same.
            String tauStr = properties.getProperty("tau");
            String[] tauStrArray = tauStr.substring(1,tauStr.length() - 1).split(",");
            double[] tauDoubleArray = new double[tauStrArray.length];
            for(int i = 0; i < tauDoubleArray.length; i++){
                tauDoubleArray[i] = Double.parseDouble(tauStrArray[i]);
            }
            tuningConfig.setTauArray(tauDoubleArray);

            String alphaStr = properties.getProperty("alpha");
            String[] alphaStrArray = alphaStr.substring(1,alphaStr.length() - 1).split(",");
            double[] alphaDoubleArray = new double[alphaStrArray.length];
            for(int i = 0; i < alphaDoubleArray.length; i++){
                alphaDoubleArray[i] = Double.parseDouble(alphaStrArray[i]);
            }
            tuningConfig.setAlphaArray(alphaDoubleArray);


        } catch (FileNotFoundException ex) {
            // FileNotFoundException is a subclass of IOException, so this branch and the next wrap
            // both cases the same way as an unchecked exception.
            throw new UncheckedIOException(ex);
        } catch (IOException ex) {
            // Covers read errors from load and errors from closing the stream; parse errors such
            // as NumberFormatException are not IOExceptions and pass through unwrapped.
            throw new UncheckedIOException(ex);
        }
    }


    /**
     * Get tuning parameter space
     * @return tuning parameter space
     */
    public ArrayList<TuningParameters> getTuningParameters(){

        // The list size is the product of the fifteen array lengths, e.g. two population sizes,
        // three tau values and one value for everything else gives 2 × 3 = 6 entries; it grows
        // quickly with each extra value.
        ArrayList<TuningParameters> tuningParameterSpace = new ArrayList<TuningParameters>();

        // The loop order fixes the order of the list: populationSize changes slowest and alpha
        // fastest, so with populationSize {50,100} and alpha {0.1,0.2} the first entries are
        // (50,0.1), (50,0.2), (100,0.1), (100,0.2).
        for(int populationSize : this.getPopulationSizeArray()){
            for(int numGenSearch : this.getNumGenerationsSearchArray()){
                for(int numGenImprove : this.getNumGenerationsImproveArray()){
                    for(int numTournament : this.getNumTournamentArray()){
                        for(double mutationProb : this.getMutationProbArray()){
                            for(double singleMutationProbImprove : this.getSingleMutationProbImproveArray()){
                                for(double typeMutationProb : this.getTypeMutationProbArray()){
                                    for(double singleMutationSearchWeight : this.getSingleMutationSearchWeightArray()){
                                        for(double doubleMutationSearchWeight : this.getDoubleMutationSearchWeightArray()){
                                            for(double simplifyMutationSearchWeight : this.getSimplifyMutationSearchWeightArray()){
                                                for(double actionMutationSearchWeight : this.getActionMutationSearchWeightArray()){
                                                    for(int initConditionSizeLimit : this.getInitConditionSizeLimitArray()){
                                                        for(int initConstraintSizeLimit : this.getInitConstraintSizeLimitArray()){
                                                            for(double tau : this.getTauArray()){
                                                                // Innermost loop; everything inside runs once per
                                                                // combination of all fifteen ranges.
                                                                for(double alpha : this.getAlphaArray()){
                                                                    // TuningParameters is a non-static inner class, so
                                                                    // this creates it bound to the current TuningConfig,
                                                                    // and it cannot be created without an enclosing
                                                                    // instance.
                                                                    TuningParameters tuningParameters = new TuningParameters();
                                                                    // Each combination gets its own new object, so
                                                                    // changing one list entry later does not affect the
                                                                    // others.
                                                                    tuningParameters.setPopulationSize(populationSize);
                                                                    tuningParameters.setNumGenerationsSearch(numGenSearch);
                                                                    tuningParameters.setNumGenerationsImprove(numGenImprove);
                                                                    tuningParameters.setNumTournament(numTournament);
                                                                    tuningParameters.setMutationProb(mutationProb);
                                                                    tuningParameters.setSingleMutationProbImprove(singleMutationProbImprove);
                                                                    tuningParameters.setTypeMutationProb(typeMutationProb);
                                                                    tuningParameters.setSingleMutationProbImprove(singleMutationProbImprove);
                                                                    tuningParameters.setSingleMutationSearchWeight(singleMutationSearchWeight);
                                                                    tuningParameters.setDoubleMutationSearchWeight(doubleMutationSearchWeight);
                                                                    tuningParameters.setSimplifyMutationSearchWeight(simplifyMutationSearchWeight);
                                                                    tuningParameters.setActionMutationSearchWeight(actionMutationSearchWeight);
                                                                    tuningParameters.setInitConditionSizeLimit(initConditionSizeLimit);
                                                                    tuningParameters.setInitConstraintSizeLimit(initConstraintSizeLimit);
                                                                    tuningParameters.setTau(tau);
                                                                    tuningParameters.setAlpha(alpha);
                                                                    // Appended in loop order, so an entry's index
                                                                    // encodes its combination: with every range of
                                                                    // length one except alpha, index i holds the i-th
                                                                    // alpha value.
                                                                    tuningParameterSpace.add(tuningParameters);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Returns a new list on each call; calling it twice builds two separate lists of separate
        // objects.
        return tuningParameterSpace;
    }


    /**
     * Tuning parameters
     */
    public class TuningParameters {

        /**
         * One point of the grid; each field receives one element of the matching array of the
         * enclosing TuningConfig, and until its setter runs it holds the Java default of 0 or 0.0.
         */
        private int populationSize;
        private int numGenerationsSearch;
        private int numGenerationsImprove;
        private int numTournament;
        private double mutationProb;
        private double singleMutationProbImprove;
        private double typeMutationProb;
        private double singleMutationSearchWeight;
        private double doubleMutationSearchWeight;
        private double simplifyMutationSearchWeight;
        private double actionMutationSearchWeight;
        private int initConditionSizeLimit;
        private int initConstraintSizeLimit;
        private double tau;
        private double alpha;

        /**
         * Value taken from one element of populationSizeArray by getTuningParameters.
         */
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

        /**
         * Holds one element of numTournamentArray.
         */
        public int getNumTournament() {
            return numTournament;
        }

        public void setNumTournament(int numTournament) {
            this.numTournament = numTournament;
        }

        /**
         * Holds one element of mutationProbArray; the value is not checked against any range.
         */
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

        public double getTypeMutationProb() {
            return typeMutationProb;
        }

        public void setTypeMutationProb(double typeMutationProb) {
            this.typeMutationProb = typeMutationProb;
        }

        /**
         * The four search-weight fields each hold one element of their matching array; they are
         * set independently and are never normalised to a common sum here.
         */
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

        /**
         * Holds one element of initConditionSizeLimitArray.
         */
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

        /**
         * Holds one element of tauArray.
         */
        public double getTau() {
            return tau;
        }

        public void setTau(double tau) {
            this.tau = tau;
        }

        public double getAlpha() {
            return alpha;
        }

        /**
         * Alpha is the innermost loop in getTuningParameters, so neighbouring list entries usually
         * differ only in this field.
         */
        public void setAlpha(double alpha) {
            this.alpha = alpha;
        }

    }
}
