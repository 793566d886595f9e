// Stand-in for Minecraft: a fluid kind, named only by tags here.
package net.minecraft.world.level.material;

public class Fluid {
}
