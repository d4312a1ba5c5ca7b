/*
 * Contract for integer samplers: draw a value, or report a probability for an index.
 */
package util;

public interface ProbabilityDistribution {

	public int getNextDistVal();

	public double getProbability(int index);
}
