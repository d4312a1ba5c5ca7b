package velvavan.core;

import java.util.List;
import java.util.Map;

/** A context-free grammar: each nonterminal mapped to its alternatives, each a list of symbols, and the starting symbol. */
public class Grammar<T> {

    private final Map<T, List<List<T>>> rules;
    private final T startingSymbol;

    public Grammar(Map<T, List<List<T>>> rules, T startingSymbol) {
        this.rules = rules;
        this.startingSymbol = startingSymbol;
    }

    public Map<T, List<List<T>>> getRules() {
        return rules;
    }

    public T getStartingSymbol() {
        return startingSymbol;
    }
}
