package com.alvilia;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.alvilia.client.AlviLiaSettingsScreen;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import org.junit.jupiter.api.Test;

class ClientLoadTest {
    @Test
    void clientLoadOffersTheSettingsScreenAsTheConfigScreen() throws Exception {
        TestHost.load(Dist.CLIENT, "client-load");

        var factory = ConfigScreenHandler.getScreenFactoryFor(AlviLia.MOD_ID).orElseThrow();
        assertInstanceOf(AlviLiaSettingsScreen.class, factory.apply(Minecraft.getInstance(), null));
    }
}
