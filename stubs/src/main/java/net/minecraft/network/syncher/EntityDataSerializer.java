// Stand-in for Minecraft: how a synced value is written (nothing is sent here).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
