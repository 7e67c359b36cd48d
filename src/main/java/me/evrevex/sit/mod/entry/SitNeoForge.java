/*
 * NeoForge mod entry for id sit; constructing it delegates startup to Loaders.neoForge().
 */
package me.evrevex.sit.mod.entry;

import me.evrevex.sit.mod.Loaders;

import net.neoforged.fml.common.Mod;

@Mod("sit")
public final class SitNeoForge {

    public SitNeoForge() {
        Loaders.neoForge();
    }

}
