/*
 * Creates MixedDistrib instances with a fixed limit, 0.5 unless given, passing size and seed
 * through.
 */
package util;

class MixedDistribFactory implements ProbabilityDistribFactory {

	private double limit;

	public MixedDistribFactory() {
		this.limit = 0.5;
	}
	
	public MixedDistribFactory(double limit) {
		this.limit = limit;
	}
	
	@Override
    public ProbabilityDistribution create(int size, long seed) {
        return new MixedDistrib(limit, size, seed);
    }
	
}
