/*
 * Fabric mod initializer that hands startup to the shared Loaders.fabric() routine.
 */
package me.evrevex.sit.mod.entry;

import me.evrevex.sit.mod.Loaders;

import net.fabricmc.api.ModInitializer;

public final class SitFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        Loaders.fabric();
    }

}
