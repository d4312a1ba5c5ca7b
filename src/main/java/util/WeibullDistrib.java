package util;

import org.apache.commons.math3.distribution.WeibullDistribution;

/** Weibull distribution given by its rate (the inverse of its scale) and its shape. */
class WeibullDistrib implements ProbabilityDistribution {

	private WeibullDistribution distrib;

	public WeibullDistrib(double rateParameter, double shapeParameter) {
		this.distrib = new WeibullDistribution(shapeParameter, 1 / rateParameter);
	}

	@Override
	public int getNextDistVal() {
		return (int) distrib.sample();
	}

	@Override
	public double getProbability(int value) {
		return distrib.probability(value, value + 1);
	}
}
