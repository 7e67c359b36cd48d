/*
 * Runs the mod through Main's boot, commands and use once per loader, then calls SitMod.use
 * directly for the sitting rules and checks Names' lookup through its private TABLE. The tests
 * share the real config/sit/config.yml in the working directory, along with SitMod's static config
 * and seat list. For that reason each test writes or deletes the file before loading it.
 */
package me.evrevex.sit.mod;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.*;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static net.minecraft.world.InteractionHand.OFF_HAND;
import static org.junit.jupiter.api.Assertions.*;

class LoadersTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    /**
     * The same path SitMod.reload reads, relative to the working directory.
     */
    private static final File CONFIG = new File("config/sit/config.yml");
    private final Level level = new Level();
    private final Player player = new Player(level);

    /** Each loader, as the server boots it, loads the config, registers /sit and seats through its event. */
    @ParameterizedTest
    @ValueSource(strings = {"fabric", "forge", "neoforge"})
    void loaderStart(String loader) throws Exception {
        // Deleting the file first makes boot write the default, which the next assert checks.
        CONFIG.delete();
        Main.boot(loader);
        assertTrue(CONFIG.isFile());
        CommandDispatcher<CommandSourceStack> d = Main.commands(loader);
        List<String> out = new ArrayList<>();
        // Level 0 fails the op requirement, so sit is unknown to it; at level 2, bare sit prints
        // /sit reload.
        assertThrows(CommandSyntaxException.class, () -> d.execute("sit", new CommandSourceStack(0, out::add)));
        d.execute("sit", new CommandSourceStack(2, out::add));
        d.execute("sit reload", new CommandSourceStack(2, out::add));
        assertEquals(List.of("/sit reload", "§aconfig reloaded succesfully"), out);
        // The default layout puts the seat at the block corner plus 0.5 on each axis and refuses
        // top-half stairs.
        level.blocks.put(POS, new BlockState("minecraft:oak_stairs", "facing=north,half=bottom"));
        assertTrue(Main.use(loader, player, level, POS));
        Entity seat = player.vehicle;
        assertEquals(List.of("minecraft:item_display", 0.5, 64.5, 0.5), List.of(seat.type.id, seat.x, seat.y, seat.z));
        level.blocks.put(POS, new BlockState("minecraft:oak_stairs", "half=top"));
        assertFalse(Main.use(loader, player, level, POS));
    }

    /**
     * Replaces the block at POS and calls SitMod.use itself, bypassing the loaders.
     */
    private boolean use(Object hand, String block) {
        level.blocks.put(POS, new BlockState(block, ""));
        return SitMod.use(player, level, hand, POS);
    }

    @Test
    void sittingRules() throws Exception {
        // One-space indentation; the layouts vip, bad and stairs are tried in that order.
        Files.writeString(CONFIG.toPath(), "sitables:\n vip:\n  list:\n   - gold_block\n  permission:\n   require: true\n"
                + "   name: vip\n  entity:\n   type: minecraft:pig\n   saddle: true\n bad:\n  list:\n   - _log\n  entity:\n"
                + "   type: nope\n stairs:\n  list:\n   - _stairs\n  entity:\n   type: minecraft:item_display\n");
        SitMod.reload();
        assertFalse(use(OFF_HAND, "oak_stairs"));
        player.shiftKeyDown = true;
        assertFalse(use(MAIN_HAND, "oak_stairs"));
        player.shiftKeyDown = false;
        assertTrue(use(MAIN_HAND, "oak_stairs"));
        Entity first = player.vehicle;
        // No offsets are given, so the seat sits at the block corner.
        assertEquals(List.of(0.0, 64.0, 0.0, false), List.of(first.x, first.y, first.z, first.saddled));
        // stone matches nothing, oak_log hits bad, whose type nope is unknown, and gold_block
        // lacks the vip tag.
        for (String block : new String[] {"stone", "oak_log", "gold_block"}) assertFalse(use(MAIN_HAND, block), block);
        player.tags.add("vip");
        assertTrue(use(MAIN_HAND, "gold_block"));
        assertTrue(player.vehicle.saddled);
        // Pruning keeps the pig the player still rides and discards first, which nobody rides now,
        // so two pigs remain.
        assertTrue(use(MAIN_HAND, "gold_block"));
        assertFalse(level.entities.contains(first));
        assertEquals(2, level.entities.size());
    }

    /**
     * Low inherits b() from Up, and Java adds a bridge compareTo(Object) beside compareTo(Low).
     */
    static class Up {
        public String b() { return "Up"; }
    }

    static class Low extends Up implements Comparable<Low> {
        public int compareTo(Low o) { throw new IllegalStateException("boom"); }
    }

    @Test
    @SuppressWarnings("unchecked")
    void namesTakeTheFirstNameThatWorksSkipBridgesAndUnwrapFailures() throws Exception {
        Field table = Names.class.getDeclaredField("TABLE");
        table.setAccessible(true);
        ((Map<String, String[]>) table.get(null)).put("M:t", new String[] {"no", "b", "compareTo"});
        assertEquals("b", Names.method("t", Low.class, 0).getName());
        Method compare = Names.method("t", Low.class, 1);
        // The Low parameter shows the bridge was passed over.
        assertEquals(Low.class, compare.getParameterTypes()[0]);
        // Names.invoke must throw an IllegalStateException whose cause carries the method's own
        // message, boom.
        assertEquals("boom", assertThrows(IllegalStateException.class,
                () -> Names.invoke(compare, new Low(), new Low())).getCause().getMessage());
    }
}
