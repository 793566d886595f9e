// Stand-in for Minecraft: the client's font.
package net.minecraft.client.gui;

public class Font {
}
