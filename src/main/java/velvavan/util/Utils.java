package velvavan.util;

import velvavan.core.Grammar;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads the grammar (.bnf) file of the policy miner. */
public class Utils {

    /**
     * Parses a grammar written one production a line, {@code <lhs> ::= alt | alt}, with symbols
     * separated by whitespace. Blank lines are skipped, the first line's left-hand side is the
     * starting symbol, and alternatives keep their file order.
     */
    public static Grammar<String> parseFromFile(File file) throws IOException {
        Map<String, List<List<String>>> rules = new LinkedHashMap<>();
        String startingSymbol = null;
        for (String line : Files.readAllLines(file.toPath())) {
            if (line.isBlank()) continue;
            String[] production = line.split("::=", 2);
            String lhs = production[0].trim();
            if (null == startingSymbol) startingSymbol = lhs;
            List<List<String>> alternatives = new ArrayList<>();
            for (String alternative : production[1].split("\\|")) {
                alternatives.add(new ArrayList<>(Arrays.asList(alternative.trim().split("\\s+"))));
            }
            rules.put(lhs, alternatives);
        }
        return new Grammar<>(rules, startingSymbol);
    }
}
