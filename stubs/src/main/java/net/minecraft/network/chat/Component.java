// Stand-in for Minecraft: a text; translatable keys read as the key itself (no language files).
package net.minecraft.network.chat;

public interface Component {
    static Component literal(String text) {
        return () -> text;
    }

    static Component translatable(String key) {
        return () -> key;
    }

    String getString();
}
