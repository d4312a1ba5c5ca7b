/*
 * Draws 1 with probability limit, otherwise 2 plus a uniform pick from 0..size-1; with limit 0.5
 * and size 3 it returns 1 half the time, else 2, 3 or 4.
 */
package util;

import java.util.Random;

class MixedDistrib implements ProbabilityDistribution {
	
	private UniformDistrib distrib;
	private Random rand;
	private double limit;

	public MixedDistrib(double limit, int size, long seed) {
		this.distrib = new UniformDistrib(0, size-1, seed);
		this.rand = new Random(seed);
		this.limit = limit;
	}

    @Override
    public int getNextDistVal() {
    	if(rand.nextDouble() <= limit) {
        	return 1;
    	} else {
    		return 2 + distrib.getNextDistVal();
    	}
    }

	@Override
	public double getProbability(int value) {
		return 0;
	}

}
