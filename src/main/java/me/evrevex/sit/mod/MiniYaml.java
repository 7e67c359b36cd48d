/*
 * Parses indented text with a cursor over its lines. next() skips blank and # lines, and
 * block(indent) reads the siblings at one indentation into a list or an insertion-ordered map. It
 * recurses when a key with no value is followed by a deeper line. Scalars become strings,
 * booleans, Integers or Doubles.
 */
package me.evrevex.sit.mod;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The block-style YAML that config.yml uses: maps nested by indentation, "- item" lists and scalars. */
final class MiniYaml {
    private final String[] lines;
    /**
     * Starts before the first line so the constructor's next() lands on the first content line.
     */
    private int at = -1;

    private MiniYaml(String text) {
        lines = text.split("\r?\n");
        next();
    }

    /** Maps (in file order), lists and scalars; throws IllegalArgumentException naming a line it cannot place. */
    static Object parse(String text) {
        MiniYaml yaml = new MiniYaml(text);
        Object root = yaml.more() ? yaml.block(yaml.indent()) : null;
        if (yaml.more()) throw yaml.misplaced();
        return root;
    }

    /** Moves to the next line that is neither blank nor a comment. */
    private void next() {
        do at++; while (more() && (lines[at].isBlank() || lines[at].trim().startsWith("#")));
    }

    private boolean more() {
        return at < lines.length;
    }

    private int indent() {
        return lines[at].length() - lines[at].stripLeading().length();
    }

    private Object block(int indent) {
        boolean list = isItem(lines[at].trim());
        Map<String, Object> map = new LinkedHashMap<>();
        List<Object> items = new ArrayList<>();
        while (more() && indent() == indent) {
            String line = lines[at].trim();
            // "key:" puts colon at the end, and "c: t u" gives colon 1, key c and value "t u".
            // "a:b" gives -1, which a map rejects, as it rejects an empty key.
            int colon = line.endsWith(":") ? line.length() - 1 : line.indexOf(": ");
            if (isItem(line) != list || !list && colon < 1) throw misplaced();
            next();
            // List items are scalars only: "- a: b" yields the string "a: b".
            if (list) items.add(scalar(line.substring(1).trim()));
            else map.put(line.substring(0, colon).trim(), colon + 1 < line.length()
                    ? scalar(line.substring(colon + 1).trim()) : more() && indent() > indent ? block(indent()) : null);
        }
        if (more() && indent() > indent) throw misplaced();
        return list ? items : map;
    }

    private static boolean isItem(String line) {
        // The added space lets a bare "-" count as an item.
        return (line + " ").startsWith("- ");
    }

    private IllegalArgumentException misplaced() {
        return new IllegalArgumentException("line " + (at + 1) + ": cannot place \"" + lines[at].trim() + "\"");
    }

    private static Object scalar(String s) {
        // Only matching quotes are stripped, so 'e stays 'e.
        if (s.length() > 1 && (s.startsWith("\"") || s.startsWith("'")) && s.endsWith(s.substring(0, 1)))
            return s.substring(1, s.length() - 1);
        if (s.equals("true") || s.equals("false")) return Boolean.valueOf(s);
        // At most nine digits, so Integer.valueOf cannot overflow; 1234567890 stays a string.
        if (s.matches("-?\\d{1,9}")) return Integer.valueOf(s);
        if (s.matches("-?\\d+\\.\\d+")) return Double.valueOf(s);
        return s;
    }
}
