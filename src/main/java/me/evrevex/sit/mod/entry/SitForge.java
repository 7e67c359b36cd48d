/*
 * Forge mod entry for id sit; constructing it delegates startup to Loaders.forge().
 */
package me.evrevex.sit.mod.entry;

import me.evrevex.sit.mod.Loaders;

import net.minecraftforge.fml.common.Mod;

@Mod("sit")
public final class SitForge {

    public SitForge() {
        Loaders.forge();
    }

}
