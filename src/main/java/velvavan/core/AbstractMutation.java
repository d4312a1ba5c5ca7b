package velvavan.core;

import java.util.Random;

/** Base of the mutation operators, which change one parent (the first of the list). */
public abstract class AbstractMutation<T> implements GeneticOperator<T> {

    protected final Random random;

    protected AbstractMutation(Random random) {
        this.random = random;
    }
}
