/*
 * Loads the mod as a client and checks the two things client setup adds: a config screen factory
 * that builds the settings screen, and a renderer provider for each entity type that creates the
 * matching renderer class.
 */
package com.alvilia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.Map;

import com.alvilia.client.AlviLiaSettingsScreen;
import com.alvilia.client.BloodDropRenderer;
import com.alvilia.client.BloodStainRenderer;
import com.alvilia.client.DebrisRenderer;
import com.alvilia.entity.ModEntities;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import org.junit.jupiter.api.Test;

class ClientLoadTest {
    @Test
    void clientLoadOffersTheSettingsScreenAndRegistersARendererForEachEntityType() throws Exception {
        TestHost.load(Dist.CLIENT, "client-load");

        var factory = ConfigScreenHandler.getScreenFactoryFor(AlviLia.MOD_ID).orElseThrow();
        assertInstanceOf(AlviLiaSettingsScreen.class, factory.apply(Minecraft.getInstance(), null));
        // Exactly three providers means no entity type was left without a renderer and nothing
        // else was added; each provider is then built with an empty context and its class checked.
        Map<?, EntityRendererProvider<?>> providers = EntityRenderers.PROVIDERS;
        assertEquals(3, providers.size());
        var context = new EntityRendererProvider.Context();
        assertInstanceOf(DebrisRenderer.class, providers.get(ModEntities.DEBRIS.get()).create(context));
        assertInstanceOf(BloodStainRenderer.class, providers.get(ModEntities.BLOOD_STAIN.get()).create(context));
        assertInstanceOf(BloodDropRenderer.class, providers.get(ModEntities.BLOOD_DROP.get()).create(context));
    }
}
