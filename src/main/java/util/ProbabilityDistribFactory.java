/*
 * Builds a seeded distribution for a given size.
 */
package util;

public interface ProbabilityDistribFactory {
    public ProbabilityDistribution create(int size, long seed);
}
