package com.alvilia;

import com.alvilia.client.AlviLiaClient;
import com.alvilia.config.AlviLiaConfig;
import com.alvilia.entity.ModEntities;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(AlviLia.MOD_ID)
public final class AlviLia {

    public static final String MOD_ID = "alvilia";

    public AlviLia() {
        // ── Entities (registered on the mod bus) ─────────────────────────────
        ModEntities.register(FMLJavaModLoadingContext.get().getModEventBus());

        // ── Config ────────────────────────────────────────────────────────────
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, AlviLiaConfig.SPEC);
        // The inner lambda runs only on the client, so AlviLiaClient is never loaded on a
        // dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> AlviLiaClient.registerConfigScreen());
    }

    /**
     * Builds an id in this mod's namespace. For example, id("blood_stain") gives
     * "alvilia:blood_stain".
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
