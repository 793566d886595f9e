// Stand-in for Minecraft: a sound's id.
package net.minecraft.sounds;

public record SoundEvent(String location) {
}
