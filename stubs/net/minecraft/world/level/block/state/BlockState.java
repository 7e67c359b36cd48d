// Stand-in for Minecraft's BlockState: prints itself as the game does, Block{id}[properties].
package net.minecraft.world.level.block.state;

public record BlockState(String id, String properties) {
    @Override
    public String toString() {
        return "Block{" + id + "}" + (properties.isEmpty() ? "" : "[" + properties + "]");
    }
}
