/*
 * Builds WeibullDistrib instances from a rate and a shape parameter; the size-and-seed overload
 * returns null.
 */
package util;

class WeibullDistribFactory implements ProbabilityDistribFactory {
	public ProbabilityDistribution create(double rateParameter, double shapeParameter) {
		return new WeibullDistrib(rateParameter, shapeParameter);
	}

	@Override
	public ProbabilityDistribution create(int size, long seed) {
		return null;
	}
}
