// Stand-in for the Minecraft server and its mod loaders: boots the mod the named loader's way, fires
// command registration, then plays one player's typed actions from standard input. No more.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import java.io.File;
import java.lang.annotation.Annotation;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Scanner;
import java.util.stream.Stream;

import static net.minecraft.world.InteractionHand.MAIN_HAND;

public final class Main {
    public static void main(String[] args) throws Exception {
        String loader = args[0];
        boot(loader);
        CommandDispatcher<CommandSourceStack> dispatcher = commands(loader);
        Level level = new Level();
        Player player = new Player(level);
        int permission = 0;
        for (Scanner in = new Scanner(System.in); in.hasNextLine(); ) {
            String line = in.nextLine();
            String[] w = line.trim().split(" +");
            BlockPos pos = w[0].matches("setblock|use")
                    ? new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])) : null;
            if (line.startsWith("/")) {
                try {
                    dispatcher.execute(line.substring(1), new CommandSourceStack(permission, System.out::println));
                } catch (CommandSyntaxException e) {
                    System.out.println(e.getMessage());
                }
            } else if (w[0].equals("op")) {
                permission = 2;
            } else if (w[0].equals("tag")) {
                player.tags.add(w[1]);
            } else if (w[0].equals("setblock")) {
                String[] block = w[4].split("[\\[\\]]");
                level.blocks.put(pos, new BlockState(block[0], block.length > 1 ? block[1] : ""));
            } else if (w[0].equals("use")) {
                boolean consumed = use(loader, player, level, pos);
                Entity seat = player.vehicle;
                System.out.println("use " + (consumed ? "consumed" : "passed") + ", riding " + (seat == null ? "nothing"
                        : seat.type.id + " at " + seat.x + " " + seat.y + " " + seat.z + (seat.saddled ? " saddled" : ""))
                        + ", entities in the level: " + level.entities.size());
            }
        }
    }

    /** Fabric runs fabric.mod.json's main entrypoint; Forge and NeoForge construct the @Mod class of their modId. */
    public static void boot(String loader) throws Exception {
        if (loader.equals("fabric")) {
            String main = find("fabric.mod.json", "\"main\"\\s*:\\s*\\[\\s*\"([^\"]+)\"");
            ((ModInitializer) Class.forName(main).getDeclaredConstructor().newInstance()).onInitialize();
            return;
        }
        boolean forge = loader.equals("forge");
        String modId = find(forge ? "META-INF/mods.toml" : "META-INF/neoforge.mods.toml", "modId\\s*=\\s*\"([^\"]+)\"");
        Class<? extends Annotation> mod = forge ? net.minecraftforge.fml.common.Mod.class : Mod.class;
        Path root = Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(f).toString().replace(File.separatorChar, '.').replace(".class", "");
                Class<?> c = Class.forName(name, false, Main.class.getClassLoader());
                Annotation a = c.getAnnotation(mod);
                if (a != null && modId.equals(mod.getMethod("value").invoke(a))) c.getDeclaredConstructor().newInstance();
            }
        }
    }

    private static String find(String resource, String pattern) {
        Scanner s = new Scanner(Main.class.getResourceAsStream("/" + resource));
        s.findWithinHorizon(pattern, 0);
        return s.match().group(1);
    }

    /** Fires the loader's command registration on a new dispatcher. */
    public static CommandDispatcher<CommandSourceStack> commands(String loader) {
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        // Fabric listeners get null registry access and environment here, where the game passes
        // real values.
        if (loader.equals("fabric"))
            CommandRegistrationCallback.EVENT.listeners.forEach(l -> l.register(dispatcher, null, null));
        else if (loader.equals("forge")) MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        else NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.RegisterCommandsEvent(dispatcher));
        return dispatcher;
    }

    /** A main-hand right-click through the loader's event; true when the use was consumed. */
    public static boolean use(String loader, Player player, Level level, BlockPos pos) {
        // Only the main hand is fired here; the game offers a block use to each hand in turn.
        if (loader.equals("fabric")) return UseBlockCallback.EVENT.listeners.stream()
                .anyMatch(l -> l.interact(player, level, MAIN_HAND, new BlockHitResult(pos)) != InteractionResult.PASS);
        if (loader.equals("forge"))
            return MinecraftForge.EVENT_BUS.post(new RightClickBlock(player, level, MAIN_HAND, pos));
        return NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent
                .RightClickBlock(player, level, MAIN_HAND, pos)).isCanceled();
    }
}
