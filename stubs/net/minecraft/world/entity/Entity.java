// Stand-in for Minecraft's Entity: position, riding, tags and sneaking.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Entity {
    public final EntityType type;
    public final Level level;
    public final Set<String> tags = new HashSet<>();
    public final List<Entity> passengers = new ArrayList<>();
    public double x, y, z;
    public boolean shiftKeyDown, saddled;
    public Entity vehicle;

    public Entity(EntityType type, Level level) {
        this.type = type;
        this.level = level;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Mounts with none of Minecraft's checks and always returns true, ignoring force.
     */
    public boolean startRiding(Entity entity, boolean force) {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = entity;
        return entity.passengers.add(this);
    }

    public boolean isVehicle() { return !passengers.isEmpty(); }
    public void discard() { level.entities.remove(this); }
    public Set<String> getTags() { return tags; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
}
