// Stand-in for Minecraft: a typed key, here only for dimensions.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}
