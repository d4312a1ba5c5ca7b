package velvavan.core;

import java.util.Random;

/** Base of the crossover operators, which recombine two parents (the first two of the list). */
public abstract class AbstractCrossover<T> implements GeneticOperator<T> {

    protected final Random random;

    protected AbstractCrossover(Random random) {
        this.random = random;
    }
}
