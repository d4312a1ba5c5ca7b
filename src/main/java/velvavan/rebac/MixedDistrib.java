package velvavan.rebac;

import java.util.Random;

import util.UniformDistrib;

/**
 * This class implements a mixed distribution, which returns either the
 * value 1 or a shifted uniformly distributed value based on a given probability.
 */
class MixedDistrib implements ProbabilityDistribution {
    /** Probability of the first value (the uniform part has 1-probability). */
    private double probability;
       
    /** Random number generator object. */
    private Random rnd;
    
    /** Uniform distribution object. */
    private UniformDistrib uniformDist;
    
    /**
     * Creates a new instance of MixedDistrib.
     * @param p the probability for the first value.
     * @param maxValue maximum value for the second distribution.
     * @param seed initial random seed.
     */
    public MixedDistrib(double p, int maxValue, long seed) {
        this.uniformDist = new UniformDistrib(0, maxValue - 1, seed);
        this.rnd = new Random(seed);
        this.probability = p;
    }
    
    /**
     * Returns the next value from the distribution. With probability p, a
     * value of 1 is returned, otherwise a uniformly random value from the 
     * second distribution plus 2 is returned.
     * @return the next random distributed value.
     */
    public int getNextDistVal() {
        if (this.rnd.nextDouble() <= this.probability)
            return 1;
        return this.uniformDist.getNextDistVal() + 2;
    }
    
    /**
     * Always returns 0.
     * @param value the value.
     * @return the probability value.
     */
    public double getProbability(int value) {
        return 0.0;
    }
}
