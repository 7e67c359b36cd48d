// Stand-in for Forge's PlayerInteractEvent: a right-click on a block.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public abstract class PlayerInteractEvent extends Event {
    public static class RightClickBlock extends PlayerInteractEvent {
        private final Player player;
        private final Level level;
        private final InteractionHand hand;
        private final BlockPos pos;

        /**
         * Level is passed separately here, while Forge takes it from the player, so the two cannot
         * disagree there.
         */
        public RightClickBlock(Player player, Level level, InteractionHand hand, BlockPos pos) {
            this.player = player;
            this.level = level;
            this.hand = hand;
            this.pos = pos;
        }

        public Player getEntity() { return player; }
        public Level getLevel() { return level; }
        public InteractionHand getHand() { return hand; }
        public BlockPos getPos() { return pos; }
    }
}
