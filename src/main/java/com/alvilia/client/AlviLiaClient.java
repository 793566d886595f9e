package com.alvilia.client;

import com.alvilia.AlviLia;
import com.alvilia.entity.ModEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only setup. AlviLia reaches this class only through DistExecutor, and the renderers are
 * registered on the mod bus on the client only, so a dedicated server never loads it.
 */
@Mod.EventBusSubscriber(modid = AlviLia.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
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

    /**
     * Every entity type needs a renderer on the client.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.DEBRIS.get(), DebrisRenderer::new);
        event.registerEntityRenderer(ModEntities.BLOOD_STAIN.get(), BloodStainRenderer::new);
        event.registerEntityRenderer(ModEntities.BLOOD_DROP.get(), BloodDropRenderer::new);
    }
}
