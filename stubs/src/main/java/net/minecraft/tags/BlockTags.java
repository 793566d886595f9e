// Stand-in for Minecraft: the block tags the mod reads.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

/**
 * Holds only four of Minecraft's block tags.
 */
public final class BlockTags {
    public static final TagKey<Block> LOGS = new TagKey<>("minecraft:logs");
    public static final TagKey<Block> PLANKS = new TagKey<>("minecraft:planks");
    public static final TagKey<Block> LEAVES = new TagKey<>("minecraft:leaves");
    public static final TagKey<Block> WOOL = new TagKey<>("minecraft:wool");

    private BlockTags() {
    }
}
