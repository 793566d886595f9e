/*
 * Restyles explosions caused by primed TNT, or centred on a block marked through
 * markAnvilTntExplosion in the last 8 ticks, on server levels while the tntPhysics config flag is
 * on. At Start, two or more water blocks near the centre cancel the explosion and show bubble
 * effects instead. Otherwise Start adds blast particles and queues a smoke wave, and Detonate
 * flings some affected blocks, queues delayed fires and draws a smoke ring. The end-phase level
 * tick advances the queued waves and fire jobs for that level's dimension and prunes expired
 * marks. All queues are static and shared by every dimension, so each entry carries its dimension
 * key.
 */
package com.alvilia.physics;

import com.alvilia.config.AlviLiaConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "alvilia")
public final class TntPhysicsHandler {

    static final float TNT_RADIUS = 4.25f;
    /**
     * Upper bound on falling-block entities launched by one detonation.
     */
    private static final int MAX_FLYING_BLOCKS = 54;

    /**
     * Expanding smoke rings, each advanced once per tick of its own dimension until it reaches age
     * 14.
     */
    private static final List<SmokeWave> SMOKE_WAVES = new ArrayList<>();
    /**
     * Delayed fire placements, each run once at or after its start tick.
     */
    private static final List<FireJob> FIRE_JOBS = new ArrayList<>();
    /**
     * Marked explosion positions mapped to the last game tick at which they still count as
     * enhanced.
     */
    private static final Map<ExplosionKey, Long> ANVIL_TNT_EXPLOSIONS = new HashMap<>();

    private TntPhysicsHandler() {
    }

    /**
     * Marking the same position again overwrites its expiry. The position must equal the block
     * containing the explosion centre: a centre of (10.5, 64.0, -3.5) looks up (10, 64, -4).
     */
    public static void markAnvilTntExplosion(ServerLevel level, BlockPos pos) {
        ANVIL_TNT_EXPLOSIONS.put(new ExplosionKey(level.dimension(), pos.immutable()), level.getGameTime() + 8L);
    }

    @SubscribeEvent
    public static void onExplosionStart(ExplosionEvent.Start event) {
        if (!AlviLiaConfig.tntPhysics() || !(event.getLevel() instanceof ServerLevel level) || !isEnhancedTntExplosion(level, event.getExplosion())) {
            return;
        }

        Vec3 center = event.getExplosion().center();

        // Cancelling Start stops the explosion itself, so no Detonate follows and no fire job or
        // block scatter happens.
        if (isWaterDampened(level, center)) {
            event.setCanceled(true);
            spawnUnderwaterSuppression(level, center);
            return;
        }

        spawnInitialBlast(level, center);
        SMOKE_WAVES.add(new SmokeWave(level.dimension(), center));
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!AlviLiaConfig.tntPhysics() || !(event.getLevel() instanceof ServerLevel level) || !isEnhancedTntExplosion(level, event.getExplosion())) {
            return;
        }

