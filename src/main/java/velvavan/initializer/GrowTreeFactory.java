package velvavan.initializer;

import velvavan.core.Grammar;
import velvavan.core.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Builds random derivation trees by the grow method: each nonterminal takes a random alternative
 * among those that can still be completed within the depth limit.
 *
 * Depth is counted in levels, as {@link Node#depth()}: a tree built for a node with currentDepth
 * ancestors has at most maxDepth - currentDepth levels. Terminals are the symbols that are not keys
 * of the grammar's rules.
 */
public class GrowTreeFactory<T> {

    protected final Grammar<T> grammar;
    private final int maxDepth;
    /** The fewest levels a complete derivation of each nonterminal takes; absent when there is none. */
    private final Map<T, Integer> minLevels = new HashMap<>();

    /**
     * @param maxDepth the depth limit of {@link #build(Random, Object, int)}
     * @param grammar  the grammar the trees derive from
     */
    public GrowTreeFactory(int maxDepth, Grammar<T> grammar) {
        this.maxDepth = maxDepth;
        this.grammar = grammar;
        computeMinLevels();
    }

    /** Same as {@link #build(Random, Object, int, int)} with the maxDepth given to the constructor. */
    public Node<T> build(Random random, T symbol, int currentDepth) {
        return build(random, symbol, this.maxDepth, currentDepth);
    }

    /**
     * Builds a derivation tree of symbol, to stand at currentDepth (its number of ancestors) in a
     * tree of at most maxDepth levels.
     *
     * @return the tree, with parent links set, or null when no derivation fits
     */
    public Node<T> build(Random random, T symbol, int maxDepth, int currentDepth) {
        int levels = maxDepth - currentDepth;
        if (minLevels(symbol) > levels) return null;
        Node<T> root = derive(random, symbol, levels);
        root.propagateParentship();
        return root;
    }

    private Node<T> derive(Random random, T symbol, int levels) {
        Node<T> node = new Node<>(symbol);
        List<List<T>> alternatives = grammar.getRules().get(symbol);
        if (null == alternatives) return node;
        // Children get one level less; an alternative fits when all its symbols can be completed in it.
        List<List<T>> fitting = new ArrayList<>();
        for (List<T> alternative : alternatives) {
            if (minLevels(alternative) <= levels - 1) fitting.add(alternative);
        }
        for (T child : chooseAlternative(random, fitting, levels - 1)) {
            node.getChildren().add(derive(random, child, levels - 1));
        }
        return node;
    }

    /**
     * Picks one of the fitting alternatives (never empty) of a node whose children have the given
     * number of levels: uniformly at random.
     */
    protected List<T> chooseAlternative(Random random, List<List<T>> fitting, int levels) {
        return fitting.get(random.nextInt(fitting.size()));
    }

    /** The fewest levels a derivation of symbol takes: 1 for a terminal, MAX_VALUE if it has none. */
    protected int minLevels(T symbol) {
        if (!grammar.getRules().containsKey(symbol)) return 1;
        return minLevels.getOrDefault(symbol, Integer.MAX_VALUE);
    }

    /** The fewest levels a derivation of all the symbols of an alternative takes (0 when it is empty). */
    protected int minLevels(List<T> alternative) {
        int levels = 0;
        for (T symbol : alternative) {
            levels = Math.max(levels, minLevels(symbol));
        }
        return levels;
    }

    private void computeMinLevels() {
        // Fixed point: values only decrease, so this ends once no nonterminal gets a shorter derivation.
        boolean changed = true;
        while (changed) {
            changed = false;
            for (Map.Entry<T, List<List<T>>> rule : grammar.getRules().entrySet()) {
                int best = Integer.MAX_VALUE;
                for (List<T> alternative : rule.getValue()) {
                    int levels = minLevels(alternative);
                    if (levels < Integer.MAX_VALUE) best = Math.min(best, levels + 1);
                }
                if (best < minLevels(rule.getKey())) {
                    minLevels.put(rule.getKey(), best);
                    changed = true;
                }
            }
        }
    }
}
