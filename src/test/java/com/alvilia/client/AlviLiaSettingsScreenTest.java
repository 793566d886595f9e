/*
 * Opens the settings screen the way the mod list does, with a parent screen current first, and
 * checks its layout, its toggles and both ways out. The tests share one client load and so one
 * config, which is why a feature switched off here is set back before the test ends.
 */
package com.alvilia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.alvilia.AlviLia;
import com.alvilia.TestHost;
import com.alvilia.config.AlviLiaConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AlviLiaSettingsScreenTest {
    private static Path gameDir;
    private final Minecraft minecraft = Minecraft.getInstance();
    private final Screen parent = new Screen(Component.literal("Mods")) { };

    @BeforeAll
    static void load() throws Exception {
        gameDir = TestHost.load(Dist.CLIENT, "settings-screen");
    }

    /**
     * The parent is made current before the settings screen is built, so a return to it can be
     * checked by identity; the height is fixed at 240 and only the width varies.
     */
    private Screen openFromModList(int width) {
        minecraft.setScreen(parent);
        Screen screen = ConfigScreenHandler.getScreenFactoryFor(AlviLia.MOD_ID).orElseThrow().apply(minecraft, parent);
        minecraft.setScreen(screen);
        screen.init(minecraft, width, 240);
        return screen;
    }

    /**
     * Counts the distinct x positions of the first eight buttons, the feature toggles: 1 means one
     * column, 2 means two; the ninth button, Done, is left out of the count.
     */
    private static long columns(List<Button> buttons) {
        return buttons.subList(0, 8).stream().mapToInt(Button::getX).distinct().count();
    }

    @Test
    void eightTogglesInTwoColumnsFlipTheirFeatureAndDoneReturnsToTheParent() throws Exception {
        Screen screen = openFromModList(400);
        List<Button> buttons = screen.children();
        assertEquals(9, buttons.size());
        assertEquals(2, columns(buttons));
        assertEquals("Anvil physics: ON", buttons.get(0).getMessage().getString());
        assertEquals("Leaf breaking: ON", buttons.get(7).getMessage().getString());

        // Two presses leave fall injury as it was, so TNT realism is the only feature still off
        // when Done is pressed below.
        buttons.get(6).onPress();
        assertFalse(AlviLiaConfig.fallInjuryEffects());
        assertEquals("Fall injury: OFF", buttons.get(6).getMessage().getString());
        buttons.get(6).onPress();
        assertTrue(AlviLiaConfig.fallInjuryEffects());
        buttons.get(2).onPress();
        assertEquals("TNT realism: OFF", buttons.get(2).getMessage().getString());

        buttons.get(8).onPress();
        assertSame(parent, minecraft.screen);
        // Done writes the change to the file as well as closing; TNT realism is then turned back
        // on so later tests in this load see every feature on.
        assertTrue(Files.readString(TestHost.configFile(gameDir)).contains("tntPhysics = false"));
        AlviLiaConfig.setTntPhysics(true);
    }

    @Test
    void belowWidth360ItIsOneColumnAndEscapeReturnsToTheParent() {
        Screen screen = openFromModList(320);
        assertEquals(1, columns(screen.children()));

        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0f);
        assertEquals("Simple Logics Settings", graphics.drawn.get(0));
        assertEquals("Toggle features ON / OFF", graphics.drawn.get(1));

        // 256 is the escape key code.
        screen.keyPressed(256, 0, 0);
        assertSame(parent, minecraft.screen);
    }
}