        Vec3 center = event.getExplosion().center();
        // Detonate runs while the affected blocks are still in the world, so their states can
        // still be read and turned into falling blocks.
        scatterBlocks(level, center, event.getAffectedBlocks());
        // Fires are placed two game ticks later by tickFireJobs rather than during the explosion.
        FIRE_JOBS.add(new FireJob(level.dimension(), center, level.getGameTime() + 2L));
        spawnSmokeRing(level, center, 2.3, 64, 0.10);
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.level.isClientSide || event.phase != TickEvent.Phase.END) {
            return;
        }

        // The cast is valid because client-side levels returned above.
        ServerLevel level = (ServerLevel) event.level;

        // Disabling the feature drops pending waves and fires for every dimension, but expired
        // marks are pruned only for this level's dimension.
        if (!AlviLiaConfig.tntPhysics()) {
            SMOKE_WAVES.clear();
            FIRE_JOBS.clear();
            clearExpiredAnvilTntExplosions(level);
            return;
        }

        tickSmokeWaves(level);
        tickFireJobs(level);
        clearExpiredAnvilTntExplosions(level);
    }

    private static boolean isEnhancedTntExplosion(ServerLevel level, Explosion explosion) {
        Entity source = explosion.getDirectSourceEntity();

        if (source instanceof PrimedTnt) {
            return true;
        }

        BlockPos centerPos = BlockPos.containing(explosion.center());
        Long expiresAt = ANVIL_TNT_EXPLOSIONS.get(new ExplosionKey(level.dimension(), centerPos));

        // The check is inclusive: a mark made at tick 100 expires at 108 and still matches at 108.
        return expiresAt != null && expiresAt >= level.getGameTime();
    }

    private static void spawnInitialBlast(ServerLevel level, Vec3 center) {
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y, center.z, 1, 0.0, 0.0, 0.0, 0.0);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, center.x, center.y + 0.75, center.z, 92, 1.05, 0.72, 1.05, 0.08);
        level.sendParticles(ParticleTypes.SMOKE, center.x, center.y + 0.45, center.z, 70, 1.55, 0.45, 1.55, 0.11);
        level.sendParticles(ParticleTypes.FLAME, center.x, center.y + 0.25, center.z, 30, 1.15, 0.18, 1.15, 0.05);
    }

    /**
     * Points are evenly spaced around the circle and every third one adds a cloud, so 64 points
     * give 22 clouds, at i = 0, 3, …, 63.
     */
    private static void spawnSmokeRing(ServerLevel level, Vec3 center, double radius, int points, double lift) {
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2.0 * i / points;
            double x = center.x + Math.cos(angle) * radius;
            double z = center.z + Math.sin(angle) * radius;
            level.sendParticles(ParticleTypes.LARGE_SMOKE, x, center.y + 0.18 + lift, z, 1, 0.05, 0.03, 0.05, 0.015);

            if (i % 3 == 0) {
                level.sendParticles(ParticleTypes.CLOUD, x, center.y + 0.08 + lift, z, 1, 0.03, 0.02, 0.03, 0.012);
            }
        }
    }

    private static void scatterBlocks(ServerLevel level, Vec3 center, List<BlockPos> affectedBlocks) {
        int spawned = 0;
        // The loop walks a snapshot, so changes to the event's list while blocks are spawned do
        // not affect it.
        List<BlockPos> copy = new ArrayList<>(affectedBlocks);

        for (BlockPos pos : copy) {
            if (spawned >= MAX_FLYING_BLOCKS) {
                break;
            }

            // Each candidate has about a 46% chance, so the cap of 54 is reached only when many
            // blocks are affected.
            if (level.random.nextFloat() > 0.46f) {
                continue;
            }

            BlockState state = level.getBlockState(pos);
            if (!canBecomeFlyingBlock(level, pos, state)) {
                continue;
            }

            // fall replaces the block in the world with its fluid state's block, so the explosion
            // no longer finds it there to destroy.
            FallingBlockEntity falling = FallingBlockEntity.fall(level, pos, state);
            falling.dropItem = true;
            falling.fallDistance = 0.0f;
            falling.time = 1;

            // A block whose centre coincides with the explosion centre gets a random horizontal
            // direction instead, because a zero vector cannot be normalized.
            Vec3 direction = Vec3.atCenterOf(pos).subtract(center);
            if (direction.lengthSqr() < 0.0001) {
                direction = new Vec3(level.random.nextDouble() - 0.5, 0.25, level.random.nextDouble() - 0.5);
            }

            direction = direction.normalize();
            // Horizontal speed is force times the normalized horizontal component, in [0.28,
            // 0.90). For direction (3, 0, 4) and force 0.5 that gives (0.3, vy, 0.4). Vertical
            // speed is drawn separately, in [0.28, 0.83).
            double force = 0.28 + level.random.nextDouble() * 0.62;

            falling.setDeltaMovement(
                    direction.x * force,
                    0.28 + level.random.nextDouble() * 0.55,
                    direction.z * force
            );

            falling.hasImpulse = true;
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state), pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 12, 0.22, 0.22, 0.22, 0.08);
            spawned++;
        }
    }

    /**
     * Rejects air, anything holding a fluid (waterlogged blocks included), unbreakable blocks with
     * negative destroy speed, bedrock, TNT and blocks with no collision shape.
     */
    private static boolean canBecomeFlyingBlock(ServerLevel level, BlockPos pos, BlockState state) {
        return !state.isAir()
                && state.getFluidState().isEmpty()
                && state.getDestroySpeed(level, pos) >= 0.0f
                && !state.is(Blocks.BEDROCK)
                && !state.is(Blocks.TNT)
                && !state.getCollisionShape(level, pos).isEmpty();
    }

    private static void tickSmokeWaves(ServerLevel level) {
        Iterator<SmokeWave> iterator = SMOKE_WAVES.iterator();

        while (iterator.hasNext()) {
            SmokeWave wave = iterator.next();
            // Waves in other dimensions are skipped here and advanced only by their own level's
            // tick.
            if (!wave.dimension.equals(level.dimension())) {
                continue;
            }

            wave.age++;

            // The ring widens by 0.52 and gains 5 points per tick. Age 1 draws radius 1.37 with 33
            // points, and age 14, the last, draws radius 8.13 with 98 points before removal.
            double radius = 0.85 + wave.age * 0.52;
            int points = 28 + wave.age * 5;
            spawnSmokeRing(level, wave.center, radius, points, wave.age * 0.025);

            if (wave.age > 13) {
                iterator.remove();
            }
        }
    }

    private static void tickFireJobs(ServerLevel level) {
        Iterator<FireJob> iterator = FIRE_JOBS.iterator();

        while (iterator.hasNext()) {
            FireJob job = iterator.next();
            // Jobs stay queued until their dimension ticks at or past startTick, then run once and
            // are removed.
            if (!job.dimension.equals(level.dimension()) || level.getGameTime() < job.startTick) {
                continue;
            }

            placeAfterBlastFires(level, job.center);
            iterator.remove();
        }
    }

    private static void placeAfterBlastFires(ServerLevel level, Vec3 center) {
        Set<BlockPos> used = new HashSet<>();

        // Makes 72 random attempts in a horizontal ring 1.65 to 8.3 blocks from the centre, each
        // at a random base height within two blocks of the centre. Each attempt scans five heights
        // from the top down and places at most one fire, at the first air block above an
        // upward-sturdy face.
        for (int i = 0; i < 72; i++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            double distance = 1.65 + level.random.nextDouble() * 6.65;
            int x = (int) Math.floor(center.x + Math.cos(angle) * distance);
            int z = (int) Math.floor(center.z + Math.sin(angle) * distance);
            int baseY = (int) Math.floor(center.y) + level.random.nextInt(5) - 2;

            for (int dy = 2; dy >= -2; dy--) {
                BlockPos firePos = new BlockPos(x, baseY + dy, z);

                // used.add returns false for a position already checked, so overlapping attempts
                // skip it. Positions in water, or directly above water, never get fire.
                if (!used.add(firePos) || isWaterAt(level, firePos) || isWaterAt(level, firePos.below())) {
                    continue;
                }

                if (level.getBlockState(firePos).isAir()
                        && level.getBlockState(firePos.below()).isFaceSturdy(level, firePos.below(), Direction.UP)) {
                    // Flag 3 notifies neighbours and sends the change to clients.
                    level.setBlock(firePos, Blocks.FIRE.defaultBlockState(), 3);
                    level.sendParticles(ParticleTypes.FLAME, firePos.getX() + 0.5, firePos.getY() + 0.15, firePos.getZ() + 0.5, 6, 0.22, 0.04, 0.22, 0.02);
                    break;
                }
            }
        }
    }

    /**
     * Scans a 5×4×5 box of 100 positions, x and z within 2 and y from -1 to +2 around the centre,
     * and stops as soon as a second water block is found. Fluid state is checked, so waterlogged
     * blocks count.
     */
    private static boolean isWaterDampened(ServerLevel level, Vec3 center) {
        BlockPos origin = BlockPos.containing(center);
        int waterBlocks = 0;

        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-2, -1, -2), origin.offset(2, 2, 2))) {
            if (isWaterAt(level, pos)) {
                waterBlocks++;
                if (waterBlocks >= 2) {
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean isWaterAt(ServerLevel level, BlockPos pos) {
        return level.getFluidState(pos).is(FluidTags.WATER);
    }

    private static void spawnUnderwaterSuppression(ServerLevel level, Vec3 center) {
        // A null player plays the sound to everyone nearby. Pitch 0.45 gives a deep, muffled tone.
        level.playSound(null, BlockPos.containing(center), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 0.85f, 0.45f);
        level.sendParticles(ParticleTypes.BUBBLE, center.x, center.y + 0.15, center.z, 260, 1.45, 0.85, 1.45, 0.16);
        level.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, center.x, center.y + 0.15, center.z, 92, 1.05, 0.35, 1.05, 0.10);
        level.sendParticles(ParticleTypes.CLOUD, center.x, center.y + 0.35, center.z, 90, 1.15, 0.45, 1.15, 0.045);

        // Five rings, radius 0.9 up to 3.22 and each 0.1 higher than the last, with 28 bubbles per
        // ring, 140 in total.
        for (int ring = 0; ring < 5; ring++) {
            double radius = 0.9 + ring * 0.58;

            for (int i = 0; i < 28; i++) {
                double angle = Math.PI * 2.0 * i / 28.0;
                level.sendParticles(ParticleTypes.BUBBLE, center.x + Math.cos(angle) * radius, center.y + 0.12 + ring * 0.10, center.z + Math.sin(angle) * radius, 1, 0.04, 0.08, 0.04, 0.02);
            }
        }
    }

    private static void clearExpiredAnvilTntExplosions(ServerLevel level) {
        Iterator<Map.Entry<ExplosionKey, Long>> iterator = ANVIL_TNT_EXPLOSIONS.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<ExplosionKey, Long> entry = iterator.next();
            // Only the current dimension's marks are pruned, and the strict comparison keeps a
            // mark through its expiry tick so isEnhancedTntExplosion can still match it.
            if (entry.getKey().dimension.equals(level.dimension()) && entry.getValue() < level.getGameTime()) {
                iterator.remove();
            }
        }
    }

    /**
     * Record equality on dimension and position makes lookups from a freshly built key match a
     * stored mark.
     */
    private record ExplosionKey(ResourceKey<Level> dimension, BlockPos pos) {
    }

    private static final class SmokeWave {
        private final ResourceKey<Level> dimension;
        private final Vec3 center;
        /**
         * Count of ticks this wave has been drawn, incremented before each ring.
         */
        private int age;

        private SmokeWave(ResourceKey<Level> dimension, Vec3 center) {
            this.dimension = dimension;
            this.center = center;
        }
    }

    private static final class FireJob {
        private final ResourceKey<Level> dimension;
        private final Vec3 center;
        /**
         * Game time at or after which the fires are placed.
         */
        private final long startTick;

        private FireJob(ResourceKey<Level> dimension, Vec3 center, long startTick) {
            this.dimension = dimension;
            this.center = center;
            this.startTick = startTick;
        }
    }
}
