/*
 * Turns damage to living entities on the server into blood effects: particle bursts, spawned drop
 * entities, floor and wall stain entities, and lingering clouds in water. onLivingHurt derives a
 * hit point and spray direction from the damage source and passes them to the spawn helpers. Arrow
 * and melee hits also register a bleeding job keyed by the victim's UUID. onLevelTick runs at the
 * end of each server level tick and drives two static collections: bleeding jobs periodically
 * re-run the same spawn helpers, and clouds grow until they expire. Both collections are shared by
 * every dimension and filtered by dimension key each tick, and turning the config off clears both.
 */
package com.alvilia.physics;

import com.alvilia.config.AlviLiaConfig;
import com.alvilia.entity.BloodDropEntity;
import com.alvilia.entity.BloodStainEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "alvilia")
public final class BloodPhysicsHandler {
    /**
     * Each DustParticleOptions takes an RGB colour with components from 0 to 1 plus a particle
     * scale; the three presets are for the main spray, darker accents, and water clouds.
     */
    private static final DustParticleOptions BLOOD_DUST = new DustParticleOptions(new Vector3f(0.58F, 0.0F, 0.0F), 1.25F);
    private static final DustParticleOptions DARK_BLOOD_DUST = new DustParticleOptions(new Vector3f(0.25F, 0.0F, 0.0F), 1.65F);
    private static final DustParticleOptions WATER_BLOOD_DUST = new DustParticleOptions(new Vector3f(0.70F, 0.02F, 0.02F), 1.45F);
    /**
     * These caps are counted around each spawn point, within 20 blocks for drops and 24 for
     * stains, not across the whole level.
     */
    private static final int MAX_BLOOD_DROPS_NEARBY = 140;
    private static final int MAX_BLOOD_STAINS_NEARBY = 190;

    /**
     * Entries hold their own dimension key because this one static list is advanced by whichever
     * server level is ticking.
     */
    private static final List<BloodCloud> BLOOD_CLOUDS = new ArrayList<>();
    /**
     * One job per entity: a repeat hit merges into the existing job in startBleeding instead of
     * adding a second one.
     */
    private static final Map<UUID, BleedingJob> BLEEDING_ENTITIES = new HashMap<>();

    private BloodPhysicsHandler() {}

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        // The pattern binding both rejects client levels and yields the ServerLevel needed for
        // sendParticles and entity spawning.
        if (!AlviLiaConfig.bloodEffects() || !(target.level() instanceof ServerLevel level) || event.getAmount() <= 0.0F) {
            return;
        }

        DamageSource source = event.getSource();
        Vec3 hitPos = estimateHitPosition(target, source);
        Vec3 direction = estimateSplatterDirection(target, source);
        boolean arrowHit = source.getDirectEntity() instanceof AbstractArrow;
        // Melee means a living attacker whose direct entity is not an arrow, so a non-arrow
        // projectile fired by a living shooter also counts here.
        boolean meleeHit = source.getEntity() instanceof LivingEntity && !(source.getDirectEntity() instanceof AbstractArrow);
        // Example: 6 damage gives 14 + round(32.4) = 46, and an arrow adds 34 for 80; the cap of
        // 96 applies before the bonus, so the count can reach 130.
        int baseCount = Math.min(96, 14 + Math.round(event.getAmount() * 5.4F));
        if (arrowHit) {
            baseCount += 34;
        } else if (meleeHit) {
            baseCount += 28;
        }

        spawnBloodSplatter(level, hitPos, direction, baseCount, arrowHit || meleeHit);
        spawnPhysicalBloodDrops(level, hitPos, direction, event.getAmount(), arrowHit || meleeHit);
        spawnPersistentBlood(level, target, hitPos, direction, event.getAmount(), arrowHit || meleeHit);
        // Only sharp hits bleed, so the literal true matches the condition.
        if (arrowHit || meleeHit) {
            startBleeding(level, target, event.getAmount(), true);
        }
        // Near water means the target is in water, or water sits in any block of the 3x3x3 cube
        // around the hit point.
        if (isNearWater(level, target, hitPos)) {
            addWaterBloodCloud(level, hitPos, event.getAmount());
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Skipping the START phase makes the work run once per server level per tick.
        if (event.level.isClientSide() || event.phase != TickEvent.Phase.END) {
            return;
        }
        // Clearing here means re-enabling blood later does not resume old bleeding or clouds.
        if (!AlviLiaConfig.bloodEffects()) {
            BLOOD_CLOUDS.clear();
            BLEEDING_ENTITIES.clear();
            return;
        }
        ServerLevel level = (ServerLevel) event.level;
        tickBleeding(level);
        tickBloodClouds(level);
    }

