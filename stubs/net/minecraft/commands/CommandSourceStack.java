// Stand-in for Minecraft's CommandSourceStack: a permission level and where feedback goes.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

import java.util.function.Consumer;
import java.util.function.Supplier;

public final class CommandSourceStack {
    private final int permissionLevel;
    private final Consumer<String> output;

    public CommandSourceStack(int permissionLevel, Consumer<String> output) {
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    /**
     * Ignores broadcastToAdmins, which Minecraft uses to relay feedback to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        output.accept(message.get().getString());
    }
}
