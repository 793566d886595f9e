// Stand-in for Minecraft: a block kind with one state, its hardness, shape, tags, fluid and sound.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * Each block owns a single state, whose id is its place in construction order across all blocks;
 * popResource drops at the exact block centre, where the game adds a random offset.
 */
public class Block implements ItemLike {
    private static final List<BlockState> STATES = new ArrayList<>();
    public final float destroySpeed;
    public final boolean collision;
    public final FluidState fluid;
    public final SoundType soundType;
    public final Set<TagKey<Block>> tags;
    private final BlockState defaultState;

    public Block(float destroySpeed, boolean collision, FluidState fluid, SoundType soundType, Set<TagKey<Block>> tags) {
        this.destroySpeed = destroySpeed;
        this.collision = collision;
        this.fluid = fluid;
        this.soundType = soundType;
        this.tags = tags;
        this.defaultState = new BlockState(this, STATES.size());
        STATES.add(defaultState);
    }

    public static int getId(BlockState state) {
        return state == null ? 0 : state.id();
    }

    public static BlockState stateById(int id) {
        return id >= 0 && id < STATES.size() ? STATES.get(id) : null;
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