    private static Vec3 estimateHitPosition(LivingEntity target, DamageSource source) {
        // Height is 42% to 76% of the bounding box; with a known source the point then moves 28%
        // of the box width toward the source, onto the near side.
        double y = target.getY() + target.getBbHeight() * (0.42 + target.level().random.nextDouble() * 0.34);
        Vec3 base = new Vec3(target.getX(), y, target.getZ());
        Vec3 sourcePos = source.getSourcePosition();
        if (sourcePos != null) {
            Vec3 towardTarget = base.subtract(sourcePos);
            // Guards against normalising a near-zero vector when the source sits on the base
            // point; such hits fall through to random horizontal jitter.
            if (towardTarget.lengthSqr() > 0.0001) {
                return base.subtract(towardTarget.normalize().scale(target.getBbWidth() * 0.28));
            }
        }
        return base.add((target.level().random.nextDouble() - 0.5) * target.getBbWidth(), 0.0, (target.level().random.nextDouble() - 0.5) * target.getBbWidth());
    }

    /**
     * Sprays away from the source, measured from 55% of body height; without a source it picks a
     * random horizontal angle tilted slightly upward.
     */
    private static Vec3 estimateSplatterDirection(LivingEntity target, DamageSource source) {
        Vec3 sourcePos = source.getSourcePosition();
        Vec3 center = target.position().add(0.0, target.getBbHeight() * 0.55, 0.0);
        if (sourcePos != null) {
            Vec3 away = center.subtract(sourcePos);
            if (away.lengthSqr() > 0.0001) {
                return away.normalize();
            }
        }
        double angle = target.level().random.nextDouble() * Math.PI * 2.0;
        return new Vec3(Math.cos(angle), 0.12, Math.sin(angle)).normalize();
    }

