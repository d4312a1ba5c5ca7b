/*
 * Draws 0 or 1, returning 1 with probability trueProb, from a Random that can be reseeded.
 */
package util;

import java.util.Random;

class BooleanDistrib implements ProbabilityDistribution
{
	private Random randomGen;
	private double trueProb;

	public BooleanDistrib(double trueProb)
	{
		randomGen = new Random();
		this.trueProb = trueProb;
	}

	public void setSeed(long seed)
	{
		randomGen.setSeed(seed);
	}

	public int getNextDistVal()
	{
		// nextDouble lies in [0,1), so trueProb 0.3 yields 1 about 30% of the time.
		return randomGen.nextDouble() <= trueProb ? 1 : 0;
	}

	public double getProbability(int value)
	{
		return 0;
	}
}
