package velvavan.rebac;

import java.util.Random;

/** Draws indices of an array of weights with probability proportional to their weights. */
public class WeightedDistributor {

    /**
     * @return an index drawn with probability proportional to its weight, so a zero weight is never
     *         drawn; uniform over all indices when no weight is positive
     */
    public static int getSingleChoice(double[] weights, Random random) {
        return choose(weights, random, -1);
    }

    /**
     * @return two different indices: the first drawn as by {@link #getSingleChoice}, the second
     *         likewise among the others (uniform among them when none of them has a positive
     *         weight); weights must hold at least two entries
     */
    public static int[] getDoubleChoice(double[] weights, Random random) {
        int first = choose(weights, random, -1);
        return new int[]{first, choose(weights, random, first)};
    }

    /** Draws an index other than excluded (-1 for none) by weight, uniformly if no candidate has a positive weight. */
    private static int choose(double[] weights, Random random, int excluded) {
        double total = 0;
        for (int i = 0; i < weights.length; i++) {
            if (i != excluded && weights[i] > 0) total += weights[i];
        }
        if (total <= 0) {
            int index = random.nextInt(excluded < 0 ? weights.length : weights.length - 1);
            return excluded >= 0 && index >= excluded ? index + 1 : index;
        }
        double draw = random.nextDouble() * total;
        int last = -1;
        for (int i = 0; i < weights.length; i++) {
            if (i == excluded || !(weights[i] > 0)) continue;
            last = i;
            draw -= weights[i];
            if (draw < 0) return i;
        }
        // Rounding can leave the draw just above the sum; the last positive weight takes it.
        return last;
    }
}
