/*
 * Shows a settings screen with one on/off button for each entry in a fixed list of config getter
 * and setter pairs. The buttons are laid out in one or two centred columns, depending on screen
 * width. Each click flips the value through the setter and rebuilds the label from the getter, so
 * the label reads back the current config value. Closing writes the config through
 * AlviLiaConfig.save and returns to the screen that opened this one.
 */
package com.alvilia.client;

import com.alvilia.config.AlviLiaConfig;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class AlviLiaSettingsScreen extends Screen {

    private static final int BUTTON_WIDTH = 154;
    private static final int BUTTON_HEIGHT = 20;

    /**
     * List order is display order: with two columns, even indices go in the left column and odd
     * indices in the right, so entries 0 and 1 share the first row.
     */
    private static final List<ToggleOption> OPTIONS = List.of(
            new ToggleOption("Anvil physics", AlviLiaConfig::anvilPhysics, AlviLiaConfig::setAnvilPhysics),
            new ToggleOption("Physical debris", AlviLiaConfig::physicalDebris, AlviLiaConfig::setPhysicalDebris),
            new ToggleOption("TNT realism", AlviLiaConfig::tntPhysics, AlviLiaConfig::setTntPhysics),
            new ToggleOption("Blood physics", AlviLiaConfig::bloodEffects, AlviLiaConfig::setBloodEffects),
            new ToggleOption("Arrow block damage", AlviLiaConfig::arrowBlockDamage, AlviLiaConfig::setArrowBlockDamage),
            new ToggleOption("Bridge collapse", AlviLiaConfig::structurePhysics, AlviLiaConfig::setStructurePhysics),
            new ToggleOption("Fall injury", AlviLiaConfig::fallInjuryEffects, AlviLiaConfig::setFallInjuryEffects),
            new ToggleOption("Leaf breaking", AlviLiaConfig::leafBreakFalls, AlviLiaConfig::setLeafBreakFalls)
    );

    private final Screen parent;

    public AlviLiaSettingsScreen(Screen parent) {
        super(Component.literal("Simple Logics Settings"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // A width below 360 gives one column. Example: width 400 gives 2 columns, totalWidth
        // 2*154+8 = 316 and startX (400-316)/2 = 42; entry 3 then lands in column 1, row 1, at x
        // 42+162 = 204 and y 42+24 = 66.
        int columns = width < 360 ? 1 : 2;
        int gap = 8;
        int totalWidth = columns * BUTTON_WIDTH + (columns - 1) * gap;
        int startX = (width - totalWidth) / 2;
        int startY = 42;

        for (int i = 0; i < OPTIONS.size(); i++) {
            ToggleOption option = OPTIONS.get(i);
            int column = columns == 1 ? 0 : i % 2;
            int row = columns == 1 ? i : i / 2;
            int x = startX + column * (BUTTON_WIDTH + gap);
            int y = startY + row * (BUTTON_HEIGHT + 4);
            addRenderableWidget(Button.builder(label(option), button -> {
                // The value is read from the getter at click time and not cached, so the click
                // inverts whatever the config holds right now.
                option.setter.accept(!option.getter.getAsBoolean());
                button.setMessage(label(option));
            }).bounds(x, y, BUTTON_WIDTH, BUTTON_HEIGHT).build());
        }

        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(width / 2 - 75, height - 30, 150, BUTTON_HEIGHT)
                .build());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(font, title, width / 2, 16, 0xFFFFFF);
        guiGraphics.drawCenteredString(font, Component.literal("Toggle features ON / OFF"), width / 2, 28, 0xA0A0A0);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Saving happens only here, so changes made with the buttons reach disk when the screen is
        // closed.
        AlviLiaConfig.save();
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    private static Component label(ToggleOption option) {
        return Component.literal(option.name + ": " + (option.getter.getAsBoolean() ? "ON" : "OFF"));
    }

    private record ToggleOption(String name, BooleanSupplier getter, Consumer<Boolean> setter) {
    }
}
