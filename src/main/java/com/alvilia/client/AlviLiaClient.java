package com.alvilia.client;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;

/**
 * Client-only setup. AlviLia reaches this class only through DistExecutor, so a dedicated server
 * never loads it.
 */
public final class AlviLiaClient {

    private AlviLiaClient() {
    }

    /**
     * Offers the settings screen as this mod's config screen; the mod list hands in its own screen
     * as the parent to return to.
     */
    public static void registerConfigScreen() {
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((minecraft, parent) -> new AlviLiaSettingsScreen(parent)));
    }
}
