// Stand-in for Minecraft: a block state (each block here has exactly one).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Every answer comes from the block alone, since there are no properties; isFaceSturdy is true on
 * every face of any colliding block.
 */
public record BlockState(Block block, int id) {
    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.tags.contains(tag);
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public FluidState getFluidState() {
        return block.fluid;
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return block.destroySpeed;
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.collision ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return block.collision;
    }

    public SoundType getSoundType() {
        return block.soundType;
    }

    @Override
    public String toString() {
        return "BlockState{" + net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(block) + "}";
    }
}
