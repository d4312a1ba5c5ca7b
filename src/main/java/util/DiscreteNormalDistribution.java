package util;

/** Normal distribution drawing whole numbers within [min, max]. */
public class DiscreteNormalDistribution implements ProbabilityDistribution {

	private NormalDistribution distrib;
	private int max;

	public DiscreteNormalDistribution(int min, int max, double mean, double dev) {
		// each whole number takes the values that round to it
		this.distrib = new NormalDistribution(min - 0.5, max + 0.5, mean, dev);
		this.max = max;
	}

	public void setSeed(long seed) {
		distrib.setSeed(seed);
	}

	@Override
	public int getNextDistVal() {
		return (int) Math.min(max, Math.round(distrib.nextValue()));
	}

	@Override
	public double getProbability(int value) {
		return 0;
	}
}
