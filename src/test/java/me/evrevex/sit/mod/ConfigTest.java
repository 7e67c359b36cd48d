/*
 * Tests SitConfig.load in a temporary directory and MiniYaml.parse directly. The first start
 * writes a default, and mistyped fields fall back to their defaults. A broken file is left
 * untouched while the defaults apply, and parse errors name their line.
 */
package me.evrevex.sit.mod;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class ConfigTest {
    @TempDir
    File dir;

    private List<SitConfig.Layout> load(String text) throws Exception {
        // null writes nothing, so load meets an empty directory.
        if (text != null) Files.writeString(dir.toPath().resolve("config.yml"), text);
        return SitConfig.load(dir).layouts();
    }

    @Test
    void firstStartWritesTheDefaultAndEditsAreReadWithFieldDefaults() throws Exception {
        assertEquals("slabs", load(null).get(1).name);
        assertTrue(new File(dir, "config.yml").isFile());
        // permission given as a plain value stays off with no name. The quoted 'TRUE' and '1.5'
        // still count, abc gives 0.0, a list that is not a list gives no entries, and u, not a
        // map, is dropped.
        List<SitConfig.Layout> layouts = load("sitables:\n  s:\n    permission: yes\n    entity:\n      saddle: 'TRUE'\n"
                + "    offsets:\n      x: '1.5'\n      y: abc\n    list:\n      - 5\n  t:\n    list: _slab\n  u: 1\n");
        SitConfig.Layout s = layouts.get(0);
        assertEquals(List.of(false, true, 1.5, 0.0, 0.0), List.of(s.permissionRequired, s.saddle, s.x, s.y, s.z));
        assertNull(s.permissionName);
        assertEquals(List.of(List.of("5"), List.of()), List.of(s.list, layouts.get(1).list));
        assertEquals(2, layouts.size());
    }

    @Test
    void aBrokenFileStaysAndTheDefaultIsUsed() throws Exception {
        // stairs has no colon, so MiniYaml throws and load falls back to the two default layouts.
        assertEquals(2, load("sitables:\n  stairs\n").size());
        assertEquals("sitables:\n  stairs\n", Files.readString(dir.toPath().resolve("config.yml")));
    }

    @Test
    void miniYaml() {
        assertEquals(Map.of("a", Map.of("b", List.of(1, -2.5, "x: y", true), "c", "t u"), "d", "'e"),
                MiniYaml.parse("# c\na:\n  b:\n    - 1\n\n    - -2.5\n    - \"x: y\"\n    - true\n  c: t u\nd: 'e\n"));
        for (String bad : new String[] {"a:\n    b: 1\n  c: 2\n", "a:\n  - 1\n  b\n"})
            assertTrue(assertThrows(IllegalArgumentException.class, () -> MiniYaml.parse(bad)).getMessage()
                    .startsWith("line 3"));
    }
}
