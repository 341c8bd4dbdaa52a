package com.ixrarel.epc.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * GS1 company prefix lengths, read once from prefixes.txt next to this class: one
 * "prefix&lt;TAB&gt;length" per line, '#' starts a comment.
 */
public class PrefixTable {

    private static PrefixTable instance;

    private final Map<String, Integer> prefixes = new HashMap<>();

    private PrefixTable() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PrefixTable.class.getResourceAsStream("prefixes.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] cols = line.trim().split("\t");
                if (cols.length == 2 && !cols[0].startsWith("#")) {
                    prefixes.put(cols[0], Integer.valueOf(cols[1]));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized PrefixTable getInstance() {
        if (instance == null) {
            instance = new PrefixTable();
        }
        return instance;
    }

    /** GS1 prefix -> length of the company prefixes that start with it. */
    public Map<String, Integer> getPrefixes() {
        return prefixes;
    }
}
