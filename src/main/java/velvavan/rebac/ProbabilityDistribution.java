package velvavan.rebac;

/**
 * Interface for probability distributions that each has a different way to choose the next value
 */
public interface ProbabilityDistribution {
    public int getNextDistVal();

    public double getProbability(int eltId);

}
