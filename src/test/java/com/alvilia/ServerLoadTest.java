/*
 * Loads the mod as a dedicated server and checks that the server keeps what it needs, the entity
 * types and the config file, while the client-only parts stay out.
 */
package com.alvilia;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Set;

import com.alvilia.entity.BloodDropEntity;
import com.alvilia.entity.BloodStainEntity;
import com.alvilia.entity.DebrisEntity;
import com.alvilia.entity.ModEntities;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class ServerLoadTest {
    @Test
    void dedicatedServerLoadRegistersTheEntityTypesAndTheConfigButNoClientParts() throws Exception {
        var gameDir = TestHost.load(Dist.DEDICATED_SERVER, "server-load");

        // The registry must hold exactly these three ids, and each type must create its own entity
        // class in a fresh level.
        assertEquals(Set.of(AlviLia.id("debris"), AlviLia.id("blood_stain"), AlviLia.id("blood_drop")),
                ForgeRegistries.ENTITY_TYPES.getKeys());
        var level = TestHost.level();
        assertInstanceOf(DebrisEntity.class, ModEntities.DEBRIS.get().create(level));
        assertInstanceOf(BloodStainEntity.class, ModEntities.BLOOD_STAIN.get().create(level));
        assertInstanceOf(BloodDropEntity.class, ModEntities.BLOOD_DROP.get().create(level));
        assertEquals(ResourceLocation.fromNamespaceAndPath("alvilia", "debris"), ModEntities.DEBRIS.getId());
        // The config file is written on a server load too, but no config screen factory and no
        // renderer providers exist, since both are set up only from client-side code.
        assertTrue(Files.exists(TestHost.configFile(gameDir)));
        assertTrue(ConfigScreenHandler.getScreenFactoryFor(AlviLia.MOD_ID).isEmpty());
        assertTrue(EntityRenderers.PROVIDERS.isEmpty());
    }
}
