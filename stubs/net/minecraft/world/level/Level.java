// Stand-in for Minecraft's Level: its blocks and entities.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Level {
    public final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public final List<Entity> entities = new ArrayList<>();

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, new BlockState("minecraft:air", ""));
    }

    /**
     * Always true here, since a list add succeeds; the game's version can refuse an entity and
     * return false.
     */
    public boolean addFreshEntity(Entity entity) { return entities.add(entity); }
}
