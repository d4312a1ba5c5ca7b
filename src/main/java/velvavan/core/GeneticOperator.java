package velvavan.core;

import java.util.List;

/** A genetic operator: makes offspring from a list of parents. */
public interface GeneticOperator<T> {

    /**
     * @param parents the parents, left unchanged
     * @return        the offspring, or null when none could be made
     */
    List<T> apply(List<T> parents);
}