    private static void spawnBloodSplatter(ServerLevel level, Vec3 hitPos, Vec3 direction, int count, boolean sharpHit) {
        // sendParticles takes count, per-axis spread, then speed; sharp hits throw the main burst
        // faster.
        level.sendParticles(BLOOD_DUST, hitPos.x, hitPos.y, hitPos.z, count, 0.20, 0.13, 0.20, sharpHit ? 0.13 : 0.075);
        level.sendParticles(DARK_BLOOD_DUST, hitPos.x, hitPos.y, hitPos.z, Math.max(4, count / 4), 0.10, 0.06, 0.10, 0.035);

        // Streaks are single particles placed 0.25 to 2.6 blocks along the spray for sharp hits,
        // or 0.25 to 1.3 otherwise; the vertical jitter is never negative, so streaks lean upward.
        int streaks = sharpHit ? 32 : 14;
        for (int i = 0; i < streaks; i++) {
            Vec3 spray = direction.add(
                    (level.random.nextDouble() - 0.5) * 0.55,
                    level.random.nextDouble() * 0.38,
                    (level.random.nextDouble() - 0.5) * 0.55
            ).normalize();
            double distance = 0.25 + level.random.nextDouble() * (sharpHit ? 2.35 : 1.05);
            Vec3 particlePos = hitPos.add(spray.scale(distance));
            level.sendParticles(level.random.nextBoolean() ? BLOOD_DUST : DARK_BLOOD_DUST, particlePos.x, particlePos.y, particlePos.z, 1, 0.018, 0.018, 0.018, 0.01);
        }

        if (sharpHit) {
            level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, hitPos.x, hitPos.y + 0.03, hitPos.z, 9, 0.10, 0.07, 0.10, 0.06);
        }
    }

    private static void spawnPhysicalBloodDrops(ServerLevel level, Vec3 hitPos, Vec3 direction, float damage, boolean sharpHit) {
        // Existing drops within 20 blocks use up the budget: 130 nearby leaves room for only 10
        // more.
        int nearbyDrops = level.getEntitiesOfClass(BloodDropEntity.class, new AABB(hitPos, hitPos).inflate(20.0)).size();
        int budget = Math.max(0, MAX_BLOOD_DROPS_NEARBY - nearbyDrops);
        if (budget <= 0) {
            return;
        }

        // Example: 6 damage on a sharp hit wants 12 + 20 + 18 = 50 drops, then is limited by both
        // 58 and the remaining budget.
        int drops = Math.min(Math.min(58, budget), 12 + Math.round(damage * 3.4F) + (sharpHit ? 18 : 5));
        for (int i = 0; i < drops; i++) {
            Vec3 jitter = new Vec3(
                    (level.random.nextDouble() - 0.5) * 0.54,
                    (level.random.nextDouble() - 0.08) * 0.42,
                    (level.random.nextDouble() - 0.5) * 0.54
            );
            Vec3 spray = direction.scale(0.28 + level.random.nextDouble() * (sharpHit ? 0.62 : 0.32)).add(jitter);
            // Vertical speed ignores the direction's y and is always upward, 0.09 to 0.51 for
            // sharp hits or 0.09 to 0.33 otherwise.
            Vec3 velocity = new Vec3(spray.x, 0.09 + level.random.nextDouble() * (sharpHit ? 0.42 : 0.24), spray.z);
            Vec3 start = hitPos.add((level.random.nextDouble() - 0.5) * 0.16, (level.random.nextDouble() - 0.5) * 0.10, (level.random.nextDouble() - 0.5) * 0.16);
            // Sizes run 0.035 to 0.099 for sharp hits and 0.035 to 0.077 otherwise; darkness runs
            // 0.20 to 0.85.
            float size = 0.035F + level.random.nextFloat() * (sharpHit ? 0.064F : 0.042F);
            float darkness = 0.20F + level.random.nextFloat() * 0.65F;
            level.addFreshEntity(new BloodDropEntity(level, start, velocity, size, darkness));
        }
    }

    private static void spawnPersistentBlood(ServerLevel level, LivingEntity target, Vec3 hitPos, Vec3 direction, float damage, boolean sharpHit) {
        // Example: 6 damage gives 3 + 4 = 7 floor stains scattered within 0.35 + 0.48 = 0.83
        // blocks of the hit.
        int floorDrops = Math.min(10, 3 + Math.round(damage * 0.65F));
        for (int i = 0; i < floorDrops; i++) {
            Vec3 offset = randomFlatOffset(level, 0.35 + damage * 0.08);
            spawnFloorStain(level, hitPos.add(offset), 0.18F + level.random.nextFloat() * (sharpHit ? 0.34F : 0.22F), 0.0F);
        }
        // The stain under the target is certain on the ground and has a 75% chance when airborne.
        if (target.onGround() || level.random.nextFloat() < 0.75F) {
            spawnFloorStain(level, target.position(), 0.26F + Math.min(0.34F, damage * 0.045F), 0.0F);
        }

        // Each attempt uses a freshly jittered spray and places at most one wall stain, so
        // attempts can fail silently.
        int wallAttempts = sharpHit ? 11 : 5;
        for (int i = 0; i < wallAttempts; i++) {
            Vec3 spray = direction.add(
                    (level.random.nextDouble() - 0.5) * 0.95,
                    (level.random.nextDouble() - 0.35) * 0.45,
                    (level.random.nextDouble() - 0.5) * 0.95
            );
            if (spray.lengthSqr() < 0.0001) {
                continue;
            }
            trySpawnWallStain(level, hitPos, spray.normalize(), damage, sharpHit);
        }
    }

    private static void trySpawnWallStain(ServerLevel level, Vec3 hitPos, Vec3 spray, float damage, boolean sharpHit) {
        // Sprays that are almost vertical have no usable horizontal heading for finding a wall.
        if (Math.abs(spray.x) + Math.abs(spray.z) < 0.02) {
            return;
        }
        Direction preferred = Direction.getNearest((float) spray.x, 0.0F, (float) spray.z);
        // Tries the nearest horizontal heading first, then both sides, then the reverse; the first
        // sturdy face found wins and returns, so each call places at most one wall stain.
        Direction[] directions = new Direction[]{preferred, preferred.getClockWise(), preferred.getCounterClockWise(), preferred.getOpposite()};
        for (Direction direction : directions) {
            if (direction.getAxis() == Direction.Axis.Y) {
                continue;
            }
            for (int distance = 1; distance <= 3; distance++) {
                // Walls are probed 1 to 3 blocks out at the hit point's height.
                BlockPos wallPos = BlockPos.containing(hitPos.add(direction.getStepX() * distance, 0.0, direction.getStepZ() * distance));
                // The face tested and stained is the one facing back toward the hit.
                Direction visibleFace = direction.getOpposite();
                if (level.getBlockState(wallPos).isFaceSturdy(level, wallPos, visibleFace)) {
                    Vec3 surface = wallSurfacePosition(wallPos, visibleFace, hitPos.y + (level.random.nextDouble() - 0.5) * 0.70);
                    float size = 0.22F + level.random.nextFloat() * (sharpHit ? 0.44F : 0.26F);
                    // The drip range grows with damage: at 6 damage the spread is min(1.10, 0.64)
                    // = 0.64, so drip falls between 0.18 and 0.82.
                    float drip = 0.18F + level.random.nextFloat() * Math.min(1.10F, 0.22F + damage * 0.07F);
                    addBloodStain(level, surface, visibleFace, size, drip, 0.35F + level.random.nextFloat() * 0.45F);
                    // The matching floor stain starts lower for longer drips; spawnFloorStain then
                    // searches down from there for a floor.
                    spawnFloorStain(level, surface.add(0.0, -0.55 - drip, 0.0), size * 0.55F, 0.0F);
                    return;
                }
            }
        }
    }

    /**
     * Puts the point on the plane of the given outer face, centred on the block along the other
     * horizontal axis, at the caller's height.
     */
    private static Vec3 wallSurfacePosition(BlockPos wallPos, Direction face, double y) {
        double x = wallPos.getX() + 0.5;
        double z = wallPos.getZ() + 0.5;
        switch (face) {
            case EAST -> x = wallPos.getX() + 1.0;
            case WEST -> x = wallPos.getX();
            case SOUTH -> z = wallPos.getZ() + 1.0;
            case NORTH -> z = wallPos.getZ();
            default -> {
            }
        }
        return new Vec3(x, y, z);
    }

    private static void spawnFloorStain(ServerLevel level, Vec3 near, float size, float drip) {
        BlockPos origin = BlockPos.containing(near);
        // Search up to four blocks down for a solid, dry floor.
        for (int dy = 0; dy <= 4; dy++) {
            BlockPos surface = origin.below(dy);
            // A candidate is rejected when water fills the block above it or its top face is not
            // sturdy; five candidates from dy 0 to 4 are tried.
            if (level.getFluidState(surface.above()).is(FluidTags.WATER) || !level.getBlockState(surface).isFaceSturdy(level, surface, Direction.UP)) {
                continue;
            }
            double x = near.x + (level.random.nextDouble() - 0.5) * 0.18;
            double z = near.z + (level.random.nextDouble() - 0.5) * 0.18;
            // The stain sits 0.012 above the floor block's top face, with up to 0.09 of horizontal
            // jitter.
            Vec3 pos = new Vec3(x, surface.getY() + 1.012, z);
            addBloodStain(level, pos, Direction.UP, size, drip, 0.30F + level.random.nextFloat() * 0.55F);
            return;
        }
    }

    private static void addBloodStain(ServerLevel level, Vec3 pos, Direction face, float size, float drip, float darkness) {
        // The count is taken per stain, so every helper that places a stain respects the 190 cap
        // within 24 blocks.
        int nearbyStains = level.getEntitiesOfClass(BloodStainEntity.class, new AABB(pos, pos).inflate(24.0)).size();
        if (nearbyStains >= MAX_BLOOD_STAINS_NEARBY) {
            return;
        }
        level.addFreshEntity(new BloodStainEntity(level, pos, face, size, drip, darkness));
    }

    private static boolean isNearWater(ServerLevel level, LivingEntity target, Vec3 hitPos) {
        if (target.isInWater()) {
            return true;
        }
        BlockPos origin = BlockPos.containing(hitPos);
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-1, -1, -1), origin.offset(1, 1, 1))) {
            if (level.getFluidState(pos).is(FluidTags.WATER)) {
                return true;
            }
        }
        return false;
    }

    private static void addWaterBloodCloud(ServerLevel level, Vec3 hitPos, float damage) {
        // Example: 6 damage gives 0.70 + 1.32 = 2.02, capped at 3.5.
        float strength = Math.min(3.5F, 0.70F + damage * 0.22F);
        BLOOD_CLOUDS.add(new BloodCloud(level.dimension(), hitPos, strength));
        level.sendParticles(WATER_BLOOD_DUST, hitPos.x, hitPos.y, hitPos.z, 26, 0.24, 0.18, 0.24, 0.025);
        level.sendParticles(ParticleTypes.BUBBLE, hitPos.x, hitPos.y, hitPos.z, 14, 0.22, 0.14, 0.22, 0.045);
    }

    private static void startBleeding(ServerLevel level, LivingEntity target, float damage, boolean sharpHit) {
        // Example: 6 damage on a sharp hit gives strength 0.65 + 1.08 + 0.45 = 2.18 and duration
        // (6 + 5) * 34 = 374 ticks, within the 200 to 1800 clamp.
        float strength = Mth.clamp(0.65F + damage * 0.18F + (sharpHit ? 0.45F : 0.0F), 0.70F, 3.25F);
        long duration = Mth.clamp(Math.round((damage + (sharpHit ? 5.0F : 2.0F)) * 34.0F), 200, 1800);
        long expiresAt = level.getGameTime() + duration;
        UUID id = target.getUUID();
        BleedingJob existing = BLEEDING_ENTITIES.get(id);
        if (existing == null) {
            // The offset, from 0 to 16 because Math.abs is applied to a remainder between -16 and
            // 16, staggers emission ticks across entities.
            BLEEDING_ENTITIES.put(id, new BleedingJob(level.dimension(), expiresAt, strength, sharpHit, Math.abs(id.hashCode() % 17)));
            return;
        }
        // Merging only lengthens and strengthens the job, and a sharp hit stays sharp; the
        // dimension follows the latest hit.
        existing.dimension = level.dimension();
        existing.expiresAt = Math.max(existing.expiresAt, expiresAt);
        existing.strength = Math.max(existing.strength, strength);
        existing.sharpHit = existing.sharpHit || sharpHit;
    }

    private static void tickBleeding(ServerLevel level) {
        long now = level.getGameTime();
        Iterator<Map.Entry<UUID, BleedingJob>> iterator = BLEEDING_ENTITIES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, BleedingJob> entry = iterator.next();
            BleedingJob job = entry.getValue();
            // Jobs for other dimensions wait, unchecked, until their own level ticks.
            if (!job.dimension.equals(level.dimension())) {
                continue;
            }
            Entity entity = level.getEntity(entry.getKey());
            // A UUID this level cannot resolve to a living, alive entity ends the job.
            if (!(entity instanceof LivingEntity living) || !living.isAlive()) {
                iterator.remove();
                continue;
            }
            // Bleeding stops once health is back to 92% of max or the job has expired.
            if (living.getHealth() >= living.getMaxHealth() * 0.92F || now > job.expiresAt) {
                iterator.remove();
                continue;
            }

            int interval = job.sharpHit ? 5 : 8;
            // Emits every 5 ticks for sharp jobs and every 8 otherwise, shifted by the per-entity
            // offset.
            if ((now + job.tickOffset) % interval != 0L) {
                continue;
            }

            Vec3 hitPos = bleedingPoint(level, living);
            Vec3 direction = bleedingDirection(level, living);
            // Example: strength 2.18 on a sharp job gives round(17.44) = 17 particles, clamped to
            // 5 through 26.
            int particleCount = Mth.clamp(Math.round(job.strength * (job.sharpHit ? 8.0F : 5.0F)), 5, 26);
            spawnBloodSplatter(level, hitPos, direction, particleCount, job.sharpHit);
            // Strength stands in for damage here, so drop counts scale with it.
            spawnPhysicalBloodDrops(level, hitPos, direction, job.strength, job.sharpHit);
            // This test only runs on emission ticks, so stains come every 20 ticks for sharp jobs
            // but every 40, the common multiple of 8 and 20, for others.
            if ((now + job.tickOffset) % 20L == 0L) {
                spawnPersistentBlood(level, living, hitPos, direction, job.strength, job.sharpHit);
            }
            // By the same rule clouds come every 10 ticks for sharp jobs and every 40 for others.
            if (isNearWater(level, living, hitPos) && (now + job.tickOffset) % 10L == 0L) {
                addWaterBloodCloud(level, hitPos, job.strength);
            }
        }
    }

    /**
     * Bleeding comes from within 55% of body width horizontally and 26% to 70% of body height.
     */
    private static Vec3 bleedingPoint(ServerLevel level, LivingEntity living) {
        return living.position().add(
                (level.random.nextDouble() - 0.5) * living.getBbWidth() * 0.55,
                living.getBbHeight() * (0.26 + level.random.nextDouble() * 0.44),
                (level.random.nextDouble() - 0.5) * living.getBbWidth() * 0.55
        );
    }

    private static Vec3 bleedingDirection(ServerLevel level, LivingEntity living) {
        Vec3 movement = living.getDeltaMovement();
        // For a still entity the length squared is just y squared, which passes 0.02 once y
        // exceeds about 0.141; the random fallback then does not apply and the direction points
        // almost straight up.
        Vec3 direction = new Vec3(movement.x, 0.08 + level.random.nextDouble() * 0.18, movement.z);
        if (direction.lengthSqr() < 0.02) {
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            direction = new Vec3(Math.cos(angle), 0.16, Math.sin(angle));
        }
        return direction.normalize();
    }

    private static void tickBloodClouds(ServerLevel level) {
        Iterator<BloodCloud> iterator = BLOOD_CLOUDS.iterator();
        while (iterator.hasNext()) {
            BloodCloud cloud = iterator.next();
            if (!cloud.dimension.equals(level.dimension())) {
                continue;
            }
            cloud.age++;
            // The radius grows linearly: strength 2.02 at age 180 gives 0.22 + 6.54 = 6.76 blocks.
            double radius = 0.22 + cloud.age * 0.018 * cloud.strength;
            int count = Math.max(2, Math.round(cloud.strength * 3.0F));
            for (int i = 0; i < count; i++) {
                Vec3 offset = randomFlatOffset(level, radius).add(0.0, (level.random.nextDouble() - 0.5) * radius * 0.35, 0.0);
                Vec3 pos = cloud.center.add(offset);
                // Points outside water are drawn from but show nothing, so the cloud stays
                // confined to water.
                if (level.getFluidState(BlockPos.containing(pos)).is(FluidTags.WATER)) {
                    level.sendParticles(WATER_BLOOD_DUST, pos.x, pos.y, pos.z, 1, 0.05, 0.035, 0.05, 0.004);
                    if (cloud.age % 5 == 0) {
                        level.sendParticles(ParticleTypes.BUBBLE, pos.x, pos.y, pos.z, 1, 0.02, 0.03, 0.02, 0.01);
                    }
                }
            }
            // A cloud lives 181 ticks of its own dimension's level.
            if (cloud.age > 180) {
                iterator.remove();
            }
        }
    }

    private static Vec3 randomFlatOffset(ServerLevel level, double radius) {
        double angle = level.random.nextDouble() * Math.PI * 2.0;
        // Uniform distance inside the radius clusters points toward the centre.
        double distance = level.random.nextDouble() * radius;
        return new Vec3(Math.cos(angle) * distance, 0.0, Math.sin(angle) * distance);
    }

    /**
     * A water blood cloud; age counts only ticks of the level matching its dimension.
     */
    private static final class BloodCloud {
        private final ResourceKey<Level> dimension;
        private final Vec3 center;
        private final float strength;
        private int age;

        private BloodCloud(ResourceKey<Level> dimension, Vec3 center, float strength) {
            this.dimension = dimension;
            this.center = center;
            this.strength = strength;
        }
    }

    /**
     * A bleeding job with mutable fields so repeat hits can merge in place; only the stagger
     * offset is fixed.
     */
    private static final class BleedingJob {
        private ResourceKey<Level> dimension;
        private long expiresAt;
        private float strength;
        private boolean sharpHit;
        private final int tickOffset;

        private BleedingJob(ResourceKey<Level> dimension, long expiresAt, float strength, boolean sharpHit, int tickOffset) {
            this.dimension = dimension;
            this.expiresAt = expiresAt;
            this.strength = strength;
            this.sharpHit = sharpHit;
            this.tickOffset = tickOffset;
        }
    }

}
