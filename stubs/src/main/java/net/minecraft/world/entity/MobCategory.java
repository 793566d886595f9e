// Stand-in for Minecraft: an entity's spawn category.
package net.minecraft.world.entity;

public enum MobCategory {
    MISC
}
