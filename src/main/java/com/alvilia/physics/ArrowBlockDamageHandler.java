/*
 * Lets arrows crack and break sand, dirt and grass, wood and glass on the server. The projectile
 * impact handler picks a hit threshold from the struck block's kind. Glass shatters on the first
 * hit. Other kinds count hits in a static map keyed by dimension and position, shown as crack
 * stages, until the count reaches the threshold and the block is destroyed. The level tick handler
 * drops that dimension's entries once they expire, and drops all of them while the config option
 * is off.
 */
package com.alvilia.physics;

import com.alvilia.config.AlviLiaConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "alvilia")
public final class ArrowBlockDamageHandler {
    /**
     * 1800 ticks, about 90 seconds at the normal 20 ticks per second; each new hit pushes expiry
     * this far ahead.
     */
    private static final long DAMAGE_MEMORY_TICKS = 30L * 60L;
    /**
     * One map for every level, so each entry carries its dimension and the tick handler filters on
     * it.
     */
    private static final Map<BlockKey, ArrowDamage> ARROW_DAMAGE = new HashMap<>();

    private ArrowBlockDamageHandler() {
    }

    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (!AlviLiaConfig.arrowBlockDamage()) {
            return;
        }

        if (!(event.getProjectile() instanceof AbstractArrow arrow) || !(arrow.level() instanceof ServerLevel level)) {
            return;
        }

        HitResult result = event.getRayTraceResult();
        if (!(result instanceof BlockHitResult blockHit)) {
            return;
        }

        // Made immutable because the position is stored inside the map key, and key equality
        // depends on it.
        BlockPos pos = blockHit.getBlockPos().immutable();
        BlockState state = level.getBlockState(pos);
        int threshold = thresholdFor(state);
        // A threshold of -1 marks an unhandled block kind; a negative destroy speed marks an
        // unbreakable block, which is never damaged.
        if (threshold <= 0 || state.getDestroySpeed(level, pos) < 0.0F) {
            return;
        }

        if (threshold == 1) {
            shatterBlock(level, pos, state, arrow);
            return;
        }

        BlockKey key = new BlockKey(level.dimension(), pos);
        int blockId = Block.getId(state);
        ArrowDamage damage = ARROW_DAMAGE.get(key);
        // If a different block now sits at the position, the old count is thrown away and counting
        // starts again.
        if (damage == null || damage.blockId != blockId) {
            damage = new ArrowDamage(blockId, crackId(level, pos));
            ARROW_DAMAGE.put(key, damage);
        }

