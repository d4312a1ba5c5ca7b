/*
 * Samples indices 0 to size-1 with probability proportional to 1/(x+1)^s by rejection. A uniform
 * index is accepted when a uniform double falls below its normalized probability. The constructor
 * precomputes the normalizing sum shared by sampling and getProbability.
 */
package util;

import java.util.Random;

class ZipfDistrib implements ProbabilityDistribution {
	public ZipfDistrib(int numVals, double partFunc, long seed) {
		rand = new Random(seed);
		size = numVals;
		partitionFunction = partFunc;
		for (int i = 1; i <= numVals; i++) {
			divisor += 1 / Math.pow(i, partitionFunction);
		}
	}

	public void setSeed(long seed) {
		rand =  new Random(seed);
	}

	@Override
	public int getNextDistVal() {
		double p = 0;
		int x = rand.nextInt(size); 
		p = (1 / Math.pow(x + 1, partitionFunction)) / divisor;
		double h = rand.nextDouble();

		// For example, size 4 with s 0.5 gives a divisor of about 2.784, so index 0 is accepted
		// with p≈0.359 and index 3 with p≈0.180.
		while (!(h < p)) {
			x = rand.nextInt(size); 
			p = (1 / Math.pow(x + 1, partitionFunction)) / divisor;
			h = rand.nextDouble();
		}

		return x;
	}

	@Override
	public double getProbability(int value) {
		return (1 / Math.pow(value + 1, partitionFunction)) / divisor;
	}

	private Random rand;
	private int size;
	private double partitionFunction;
	private double divisor = 0;
}
