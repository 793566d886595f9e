// Stand-in for Minecraft: the sound channel.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS
}