        damage.hits++;
        damage.expiresAt = level.getGameTime() + DAMAGE_MEMORY_TICKS;
        // Maps hits to crack stages 1 to 9; with threshold 6, hit 1 gives floor(1.5)=1, hit 3
        // gives 4, hit 6 gives 9; with threshold 16, hit 1 gives 0, clamped up to 1.
        int stage = Math.min(9, Math.max(1, (int) Math.floor((double) damage.hits / threshold * 9.0D)));
        level.destroyBlockProgress(damage.crackId, pos, stage);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                10, 0.22D, 0.22D, 0.22D, 0.035D);
        level.playSound(null, pos, state.getSoundType().getHitSound(), SoundSource.BLOCKS, 0.45F, 1.25F);

        if (damage.hits >= threshold) {
            // The entry is removed and its crack overlay cleared with stage -1 before the block
            // goes, so no stale cracks remain.
            ARROW_DAMAGE.remove(key);
            level.destroyBlockProgress(damage.crackId, pos, -1);
            shatterBlock(level, pos, state, arrow);
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per server level tick, at the END phase; excluding client levels is what
        // allows the cast below.
        if (event.level.isClientSide() || event.phase != TickEvent.Phase.END) {
            return;
        }

        ServerLevel level = (ServerLevel) event.level;
        if (!AlviLiaConfig.arrowBlockDamage()) {
            // While the option is off, entries for this dimension are cleared on every tick, along
            // with their overlays.
            clearDimension(level);
            return;
        }

        long now = level.getGameTime();
        Iterator<Map.Entry<BlockKey, ArrowDamage>> iterator = ARROW_DAMAGE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockKey, ArrowDamage> entry = iterator.next();
            BlockKey key = entry.getKey();
            ArrowDamage damage = entry.getValue();
            // Skips other dimensions' entries, since each level runs its own tick and clears only
            // its own.
            if (!key.dimension.equals(level.dimension()) || damage.expiresAt > now) {
                continue;
            }

            level.destroyBlockProgress(damage.crackId, key.pos, -1);
            iterator.remove();
        }
    }

    private static void shatterBlock(ServerLevel level, BlockPos pos, BlockState state, AbstractArrow arrow) {
        level.levelEvent(2001, pos, Block.getId(state));
        // Passing false means the block drops no items.
        level.destroyBlock(pos, false);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                isGlass(state) ? 46 : 28, 0.34D, 0.28D, 0.34D, 0.09D);
        // The arrow is removed so it does not stay lodged where the block was.
        arrow.discard();
    }

    /**
     * Order matters: glass is tested first, so a name that also matches a later check still breaks
     * in one hit.
     */
    private static int thresholdFor(BlockState state) {
        if (isGlass(state)) {
            return 1;
        }
        if (isSand(state)) {
            return 6;
        }
        if (isDirtOrGrass(state)) {
            return 10;
        }
        if (isWood(state)) {
            return 16;
        }
        return -1;
    }

    private static boolean isGlass(BlockState state) {
        // Substring match on the registry path, so any block whose name contains glass, such as
        // panes, counts.
        return registryPath(state).contains("glass");
    }

    private static boolean isSand(BlockState state) {
        return state.is(Blocks.SAND) || state.is(Blocks.RED_SAND);
    }

    private static boolean isDirtOrGrass(BlockState state) {
        String path = registryPath(state);
        return state.is(Blocks.DIRT)
                || state.is(Blocks.COARSE_DIRT)
                || state.is(Blocks.ROOTED_DIRT)
                || state.is(Blocks.GRASS_BLOCK)
                || state.is(Blocks.PODZOL)
                || state.is(Blocks.MYCELIUM)
                || path.contains("dirt")
                || path.contains("grass");
    }

    private static boolean isWood(BlockState state) {
        String path = registryPath(state);
        // The stem and hyphae name checks take in the nether fungus logs and wood, and bamboo is
        // counted as wood.
        return state.is(BlockTags.LOGS)
                || state.is(BlockTags.PLANKS)
                || path.contains("wood")
                || path.contains("log")
                || path.contains("planks")
                || path.contains("stem")
                || path.contains("hyphae")
                || path.contains("bamboo");
    }

    private static String registryPath(BlockState state) {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.getBlock());
        // With no registry key, none of the name checks match, so only the direct block and tag
        // checks apply.
        return key == null ? "" : key.getPath();
    }

    private static int crackId(ServerLevel level, BlockPos pos) {
        // Built from the dimension name's hash and the position's hash, so repeat hits on one
        // block reuse the same overlay id; int overflow simply wraps.
        return 3929 * level.dimension().location().hashCode() + pos.hashCode();
    }

    private static void clearDimension(ServerLevel level) {
        Iterator<Map.Entry<BlockKey, ArrowDamage>> iterator = ARROW_DAMAGE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockKey, ArrowDamage> entry = iterator.next();
            if (!entry.getKey().dimension.equals(level.dimension())) {
                continue;
            }

            level.destroyBlockProgress(entry.getValue().crackId, entry.getKey().pos, -1);
            iterator.remove();
        }
    }

    private record BlockKey(ResourceKey<Level> dimension, BlockPos pos) {
    }

    private static final class ArrowDamage {
        /**
         * Compared with the block id seen on each hit, to detect that the block was replaced.
         */
        private final int blockId;
        private final int crackId;
        private int hits;
        /**
         * Game time after which the tick handler clears the overlay and removes the entry.
         */
        private long expiresAt;

        private ArrowDamage(int blockId, int crackId) {
            this.blockId = blockId;
            this.crackId = crackId;
        }
    }
}
