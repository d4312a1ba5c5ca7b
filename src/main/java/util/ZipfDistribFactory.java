/*
 * Holds one exponent and builds seeded ZipfDistrib samplers over a given number of values.
 */
package util;

class ZipfDistribFactory implements ProbabilityDistribFactory {
	private double partitionFunction;

	public ZipfDistribFactory(double partFunc) {
		partitionFunction = partFunc;
	}
	
	@Override
	public ProbabilityDistribution create(int numVals, long seed) {
		return new ZipfDistrib(numVals, partitionFunction, seed);
	}
}
