/*
 * Holds the loaded config, the Mc adapter and the seats this class spawned, and runs the block-use
 * rule for every loader. use skips off-hand and sneaking clicks and takes the first layout whose
 * block suffix, state check and tag permission all pass. It then discards seats nobody rides,
 * spawns the layout's entity at the block plus offsets and mounts the player.
 */
package me.evrevex.sit.mod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Logger;

/** The mod's state: its config, the game adapter and the seats it placed. */
public final class SitMod {
    public static final Logger LOG = Logger.getLogger("sit");
    private static final Mc MC = new Mc();
    private static final List<Object> SEATS = new ArrayList<>();
    private static volatile SitConfig config;

    private SitMod() {
    }

    static void reload() {
        config = SitConfig.load(new File("config", "sit"));
    }

    static Mc mc() {
        return MC;
    }

    /** Seats the player on the used block when a layout passes; true when the player was seated. */
    static boolean use(Object player, Object level, Object hand, Object pos) {
        if (!"MAIN_HAND".equals(String.valueOf(hand)) || (Boolean) MC.call(player, "isShiftKeyDown")) return false;
        String block = String.valueOf(MC.call(level, "getBlockState", pos));
        // The id is the text between the first { and }; Minecraft's form
        // Block{minecraft:oak_stairs}[half=bottom] gives minecraft:oak_stairs.
        String id = block.substring(block.indexOf('{') + 1, block.indexOf('}'));
        for (SitConfig.Layout layout : config.layouts()) {
            // The block matches by suffix, so _stairs fits minecraft:oak_stairs. check is a
            // substring of the whole state, such as half=bottom. A required permission means the
            // player carries that tag.
            if (layout.list.stream().noneMatch(id::endsWith) || layout.check != null && !block.contains(layout.check)
                    || layout.permissionRequired
                    && !((Set<?>) MC.call(player, "getTags")).contains(layout.permissionName)) continue;
            // Runs only on a match. The seat the player is leaving still holds them here, so it is
            // discarded at the next match.
            SEATS.removeIf(seat -> {
                if ((Boolean) MC.call(seat, "isVehicle")) return false;
                MC.call(seat, "discard");
                return true;
            });
            Optional<?> type = layout.entityType == null ? Optional.empty()
                    : (Optional<?>) MC.callStatic("EntityType", "byString", layout.entityType);
            // An unknown or missing type ends the use without trying later layouts.
            if (type.isEmpty()) {
                LOG.warning("Unknown entity type " + layout.entityType + " in layout " + layout.name);
                return false;
            }
            Object seat = MC.call(type.get(), "create", level);
            MC.call(seat, "setPos", (Integer) MC.call(pos, "getX") + layout.x, (Integer) MC.call(pos, "getY") + layout.y,
                    (Integer) MC.call(pos, "getZ") + layout.z);
            // The cast passes one null argument rather than a null varargs array; Mc.call gives
            // null where the entity has no equipSaddle.
            if (layout.saddle) MC.call(seat, "equipSaddle", (Object) null);
            MC.call(level, "addFreshEntity", seat);
            MC.call(player, "startRiding", seat, true);
            SEATS.add(seat);
            return true;
        }
        return false;
    }
}
