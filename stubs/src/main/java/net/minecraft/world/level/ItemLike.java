// Stand-in for Minecraft: anything that has an item form.
package net.minecraft.world.level;

public interface ItemLike {
}
