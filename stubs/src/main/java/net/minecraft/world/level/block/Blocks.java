// Stand-in for Minecraft: the blocks the mod names, plus plain ones to build test worlds with.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.common.Tags;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Destroy speeds follow the game, but only the tags listed are attached, where the game gives many
 * of these blocks more tags, among them dirt, sand and stone.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(0.0F, false, FluidState.EMPTY, SoundType.STONE, Set.of()));
    public static final Block STONE = solid("stone", 1.5F, SoundType.STONE);
    public static final Block BEDROCK = solid("bedrock", -1.0F, SoundType.STONE);
    public static final Block OBSIDIAN = solid("obsidian", 50.0F, SoundType.STONE);
    public static final Block GLASS = solid("glass", 0.3F, SoundType.GLASS);
    public static final Block OAK_PLANKS = solid("oak_planks", 2.0F, SoundType.WOOD, BlockTags.PLANKS);
    public static final Block OAK_LOG = solid("oak_log", 2.0F, SoundType.WOOD, BlockTags.LOGS);
    public static final Block OAK_LEAVES = solid("oak_leaves", 0.2F, SoundType.GRASS, BlockTags.LEAVES);
    public static final Block IRON_BLOCK = solid("iron_block", 5.0F, SoundType.METAL);
    public static final Block IRON_ORE = solid("iron_ore", 3.0F, SoundType.STONE, Tags.Blocks.ORES);
    public static final Block ANVIL = register("anvil", new AnvilBlock());
    public static final Block TNT = solid("tnt", 0.0F, SoundType.GRASS);
    public static final Block SLIME_BLOCK = solid("slime_block", 0.0F, SoundType.SLIME_BLOCK);
    public static final Block WATER = register("water", new Block(100.0F, false, FluidState.WATER, SoundType.STONE, Set.of()));
    public static final Block FIRE = register("fire", new Block(0.0F, false, FluidState.EMPTY, SoundType.WOOD, Set.of()));
    public static final Block GRASS_BLOCK = solid("grass_block", 0.6F, SoundType.GRASS);
    public static final Block DIRT = solid("dirt", 0.5F, SoundType.GRAVEL);
    public static final Block COARSE_DIRT = solid("coarse_dirt", 0.5F, SoundType.GRAVEL);
    public static final Block ROOTED_DIRT = solid("rooted_dirt", 0.5F, SoundType.GRAVEL);
    public static final Block PODZOL = solid("podzol", 0.5F, SoundType.GRAVEL);
    public static final Block MYCELIUM = solid("mycelium", 0.6F, SoundType.GRASS);
    public static final Block FARMLAND = solid("farmland", 0.6F, SoundType.GRAVEL);
    /**
     * Several blocks here borrow a nearby sound; in the game, mud, packed mud, soul sand, soul
     * soil, snow, moss and rooted dirt have sound types of their own.
     */
    public static final Block MUD = solid("mud", 0.5F, SoundType.GRAVEL);
    public static final Block CLAY = solid("clay", 0.6F, SoundType.GRAVEL);
    public static final Block PACKED_MUD = solid("packed_mud", 1.0F, SoundType.GRAVEL);
    public static final Block MUDDY_MANGROVE_ROOTS = solid("muddy_mangrove_roots", 0.7F, SoundType.GRAVEL);
    public static final Block SAND = solid("sand", 0.5F, SoundType.SAND);
    public static final Block RED_SAND = solid("red_sand", 0.5F, SoundType.SAND);
    public static final Block GRAVEL = solid("gravel", 0.6F, SoundType.GRAVEL);
    public static final Block SOUL_SAND = solid("soul_sand", 0.5F, SoundType.SAND);
    public static final Block SOUL_SOIL = solid("soul_soil", 0.5F, SoundType.SAND);
    public static final Block SNOW = register("snow", new Block(0.1F, false, FluidState.EMPTY, SoundType.SAND, Set.of()));
    public static final Block SNOW_BLOCK = solid("snow_block", 0.2F, SoundType.SAND);
    public static final Block POWDER_SNOW = register("powder_snow", new Block(0.25F, false, FluidState.EMPTY, SoundType.SAND, Set.of()));
    public static final Block MOSS_BLOCK = solid("moss_block", 0.1F, SoundType.GRASS);
    /**
     * Moss carpet collides as a whole block here, while the game's carpet is a thin slab.
     */
    public static final Block MOSS_CARPET = solid("moss_carpet", 0.1F, SoundType.GRASS);

    private Blocks() {
    }

    @SafeVarargs
    private static Block solid(String name, float destroySpeed, SoundType sound, TagKey<Block>... tags) {
        return register(name, new Block(destroySpeed, true, FluidState.EMPTY, sound, Set.of(tags)));
    }

    private static Block register(String name, Block block) {
        ForgeRegistries.BLOCKS.register(ResourceLocation.fromNamespaceAndPath("minecraft", name), block);
        return block;
    }
}
