/*
 * Starts the mod under Fabric, Forge or NeoForge and hooks each loader's block-use event by
 * reflection, naming loader classes only as strings. Each start reloads the config, registers
 * /sit, then installs a listener that passes the player, level, hand and position to SitMod.use.
 * Fabric gets a dynamic proxy of UseBlockCallback. Forge and NeoForge share forgeLike, which
 * cancels the right-click event when the player was seated. A failed hook only logs a warning and
 * leaves the commands in place.
 */
package me.evrevex.sit.mod;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.Consumer;
import java.util.function.Predicate;

/** Each loader's start, and the reflection that hooks the mod into its events. */
public final class Loaders {
    private Loaders() {
    }

    public static void fabric() {
        // Must come first: SitMod.use reads the loaded config, which stays null until reload runs.
        SitMod.reload();
        SitCommands.registerFabric();
        try {
            Class<?> callback = Class.forName("net.fabricmc.fabric.api.event.player.UseBlockCallback");
            // The proxy answers interact through SitMod.use. Its hashCode and equals are
            // identity-based and agree with each other, and anything else, such as toString,
            // answers "Sit".
            Object listener = Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[]{callback},
                    (p, m, a) -> switch (m.getName()) {
                        // SUCCESS when the player was seated consumes the click, while PASS leaves
                        // it to other handlers; the position comes from the hit result's
                        // getBlockPos.
                        case "interact" -> SitMod.mc().constant("InteractionResult",
                                SitMod.use(a[0], a[1], a[2], SitMod.mc().call(a[3], "getBlockPos")) ? "SUCCESS" : "PASS");
                        case "hashCode" -> System.identityHashCode(p);
                        case "equals" -> p == a[0];
                        default -> "Sit";
                    });
            invokeOneArg(callback.getField("EVENT").get(null), "register", listener);
        } catch (ReflectiveOperationException | RuntimeException e) {
            SitMod.LOG.warning("Could not hook block use: " + e);
        }
    }

    public static void forge() {
        forgeLike("net.minecraftforge.common.MinecraftForge", "net.minecraftforge.eventbus.api.EventPriority",
                "net.minecraftforge.event.");
    }

    public static void neoForge() {
        forgeLike("net.neoforged.neoforge.common.NeoForge", "net.neoforged.bus.api.EventPriority",
                "net.neoforged.neoforge.event.");
    }

    /**
     * events is a package prefix. With Forge's prefix the nested class resolves as
     * net.minecraftforge.event.entity.player.PlayerInteractEvent$RightClickBlock, since
     * Class.forName needs the $ for an inner class.
     */
    private static void forgeLike(String busHolder, String priorityClass, String events) {
        SitMod.reload();
        SitCommands.registerForgeLike(busHolder, "EVENT_BUS", priorityClass, events + "RegisterCommandsEvent");
        try {
            listen(busHolder, "EVENT_BUS", priorityClass,
                    Class.forName(events + "entity.player.PlayerInteractEvent$RightClickBlock"),
                    e -> SitMod.use(call(e, "getEntity"), call(e, "getLevel"), call(e, "getHand"), call(e, "getPos")));
        } catch (ReflectiveOperationException | RuntimeException e) {
            SitMod.LOG.warning("Could not hook block use: " + e);
        }
    }

    /**
     * Unlike call, a missing method here throws NoSuchMethodException instead of giving null.
     */
    static void invokeOneArg(Object target, String name, Object arg) throws ReflectiveOperationException {
        invoke(target, name, arg);
    }

    /** The target's public method of that name and argument count, its result, or null when it has none. */
    static Object call(Object target, String name, Object... args) {
        // The first public method with a matching name and parameter count wins, inherited ones
        // included, whatever the argument types.
        Method m = find(target, name, args.length);
        return m == null ? null : Names.invoke(m, target, args);
    }

    private static Method find(Object target, String name, int arity) {
        for (Method m : target.getClass().getMethods())
            if (m.getName().equals(name) && m.getParameterCount() == arity) return m;
        return null;
    }

    private static void invoke(Object target, String name, Object... args) throws ReflectiveOperationException {
        Method m = find(target, name, args.length);
        if (m == null) throw new NoSuchMethodException(target.getClass().getName() + "#" + name);
        m.invoke(target, args);
    }

    /** Listens on the bus for the event, canceling it when the handler answers true. */
    static void listen(String busHolder, String busField, String priorityClass, Class<?> event,
                       Predicate<Object> handler) throws ReflectiveOperationException {
        Consumer<Object> consumer = e -> {
            // setCanceled goes through call, so an event without that method is left as it is.
            if (handler.test(e)) call(e, "setCanceled", true);
        };
        // addListener gets, in order, priority NORMAL, false so that already-canceled events are
        // not delivered, the event class and the consumer.
        invoke(Class.forName(busHolder).getField(busField).get(null), "addListener",
                Class.forName(priorityClass).getField("NORMAL").get(null), false, event, consumer);
    }
}
