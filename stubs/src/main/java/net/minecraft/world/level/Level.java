// Stand-in for Minecraft: a world of blocks (a map, air where unset) and entities (a list) with a game time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.ExplosionEvent;

/**
 * Blocks sit in a map with air kept as a missing key, and entities in a plain list; unlike the
 * game, there are no chunks, build-height limits, block updates or lighting.
 */
public abstract class Level implements LevelAccessor {
    public final boolean isClientSide;
    public final RandomSource random;
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    private final ResourceKey<Level> dimension;
    private final DamageSources damageSources = new DamageSources();

    protected Level(boolean isClientSide, ResourceKey<Level> dimension, long seed) {
        this.isClientSide = isClientSide;
        this.dimension = dimension;
        this.random = RandomSource.create(seed);
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Flags are ignored, and true comes back even when the state did not change, where the game
     * returns false.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        return true;
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        // This sets air where the game would leave any fluid behind, and it drops the block itself
        // rather than its loot.
        setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        if (dropBlock) {
            net.minecraft.world.level.block.Block.popResource(this, pos, new net.minecraft.world.item.ItemStack(state.getBlock()));
        }
        return true;
    }

    /** True when no block with a collision shape overlaps the box. */
    public boolean noCollision(Entity entity, AABB box) {
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            if (!getBlockState(pos).getCollisionShape(this, pos).isEmpty()
                    && box.intersects(new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1))) {
                return false;
            }
        }
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> result = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                result.add(type.cast(entity));
            }
        }
        return result;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> !entity.isSpectator());
    }

    /** Posts EntityJoinLevelEvent; unless it is cancelled, the entity joins the level. */
    public boolean addFreshEntity(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    /**
     * Posts ExplosionEvent.Start (cancelled: nothing happens), collects the breakable non-air blocks within
     * the radius, posts ExplosionEvent.Detonate with them, then clears those still listed and not yet air.
     */
    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(source, new Vec3(x, y, z));
        if (MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Start(this, explosion))) {
            return explosion;
        }
        List<BlockPos> affected = new ArrayList<>();
        int reach = (int) Math.ceil(radius);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(x - reach, y - reach, z - reach),
                BlockPos.containing(x + reach, y + reach, z + reach))) {
            BlockState state = getBlockState(pos);
            // Unlike the game's ray-cast explosion, this clears every block in the sphere whose
            // destroy speed is at least zero, obsidian included, with no drops and no entity
            // damage.
            if (Vec3.atCenterOf(pos).subtract(explosion.center()).lengthSqr() <= radius * radius && !state.isAir()
                    && state.getFluidState().isEmpty() && state.getDestroySpeed(this, pos) >= 0.0F) {
                affected.add(pos);
            }
        }
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, affected));
        for (BlockPos pos : affected) {
            if (!getBlockState(pos).isAir()) {
                setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            }
        }
        return explosion;
    }

    public enum ExplosionInteraction {
        TNT
    }
}
