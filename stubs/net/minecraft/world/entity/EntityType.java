// Stand-in for Minecraft's EntityType: a few known ids; a pig takes a saddle.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

import java.util.List;
import java.util.Optional;

public final class EntityType {
    private static final List<String> KNOWN = List.of("minecraft:item_display", "minecraft:pig");
    public final String id;

    private EntityType(String id) { this.id = id; }

    public static Optional<EntityType> byString(String id) {
        // Only these two ids resolve; Minecraft resolves every registered entity type.
        return KNOWN.contains(id) ? Optional.of(new EntityType(id)) : Optional.empty();
    }

    public Entity create(Level level) {
        return !id.equals("minecraft:pig") ? new Entity(this, level) : new Entity(this, level) {
            public void equipSaddle(Object soundSource) { saddled = true; }
        };
    }
}
