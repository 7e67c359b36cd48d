/*
 * Registers a Brigadier "/sit" command with a "reload" subcommand and hooks it into the
 * command-registration event of whichever mod loader is present, found by reflection. register
 * builds the tree and adds it to a dispatcher passed as a plain Object. registerFabric wraps
 * register in a dynamic proxy of Fabric's callback interface. registerForgeLike wraps it in an
 * event-bus listener that pulls the dispatcher from each event. Any failure to hook or to register
 * is logged, not thrown.
 */
package me.evrevex.sit.mod;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.lang.reflect.Proxy;

/** {@code /sit reload}, registered through the loader's command-registration event. */
final class SitCommands {
    private SitCommands() {
    }

    /** {@code dispatcher} is a Brigadier {@code CommandDispatcher}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void register(Object dispatcher) {
        // Raw types are used because the dispatcher and its source type are known only at runtime.
        // Sources that fail the operator check cannot see the command. A bare "/sit" only echoes
        // the usage text.
        LiteralArgumentBuilder root = LiteralArgumentBuilder.literal("sit")
                .requires(source -> SitMod.mc().isOpSource(source))
                .executes(ctx -> {
                    SitMod.mc().sendFeedback(ctx.getSource(), "/sit reload");
                    return Command.SINGLE_SUCCESS;
                })
                .then(LiteralArgumentBuilder.literal("reload").executes(ctx -> {
                    SitMod.reload();
                    SitMod.mc().sendFeedback(ctx.getSource(), "§aconfig reloaded succesfully");
                    return Command.SINGLE_SUCCESS;
                }));
        ((CommandDispatcher) dispatcher).register(root);
    }

    /** Fabric CommandRegistrationCallback (v2, else v1), hooked with a proxy listener. */
    static void registerFabric() {
        // Tries v2 before v1, and returns after the first successful hook, so the command is never
        // hooked twice. A missing class or a failed hook moves on to the next name.
        for (String name : new String[] {
                "net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback",
                "net.fabricmc.fabric.api.command.v1.CommandRegistrationCallback"}) {
            Class<?> ev = Names.load(name);
            if (ev == null) continue;
            try {
                Object event = ev.getField("EVENT").get(null);
                Object listener = Proxy.newProxyInstance(ev.getClassLoader(), new Class<?>[]{ev},
                        (p, m, a) -> {
                            // hashCode, equals and toString are answered by the proxy itself, with
                            // identity semantics and a fixed name, so they never trigger a
                            // registration.
                            if (m.getDeclaringClass() == Object.class) {
                                return switch (m.getName()) {
                                    case "hashCode" -> System.identityHashCode(p);
                                    case "equals" -> p == a[0];
                                    default -> "SitCommands";
                                };
                            }
                            try {
                                // The callback's first argument is taken as the dispatcher.
                                register(a[0]);
                            } catch (RuntimeException e) {
                                SitMod.LOG.warning("Could not register /sit: " + e);
                            }
                            return null;
                        });
                Loaders.invokeOneArg(event, "register", listener);
                return;
            } catch (ReflectiveOperationException | RuntimeException e) {
                SitMod.LOG.warning("Could not hook command registration: " + e);
            }
        }
    }

    /** Forge-like loaders: listens for the given event on the bus and registers with its dispatcher. */
    static void registerForgeLike(String busHolder, String busField, String priorityClass, String eventClass) {
        // If the event class is absent on this loader, nothing is hooked and nothing is logged.
        Class<?> event = Names.load(eventClass);
        if (event == null) return;
        try {
            Loaders.listen(busHolder, busField, priorityClass, event, e -> {
                // The dispatcher is read from each event through its getDispatcher method, and
                // events that yield null are skipped.
                Object dispatcher = Loaders.call(e, "getDispatcher");
                if (dispatcher != null) {
                    try {
                        register(dispatcher);
                    } catch (RuntimeException ex) {
                        SitMod.LOG.warning("Could not register /sit: " + ex);
                    }
                }
                return false;
            });
        } catch (ReflectiveOperationException | RuntimeException e) {
            SitMod.LOG.warning("Could not hook command registration: " + e);
        }
    }
}
