/*
 * Loads the mod's sitting layouts from config.yml in a given directory, first copying the bundled
 * default there if no file exists. The text is parsed by MiniYaml into nested maps, and each map
 * under "sitables" becomes one immutable Layout. If reading or parsing fails, the bundled default
 * is parsed directly; if that also fails, the config is empty. Value lookups are lenient: a
 * missing or wrong-typed value becomes null, false or 0.0 instead of an error.
 */
package me.evrevex.sit.mod;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The mod's config, read from {@code config.yml} in the given directory,
 * written from a bundled default on first run.
 */
public final class SitConfig {
    /** One entry under {@code sitables}; the field paths mirror the yml layout. */
    public static final class Layout {
        public final String name;
        public final boolean permissionRequired;
        public final String permissionName;
        public final String entityType;
        public final boolean saddle;
        public final double x;
        public final double y;
        public final double z;
        public final String check;
        public final List<String> list;

        /**
         * Each field is read by a nested key path; for example "offsets: y: 0.5" gives y = 0.5,
         * and a missing "offsets" section gives 0.0 for x, y and z.
         */
        Layout(String name, Map<?, ?> n) {
            this.name = name;
            this.permissionRequired = bool(get(n, "permission", "require"));
            this.permissionName = str(get(n, "permission", "name"));
            this.entityType = str(get(n, "entity", "type"));
            this.saddle = bool(get(n, "entity", "saddle"));
            this.x = num(get(n, "offsets", "x"));
            this.y = num(get(n, "offsets", "y"));
            this.z = num(get(n, "offsets", "z"));
            this.check = str(get(n, "check"));
            List<String> items = new ArrayList<>();
            Object raw = get(n, "list");
            if (raw instanceof List<?>) {
                // Null items are dropped and the rest are turned into strings, so [stairs, 3,
                // null] becomes ["stairs", "3"]. A non-list value gives an empty list.
                for (Object o : (List<?>) raw) if (o != null) items.add(String.valueOf(o));
            }
            this.list = Collections.unmodifiableList(items);
        }
    }

    private final List<Layout> layouts;

    private static final String DEFAULT_RESOURCE = "/sit/config.yml";

    private SitConfig(List<Layout> layouts) {
        this.layouts = layouts;
    }

    public List<Layout> layouts() {
        return layouts;
    }

    /** Loads {@code dir/config.yml}, writing the bundled default first if it is missing. */
    public static SitConfig load(File dir) {
        File file = new File(dir, "config.yml");
        try {
            // An existing file is never overwritten. If the bundled resource is missing, nothing
            // is written; opening the file below then throws an IOException, and the catch handles
            // it.
            if (!file.exists()) {
                Files.createDirectories(dir.toPath());
                try (InputStream in = SitConfig.class.getResourceAsStream(DEFAULT_RESOURCE)) {
                    if (in != null) Files.copy(in, file.toPath());
                }
            }
            try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                return parse(MiniYaml.parse(readAll(r)));
            }
        } catch (IOException | RuntimeException e) {
            SitMod.LOG.warning("Could not read " + file + ": " + e);
            // The fallback parses the bundled default from the jar and does not write it to disk.
            try (InputStream in = SitConfig.class.getResourceAsStream(DEFAULT_RESOURCE)) {
                if (in != null) return parse(MiniYaml.parse(readAll(new InputStreamReader(in, StandardCharsets.UTF_8))));
            } catch (IOException | RuntimeException ignored) {
            }
            return new SitConfig(Collections.emptyList());
        }
    }

    private static String readAll(Reader r) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        int n;
        while ((n = r.read(buf)) > 0) sb.append(buf, 0, n);
        return sb.toString();
    }

    private static SitConfig parse(Object root) {
        List<Layout> out = new ArrayList<>();
        // A root that is not a map, or one with no "sitables" map, gives an empty list. Entries
        // whose value is not a map are skipped, and the rest keep the map's iteration order.
        Object sitables = root instanceof Map<?, ?> ? ((Map<?, ?>) root).get("sitables") : null;
        if (sitables instanceof Map<?, ?>) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) sitables).entrySet()) {
                if (e.getValue() instanceof Map<?, ?>) {
                    out.add(new Layout(String.valueOf(e.getKey()), (Map<?, ?>) e.getValue()));
                }
            }
        }
        return new SitConfig(Collections.unmodifiableList(out));
    }

    /**
     * Walks one key per step, for example "permission" then "require". It returns null as soon as
     * a step lands on something that is not a map.
     */
    private static Object get(Map<?, ?> m, String... path) {
        Object cur = m;
        for (String p : path) {
            if (!(cur instanceof Map<?, ?>)) return null;
            cur = ((Map<?, ?>) cur).get(p);
        }
        return cur;
    }

    private static boolean bool(Object o) {
        // A Boolean is used as it is. Any other value is parsed from its text, so "TRUE" gives
        // true while "yes" and null give false.
        return o instanceof Boolean ? (Boolean) o : o != null && Boolean.parseBoolean(String.valueOf(o));
    }

    private static double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            // Text is parsed as a double, so "1.5" gives 1.5, while "abc" or a missing value gives
            // 0.0.
            return o == null ? 0.0 : Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    private static String str(Object o) {
        // Null stays null, and any other value is turned into text, so 3 becomes "3".
        return o == null ? null : String.valueOf(o);
    }
}
