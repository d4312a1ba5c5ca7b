package velvavan.initializer;

import velvavan.core.Grammar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Builds random derivation trees by the full method: each nonterminal takes, at random, one of the
 * fitting alternatives that reach deepest, so every branch grows as deep as the grammar allows
 * within the depth limit (counted as in {@link GrowTreeFactory}).
 */
public class FullTreeFactory<T> extends GrowTreeFactory<T> {

    /** For each symbol, the deepest derivation (in levels) found for a given number of levels. */
    private final Map<T, Map<Integer, Integer>> reach = new HashMap<>();

    /**
     * @param maxDepth the depth limit of {@link #build(Random, Object, int)}
     * @param grammar  the grammar the trees derive from
     */
    public FullTreeFactory(int maxDepth, Grammar<T> grammar) {
        super(maxDepth, grammar);
    }

    @Override
    protected List<T> chooseAlternative(Random random, List<List<T>> fitting, int levels) {
        List<List<T>> deepest = new ArrayList<>();
        int best = -1;
        for (List<T> alternative : fitting) {
            int depth = reach(alternative, levels);
            if (depth > best) {
                best = depth;
                deepest.clear();
            }
            if (depth == best) deepest.add(alternative);
        }
        return deepest.get(random.nextInt(deepest.size()));
    }

    /** The most levels a derivation of the alternative's symbols can have within the given levels. */
    private int reach(List<T> alternative, int levels) {
        int depth = 0;
        for (T symbol : alternative) {
            depth = Math.max(depth, reach(symbol, levels));
        }
        return depth;
    }

    /** The most levels a derivation of symbol can have within the given levels; it must fit in them. */
    private int reach(T symbol, int levels) {
        List<List<T>> alternatives = grammar.getRules().get(symbol);
        if (null == alternatives) return 1;
        Map<Integer, Integer> known = reach.computeIfAbsent(symbol, s -> new HashMap<>());
        Integer cached = known.get(levels);
        if (null != cached) return cached;
        int depth = 1;
        for (List<T> alternative : alternatives) {
            if (minLevels(alternative) <= levels - 1) depth = Math.max(depth, 1 + reach(alternative, levels - 1));
        }
        known.put(levels, depth);
        return depth;
    }
}
