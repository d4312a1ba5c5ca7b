/*
 * Wraps the Apache Commons Math normal distribution with bounds below and above. nextValue samples
 * by rejection, redrawing until a sample lands inside the bounds. setSeed reseeds the underlying
 * generator so that draws repeat.
 */
package util;

class NormalDistribution implements ProbabilityDistribution {
	
	private org.apache.commons.math3.distribution.NormalDistribution distrib;
	private double below;
	private double above;

	public NormalDistribution(double below, double above, double mean, double dev) {
		this.distrib = new org.apache.commons.math3.distribution.NormalDistribution(mean, dev);
		this.below = below;
		this.above = above;
	}

	public void setSeed(long seed) {
		distrib.reseedRandomGenerator(seed);
	}
	
    // resample until the value lies within [below, above]
    public double nextValue() {
    	double result = distrib.sample();
    	// Needs below not greater than above; otherwise no sample can pass.
    	while(result < below || result > above) {
    		result = distrib.sample();
    	}
        return result;
    }

    @Override
    public int getNextDistVal() {
        return 0;
    }

	@Override
	public double getProbability(int value) {
		return 0;
	}

}
