/*
 * Seeded uniform draws over an inclusive range, with matching per-value probabilities.
 */
package util;

import java.util.Random;

/** Uniform distribution over the whole numbers of [min, max]. */
public class UniformDistrib implements ProbabilityDistribution {

	private int min;
	private int max;
	private Random rand;

	public UniformDistrib(int min, int max, long seed) {
		this.min = min;
		this.max = max;
		this.rand = new Random(seed);
	}

	@Override
	public int getNextDistVal() {
		// The +1 makes max reachable: for [1, 3], nextInt(3) gives 0..2, shifted to 1..3.
		return min + rand.nextInt(max - min + 1);
	}

	@Override
	public double getProbability(int value) {
		return value < min || value > max ? 0 : 1.0 / (max - min + 1);
	}
}
