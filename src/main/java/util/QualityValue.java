/*
 * Holds a three-part cost and orders values lexicographically: the first component decides, the
 * second breaks ties, and the third breaks any remaining tie. Comparison uses Double.compare on
 * each part.
 */
package util;

/**
 * Stores a cost value with three components. Values are compared component
 * by component, starting with the first one.
 *
 */
public class QualityValue implements Comparable<QualityValue> {

    public double firstComponent;
    public double secondComponent;
    public double thirdComponent;

    public QualityValue(double newCost1, double newCost2, double newCost3) {
        this.firstComponent = newCost1;
        this.secondComponent = newCost2;
        this.thirdComponent = newCost3;
    }

    /**
     * thirdComponent is not assigned and keeps the field default 0.0, so all three parts start at
     * zero.
     */
    public QualityValue() {
        this.firstComponent = 0;
        this.secondComponent = 0;
    }

    /**
     * Copies all three components of value, which must not be null.
     */
    public QualityValue(QualityValue value) {
        this.firstComponent = value.firstComponent;
        this.secondComponent = value.secondComponent;
        this.thirdComponent = value.thirdComponent;
    }

    @Override
    public int compareTo(QualityValue otherCost) {
        if (this == otherCost)
            return 0;
        // A null argument ranks below any value.
        if (otherCost == null)
            return 1;

        // Double.compare ranks NaN above every other value and -0.0 below 0.0. Example: (1, 5, 0)
        // against (1, 3, 9) ties on the first part and returns 1 at the second.
        if (Double.compare(this.firstComponent, otherCost.firstComponent) > 0) {
            return 1;
        } else if (Double.compare(this.firstComponent, otherCost.firstComponent) < 0) {
            return -1;
        }

        // firstComponent is equal
        if (Double.compare(this.secondComponent, otherCost.secondComponent) > 0) {
            return 1;
        } else if (Double.compare(this.secondComponent, otherCost.secondComponent) < 0) {
            return -1;
        }

        // secondComponent is equal
        if (Double.compare(this.thirdComponent, otherCost.thirdComponent) > 0) {
            return 1;
        } else if (Double.compare(this.thirdComponent, otherCost.thirdComponent) < 0) {
            return -1;
        }

        return 0;
    }

}
