/*
 * Adds server-side physics to falling anvils. Anvil entities are tracked as they join a level. At
 * the start of each level tick, the handler crushes survival players under each anvil and then
 * resolves a hit on the block beneath it. Ordinary hits add damage to a shared static map keyed by
 * dimension and position, and that damage is shown as a crack overlay. Once the total reaches a
 * limit set by the block's hardness and material class, the block is removed without drops and
 * burst into particles and debris. Otherwise the block is chipped, or a metal block bounces the
 * anvil. TNT detonates, slime bounces the anvil, and stale damage entries expire at the end of
 * each tick.
 */
package com.alvilia.physics;

import com.alvilia.config.AlviLiaConfig;
import com.alvilia.entity.DebrisEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "alvilia")
public final class AnvilImpactHandler {
    /**
     * Key in the anvil's persistent data holding the game tick of its last metal bounce; it drives
     * an 8-tick cooldown.
     */
    private static final String LAST_METAL_BOUNCE_TICK = "alvilia_last_metal_bounce_tick";
    /**
     * Key for how many metal bounces the anvil has made; from the fifth bounce on, the anvil
     * settles instead.
     */
    private static final String METAL_BOUNCE_COUNT = "alvilia_metal_bounce_count";
    /**
     * Key for the tick of the last crush, used as a 6-tick cooldown so one contact does not hit
     * players on every tick.
     */
    private static final String LAST_ENTITY_CRUSH_TICK = "alvilia_last_entity_crush_tick";
    /**
     * Shared by every server level. Entries leave only when the anvil is dead or no longer holds
     * an anvil state, so each level's tick skips the others' anvils.
     */
    private static final List<FallingBlockEntity> TRACKED_ANVILS = new ArrayList<>();
    /**
     * Accumulated impact damage per block. An entry is dropped when its block breaks or its memory
     * expires, and it is reset when the block state at that position changes.
     */
    private static final Map<DamageKey, BlockDamage> BLOCK_DAMAGE = new HashMap<>();
    /**
     * Upper bound on debris entities spawned by one spawnDebris call, whatever count the caller
     * asks for.
     */
    private static final int MAX_DEBRIS_PER_IMPACT = 120;
    /**
     * 20 ticks per second × 120 = 2400 ticks, or two minutes. Each new hit on a block pushes its
     * expiry out again.
     */
    private static final long DAMAGE_MEMORY_TICKS = 20L * 120L;

    private AnvilImpactHandler() {
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Anvils that join while the feature is off, or on the client, are never added, even if
        // the feature is switched on later.
        if (!AlviLiaConfig.anvilPhysics() || event.getLevel().isClientSide()) {
            return;
        }
        Entity entity = event.getEntity();
        // The contains check is a linear scan that keeps an entity from being listed twice if it
        // fires the join event again.
        if (entity instanceof FallingBlockEntity falling && isAnvil(falling.getBlockState())
            && !TRACKED_ANVILS.contains(falling)) {
            TRACKED_ANVILS.add(falling);
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.level.isClientSide()) {
            return;
        }
        // The client-side check above guarantees this level is a server level.
        ServerLevel level = (ServerLevel) event.level;
        // While the feature is off, tracking is dropped but damage still expires, so leftover
        // crack overlays fade instead of staying forever.
        if (!AlviLiaConfig.anvilPhysics()) {
            TRACKED_ANVILS.clear();
            clearExpiredDamage(level);
            return;
        }
        // Anvils are handled in the START phase and expiry runs in the END phase, so a block hit
        // this tick is never expired within the same tick.
        if (event.phase == TickEvent.Phase.START) {
            tickFallingAnvils(level);
        } else {
            clearExpiredDamage(level);
        }
    }

    private static void tickFallingAnvils(ServerLevel level) {
        Iterator<FallingBlockEntity> iterator = TRACKED_ANVILS.iterator();
        while (iterator.hasNext()) {
            FallingBlockEntity anvil = iterator.next();
            // Dead or converted anvils are pruned here by whichever level ticks first, even if
            // they belong to another level.
            if (!anvil.isAlive() || !isAnvil(anvil.getBlockState())) {
                iterator.remove();
                continue;
            }
            if (anvil.level() != level) {
                continue;
            }

            // Crushing runs first. A crush zeroes fallDistance and slows the fall to 0.08, so
            // tryHandleImpact returns early on that tick.
            crushPlayersBelow(level, anvil);
            tryHandleImpact(level, anvil);

            // Settling, shattering and TNT paths discard the anvil, and this removes it from
            // tracking on the same tick.
            if (!anvil.isAlive()) {
                iterator.remove();
            }
        }
    }

    /**
     * Resolves one contact. Unbreakable blocks are left alone. TNT and slime skip damage
     * accumulation, and every other block is classified, damaged, and then either broken, bruised
     * and bounced (metal), or chipped.
     */
    private static void tryHandleImpact(ServerLevel level, FallingBlockEntity anvil) {
        Vec3 velocity = anvil.getDeltaMovement();
        double downwardSpeed = -velocity.y;
        // An impact needs at least 0.08 blocks per tick downward and 0.35 blocks of fall, so a
        // resting or barely dropping anvil does nothing.
        if (downwardSpeed < 0.08D || anvil.fallDistance < 0.35F) {
            return;
        }

        BlockPos impactPos = findImpactBlock(level, anvil);
        if (impactPos == null) {
            return;
        }

        BlockState impactedState = level.getBlockState(impactPos);
        // A negative destroy speed marks an unbreakable block such as bedrock; the anvil gets no
        // special handling on it.
        if (impactedState.getDestroySpeed(level, impactPos) < 0.0F) {
            return;
        }
        if (impactedState.is(Blocks.TNT)) {
            detonateTntBlock(level, anvil, impactPos);
            return;
        }
        if (impactedState.is(Blocks.SLIME_BLOCK)) {
            bounceFromSlime(level, anvil, impactPos, impactedState, downwardSpeed);
            return;
        }

        ImpactReaction reaction = classify(impactedState);
        // Damage is recorded before the branch, so a surviving block's crack stage also scales the
        // chipping and metal bruise effects.
        ImpactDamageResult damageResult = applyImpactDamage(level, anvil, impactPos, impactedState, reaction, downwardSpeed);
        if (damageResult.broken()) {
            breakDamagedBlock(level, anvil, impactPos, impactedState, reaction, downwardSpeed);
        } else if (reaction == ImpactReaction.METAL) {
            bruiseMetal(level, impactPos, impactedState, damageResult.stage());
            bounceFromMetal(level, anvil, impactPos, impactedState, downwardSpeed);
        } else {
            chipSurvivingBlock(level, anvil, impactPos, impactedState, reaction, damageResult.stage(), downwardSpeed);
        }
    }

    /**
     * Kills any non-creative, non-spectator player inside a thin box just under the anvil. It
     * needs a stricter speed (0.10) and fall (0.65) than block impacts.
     */
    private static void crushPlayersBelow(ServerLevel level, FallingBlockEntity anvil) {
        Vec3 velocity = anvil.getDeltaMovement();
        if (-velocity.y < 0.10D || anvil.fallDistance < 0.65F) {
            return;
        }

        long gameTime = level.getGameTime();
        CompoundTag data = anvil.getPersistentData();
        // A missing key reads as 0, so the very first crush is never blocked once the game time is
        // past 6.
        if (data.getLong(LAST_ENTITY_CRUSH_TICK) + 6L > gameTime) {
            return;
        }

        // The box grows 0.16 sideways and 0.10 vertically, then shifts down 0.18, so it reaches
        // players standing just under the anvil's base.
        AABB crushBox = anvil.getBoundingBox().inflate(0.16D, 0.10D, 0.16D).move(0.0D, -0.18D, 0.0D);
        List<ServerPlayer> players = level.getEntitiesOfClass(
            ServerPlayer.class,
            crushBox,
            player -> player.isAlive() && !player.isCreative() && !player.isSpectator()
        );
        if (players.isEmpty()) {
            return;
        }

        // The tick is recorded before any damage is dealt, so every player caught here shares one
        // cooldown.
        data.putLong(LAST_ENTITY_CRUSH_TICK, gameTime);
        for (ServerPlayer player : players) {
            level.sendParticles(
                ParticleTypes.DAMAGE_INDICATOR,
                player.getX(),
                player.getY() + player.getBbHeight() * 0.65D,
                player.getZ(),
                18,
                0.22D,
                0.20D,
                0.22D,
                0.10D
            );
            // 1000 damage uses the anvil damage source so the death is attributed to the falling
            // anvil.
            player.hurt(level.damageSources().anvil(anvil), 1000.0F);
        }

        level.playSound(null, anvil.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 1.20F, 0.55F);
        // Keeps 8% of the sideways motion and resets the fall to a slow drop, so the anvil lands
        // gently after a crush.
        anvil.setDeltaMovement(velocity.x * 0.08D, -0.08D, velocity.z * 0.08D);
        anvil.fallDistance = 0.0F;
        anvil.hasImpulse = true;
    }

    /**
     * Probes 0.08 below the anvil's base: first the centre, then the block under the centre, then
     * the four corners inset by 0.08. The first solid position wins, so an anvil hanging over an
     * edge still finds its support.
     */
    private static BlockPos findImpactBlock(ServerLevel level, FallingBlockEntity anvil) {
        AABB box = anvil.getBoundingBox();
        double y = box.minY - 0.08D;
        BlockPos center = BlockPos.containing(anvil.getX(), y, anvil.getZ());
        BlockPos[] candidates = new BlockPos[] {
            center,
            center.below(),
            BlockPos.containing(box.minX + 0.08D, y, box.minZ + 0.08D),
            BlockPos.containing(box.minX + 0.08D, y, box.maxZ - 0.08D),
            BlockPos.containing(box.maxX - 0.08D, y, box.minZ + 0.08D),
            BlockPos.containing(box.maxX - 0.08D, y, box.maxZ - 0.08D)
        };

        for (BlockPos pos : candidates) {
            if (isSolidImpactSurface(level, pos)) {
                return pos.immutable();
            }
        }
        return null;
    }

    private static boolean isSolidImpactSurface(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Fluid-bearing states, including waterlogged blocks, and blocks without a collision shape
        // are not treated as surfaces.
        return !state.isAir() && state.getFluidState().isEmpty() && !state.getCollisionShape(level, pos).isEmpty();
    }

    private static boolean isAnvil(BlockState state) {
        return state.getBlock() instanceof AnvilBlock;
    }

    /**
     * First match wins, so metal beats ore, ore beats wood, and wood beats soft. Anything
     * unmatched, such as stone or glass, falls through to SHATTER.
     */
    private static ImpactReaction classify(BlockState state) {
        if (isMetal(state)) {
            return ImpactReaction.METAL;
        }
        if (isOre(state)) {
            return ImpactReaction.ORE;
        }
        if (isWood(state)) {
            return ImpactReaction.WOOD;
        }
        if (isSoftNaturalBlock(state)) {
            return ImpactReaction.SOFT;
        }
        return ImpactReaction.SHATTER;
    }

    private static boolean isMetal(BlockState state) {
        String path = registryPath(state);
        // Any path containing "ore" is rejected here, which leaves such blocks for the ore check.
        if (path.contains("ore")) {
            return false;
        }
        return path.equals("iron_block")
            || path.equals("raw_iron_block")
            || path.equals("gold_block")
            || path.equals("raw_gold_block")
            || path.equals("copper_block")
            || path.equals("raw_copper_block")
            || path.equals("netherite_block")
            || path.equals("ancient_debris")
            || path.contains("cut_copper")
            || path.contains("exposed_copper")
            || path.contains("weathered_copper")
            || path.contains("oxidized_copper")
            || path.contains("waxed_copper");
    }

    private static boolean isOre(BlockState state) {
        // The Forge ores tag is checked first; path suffixes catch ore blocks that are missing
        // from the tag.
        if (state.is(Tags.Blocks.ORES)) {
            return true;
        }

        String path = registryPath(state);
        return path.endsWith("_ore") || path.contains("_ore_");
    }

    private static boolean isWood(BlockState state) {
        String path = registryPath(state);
        // Substring matches also cover nether stems and hyphae and any mod block whose name
        // contains these words.
        return state.is(BlockTags.LOGS)
            || state.is(BlockTags.PLANKS)
            || path.contains("wood")
            || path.contains("log")
            || path.contains("planks")
            || path.contains("stem")
            || path.contains("hyphae");
    }

    /**
     * Covers loose ground, snow, moss, leaves and wool by exact block, by tag, or by a path
     * substring.
     */
    private static boolean isSoftNaturalBlock(BlockState state) {
        Block block = state.getBlock();
        String path = registryPath(state);
        return block == Blocks.GRASS_BLOCK
            || block == Blocks.DIRT
            || block == Blocks.COARSE_DIRT
            || block == Blocks.ROOTED_DIRT
            || block == Blocks.PODZOL
            || block == Blocks.MYCELIUM
            || block == Blocks.FARMLAND
            || block == Blocks.MUD
            || block == Blocks.CLAY
            || block == Blocks.PACKED_MUD
            || block == Blocks.MUDDY_MANGROVE_ROOTS
            || block == Blocks.SAND
            || block == Blocks.RED_SAND
            || block == Blocks.GRAVEL
            || block == Blocks.SOUL_SAND
            || block == Blocks.SOUL_SOIL
            || block == Blocks.SNOW
            || block == Blocks.SNOW_BLOCK
            || block == Blocks.POWDER_SNOW
            || block == Blocks.MOSS_BLOCK
            || block == Blocks.MOSS_CARPET
            || state.is(BlockTags.LEAVES)
            || state.is(BlockTags.WOOL)
            || path.contains("dirt")
            || path.contains("sand")
            || path.contains("mud")
            || path.contains("soil")
            || path.contains("clay");
    }

    /**
     * Returns only the path part of the registry name, without the namespace, so the substring
     * checks above match blocks from any mod.
     */
    private static String registryPath(BlockState state) {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.getBlock());
        return key == null ? "" : key.getPath();
    }

    /**
     * Adds this hit's damage to the block's running total and updates the crack overlay. A new
     * entry starts whenever the stored state id differs, because Block.getId is per state, so even
     * a property change restarts the count.
     */
    private static ImpactDamageResult applyImpactDamage(ServerLevel level, FallingBlockEntity anvil, BlockPos pos,
                                                        BlockState state, ImpactReaction reaction, double speed) {
        DamageKey key = new DamageKey(level.dimension(), pos.immutable());
        int blockId = Block.getId(state);
        BlockDamage damage = BLOCK_DAMAGE.get(key);
        if (damage == null || damage.blockId != blockId) {
            damage = new BlockDamage(blockId, crackIdFor(level, pos));
            BLOCK_DAMAGE.put(key, damage);
        }

        double amount = impactDamageAmount(anvil, speed, reaction);
        double threshold = damageThreshold(level, pos, state, reaction);
        damage.damage += amount;
        damage.expiresAt = level.getGameTime() + DAMAGE_MEMORY_TICKS;

        // Example: 3.0 damage against a threshold of 6.0 gives floor(4.5) = 4. The clamp shows at
        // least stage 1 on any hit and caps at 9 once the threshold is reached.
        int stage = Mth.clamp((int) Math.floor(damage.damage / threshold * 9.0D), 1, 9);
        level.destroyBlockProgress(damage.crackId, pos, stage);
        // The block counts as broken once cumulative damage reaches the threshold, not when a
        // single hit exceeds it.
        return new ImpactDamageResult(damage.damage >= threshold, stage, damage.damage, threshold);
    }

    // Breaker id for the crack overlay, derived from dimension and position so it stays stable per block
    private static int crackIdFor(ServerLevel level, BlockPos pos) {
        return 31 * level.dimension().location().hashCode() + pos.hashCode();
    }

    private static double impactDamageAmount(FallingBlockEntity anvil, double speed, ImpactReaction reaction) {
        // Example: speed 1.0 and fall 5 give 0.55 + 0.90 + 1.10 = 2.55. A metal target gets ×0.72,
        // about 1.84. The result is always between 0.45 and 7.5.
        double amount = 0.55D + speed * 0.90D + anvil.fallDistance * 0.22D;
        if (reaction == ImpactReaction.SOFT) {
            amount *= 1.12D;
        } else if (reaction == ImpactReaction.METAL) {
            amount *= 0.72D;
        } else if (reaction == ImpactReaction.ORE) {
            amount *= 0.90D;
        }
        return Mth.clamp(amount, 0.45D, 7.50D);
    }

    private static double damageThreshold(ServerLevel level, BlockPos pos, BlockState state, ImpactReaction reaction) {
        // Hardness is floored at 0.25 (√ = 0.5). Example: hardness 1.5 gives 2.15 + 1.225 × 1.58 ≈
        // 4.09, so the 2.55 hit above cracks such a block and a second hit breaks it.
        float hardness = Math.max(0.25F, state.getDestroySpeed(level, pos));
        double threshold = 2.15D + Math.sqrt(hardness) * 1.58D;
        if (reaction == ImpactReaction.SOFT) {
            threshold *= 0.88D;
        } else if (reaction == ImpactReaction.WOOD) {
            threshold *= 1.02D;
        } else if (reaction == ImpactReaction.ORE) {
            threshold *= 1.22D;
        } else if (reaction == ImpactReaction.METAL) {
            threshold *= 1.62D;
        }
        // Metal multiplies by 1.62: hardness 5 gives ≈ 5.68 × 1.62 ≈ 9.21, just under the 9.5 cap.
        return Mth.clamp(threshold, 2.60D, 9.50D);
    }

    private static void breakDamagedBlock(ServerLevel level, FallingBlockEntity anvil, BlockPos pos,
                                          BlockState state, ImpactReaction reaction, double speed) {
        // The overlay and map entry go first, because the block is about to become air.
        clearDamage(level, pos);
        // ORE, METAL and SHATTER all share the hard shatter effect.
        if (reaction == ImpactReaction.SOFT) {
            pulverizeSoftBlock(level, anvil, pos, state, speed);
        } else if (reaction == ImpactReaction.WOOD) {
            splinterWoodBlock(level, anvil, pos, state, speed);
        } else {
            shatterHardBlock(level, anvil, pos, state, speed);
        }
    }

    /**
     * A hit that leaves the block standing. Particles, debris and volume grow with the crack
     * stage, and the anvil is then placed on top of the block.
     */
    private static void chipSurvivingBlock(ServerLevel level, FallingBlockEntity anvil, BlockPos pos,
                                           BlockState state, ImpactReaction reaction, int crackStage, double speed) {
        // Example: stage 4 scales energy by 0.35 + 0.22 = 0.57 and spawns 14 + 20 = 34 particles.
        double energy = impactEnergy(anvil, speed) * (0.35D + crackStage * 0.055D);
        int particleCount = 14 + crackStage * 5;
        FragmentProfile profile = reaction == ImpactReaction.WOOD
            ? FragmentProfile.SPLINTER
            : reaction == ImpactReaction.SOFT ? FragmentProfile.GRAIN : FragmentProfile.CHUNK;
        spawnBlockParticles(level, pos, state, particleCount, 0.18D + crackStage * 0.025D, 0.045D + crackStage * 0.008D);
        // Surface debris starts at stage 2. Its count is 2 plus half the stage, rounded down, so
        // stage 5 gives 4 pieces.
        if (crackStage >= 2) {
            spawnSurfaceDebris(level, pos, state, 2 + crackStage / 2, 0.035F,
                reaction == ImpactReaction.WOOD ? 0.095F : 0.120F, energy, 0.09D, profile);
        }
        level.playSound(null, pos, state.getSoundType().getHitSound(), SoundSource.BLOCKS, 0.72F + crackStage * 0.03F, 0.82F);
        settleAnvil(level, anvil, pos);
    }

    /**
     * Effects only. Whether the anvil moves is decided by bounceFromMetal, which the caller runs
     * next.
     */
    private static void bruiseMetal(ServerLevel level, BlockPos pos, BlockState state, int crackStage) {
        spawnBlockParticles(level, pos, state, 18 + crackStage * 4, 0.20D, 0.040D);
        level.sendParticles(ParticleTypes.CRIT, pos.getX() + 0.5D, pos.getY() + 1.03D, pos.getZ() + 0.5D,
            8 + crackStage, 0.24D, 0.08D, 0.24D, 0.07D);
        level.playSound(null, pos, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.88F, 1.18F);
    }

    private static void pulverizeSoftBlock(ServerLevel level, FallingBlockEntity anvil, BlockPos pos,
                                           BlockState state, double speed) {
        double energy = impactEnergy(anvil, speed);
        // The block is removed first, so the effects use the state passed in rather than the air
        // now in the world.
        removeBlockWithoutDrops(level, pos);
        spawnBlockParticles(level, pos, state, 420, 0.92D, 0.270D);
        spawnDebris(level, pos, state, 92, 0.035F, 0.095F, energy, 0.18D, FragmentProfile.GRAIN);
        playBlockBreak(level, pos, state, 1.05F, 0.84F);
        settleAnvil(level, anvil, pos);
    }

    /**
     * Has the largest debris scale and the most lift of the three break styles, while pulverizing
     * spawns the most pieces.
     */
    private static void shatterHardBlock(ServerLevel level, FallingBlockEntity anvil, BlockPos pos,
                                         BlockState state, double speed) {
        double energy = impactEnergy(anvil, speed);
        removeBlockWithoutDrops(level, pos);
        spawnBlockParticles(level, pos, state, 180, 0.66D, 0.200D);
        spawnDebris(level, pos, state, 42, 0.100F, 0.260F, energy, 0.25D, FragmentProfile.CHUNK);
        playBlockBreak(level, pos, state, 1.15F, 0.72F);
        settleAnvil(level, anvil, pos);
    }

    private static void splinterWoodBlock(ServerLevel level, FallingBlockEntity anvil, BlockPos pos,
                                          BlockState state, double speed) {
        double energy = impactEnergy(anvil, speed);
        removeBlockWithoutDrops(level, pos);
        spawnBlockParticles(level, pos, state, 130, 0.52D, 0.14D);
        // Splinters fly with 78% of the impact energy, so wood debris scatters less than the other
        // break styles.
        spawnDebris(level, pos, state, 44, 0.055F, 0.150F, energy * 0.78D, 0.22D, FragmentProfile.SPLINTER);
        playBlockBreak(level, pos, state, 1.06F, 0.78F);
        settleAnvil(level, anvil, pos);
    }

    /**
     * Throws the anvil back up off an unbroken metal block. After four bounces it settles instead.
     * Each bounce is damped by the running count.
     */
    private static void bounceFromMetal(ServerLevel level, FallingBlockEntity anvil, BlockPos pos,
                                        BlockState state, double speed) {
        CompoundTag data = anvil.getPersistentData();
        long gameTime = level.getGameTime();
        // During the 8-tick cooldown the anvil is left to move on its own; the caller's bruise
        // effect still plays.
        if (data.getLong(LAST_METAL_BOUNCE_TICK) + 8L > gameTime) {
            return;
        }
        data.putLong(LAST_METAL_BOUNCE_TICK, gameTime);
        int bounceCount = data.getInt(METAL_BOUNCE_COUNT);
        if (bounceCount >= 4) {
            settleAnvil(level, anvil, pos);
            return;
        }
        data.putInt(METAL_BOUNCE_COUNT, bounceCount + 1);

        // For counts 0 to 3 the multiplier is 0.58, 0.50, 0.42, 0.34; count 4 never gets here.
        double dampedMultiplier = Mth.clamp(0.58D - bounceCount * 0.08D, 0.30D, 0.58D);
        // Example: speed 1.0, fall 5, first bounce: 0.36 + 0.58 + 0.10 = 1.04 upward.
        double bounce = Mth.clamp(0.36D + speed * dampedMultiplier + anvil.fallDistance * 0.02D, 0.46D, 1.62D);
        Vec3 oldVelocity = anvil.getDeltaMovement();
        anvil.setDeltaMovement(oldVelocity.x * 0.22D, bounce, oldVelocity.z * 0.22D);
        anvil.fallDistance = 0.0F;
        anvil.hasImpulse = true;
        // Moving the anvil 1.08 above the block's base lifts it clear of the top face, so the next
        // tick does not register a fresh contact.
        anvil.setPos(anvil.getX(), pos.getY() + 1.08D, anvil.getZ());

        spawnBlockParticles(level, pos, state, 34, 0.32D, 0.100D);
        level.sendParticles(ParticleTypes.CRIT, pos.getX() + 0.5D, pos.getY() + 1.04D, pos.getZ() + 0.5D,
            18, 0.36D, 0.12D, 0.36D, 0.18D);
        level.playSound(null, pos, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.95F, 1.32F);
    }

    /**
     * Unlike metal, slime has no cooldown or bounce limit. Example: speed 1.0 and fall 5 give 0.95
     * + 0.95 + 0.225 ≈ 2.13, clamped to 1.20–3.45.
     */
    private static void bounceFromSlime(ServerLevel level, FallingBlockEntity anvil, BlockPos pos,
                                        BlockState state, double speed) {
        Vec3 oldVelocity = anvil.getDeltaMovement();
        double bounce = Mth.clamp(0.95D + speed * 0.95D + anvil.fallDistance * 0.045D, 1.20D, 3.45D);
        anvil.setDeltaMovement(oldVelocity.x * 0.38D, bounce, oldVelocity.z * 0.38D);
        anvil.fallDistance = 0.0F;
        anvil.hasImpulse = true;
        anvil.setPos(anvil.getX(), pos.getY() + 1.10D, anvil.getZ());

        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state), pos.getX() + 0.5D, pos.getY() + 1.04D,
            pos.getZ() + 0.5D, 32, 0.34D, 0.08D, 0.34D, 0.06D);
        level.sendParticles(ParticleTypes.ITEM_SLIME, pos.getX() + 0.5D, pos.getY() + 1.06D, pos.getZ() + 0.5D,
            18, 0.38D, 0.10D, 0.38D, 0.16D);
        level.playSound(null, pos, SoundEvents.SLIME_BLOCK_HIT, SoundSource.BLOCKS, 1.05F, 0.72F);
    }

    private static void detonateTntBlock(ServerLevel level, FallingBlockEntity anvil, BlockPos pos) {
        // The state is read before the block is cleared, so the break effect shows TNT.
        level.levelEvent(2001, pos, Block.getId(level.getBlockState(pos)));
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        TntPhysicsHandler.markAnvilTntExplosion(level, pos);
        // The anvil is passed as the explosion source and then discarded, so it neither settles
        // nor keeps falling.
        level.explode(anvil, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
            TntPhysicsHandler.TNT_RADIUS, Level.ExplosionInteraction.TNT);
        anvil.discard();
    }

    // Plays the block-break effect (level event 2001) and clears the block without dropping items
    private static void removeBlockWithoutDrops(ServerLevel level, BlockPos pos) {
        // Read before setBlock replaces it, so the effect shows the old block.
        level.levelEvent(2001, pos, Block.getId(level.getBlockState(pos)));
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /**
     * Turns the falling anvil back into a block one above the impact position. After a break, that
     * position is just above the emptied space.
     */
    private static void settleAnvil(ServerLevel level, FallingBlockEntity anvil, BlockPos impactPos) {
        BlockState anvilState = anvil.getBlockState();
        BlockPos restPos = impactPos.above();
        BlockState existing = level.getBlockState(restPos);
        // If a colliding block already occupies the rest position, the anvil is dropped as an item
        // of its block type instead of overwriting that block.
        if (!existing.isAir() && !existing.getCollisionShape(level, restPos).isEmpty()) {
            Block.popResource(level, restPos, new ItemStack(anvilState.getBlock()));
        } else {
            level.setBlock(restPos, anvilState, 3);
        }
        level.playSound(null, restPos, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 1.10F, 0.86F);
        // The entity is discarded on both paths, so exactly one anvil, as a block or an item,
        // remains.
        anvil.discard();
    }

    /**
     * Example: speed 1.0 and fall 5 give 1.0 + 0.375 = 1.375. The result is always between 0.9 and
     * 2.45.
     */
    private static double impactEnergy(FallingBlockEntity anvil, double speed) {
        return Mth.clamp(speed + anvil.fallDistance * 0.075D, 0.9D, 2.45D);
    }

    private static void spawnBlockParticles(ServerLevel level, BlockPos pos, BlockState state,
                                            int count, double spread, double speed) {
        double x = pos.getX() + 0.5D;
        double y = pos.getY() + 0.72D;
        double z = pos.getZ() + 0.5D;
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state), x, y, z, count, spread, 0.34D, spread, speed);
        // Half as many falling-dust particles as block particles, rounded down, sit slightly
        // higher with little vertical spread.
        level.sendParticles(new BlockParticleOption(ParticleTypes.FALLING_DUST, state), x, y + 0.08D, z, count / 2, spread, 0.12D, spread, 0.035D);
    }

    private static void spawnDebris(ServerLevel level, BlockPos pos, BlockState state, int requestedCount,
                                    float minScale, float maxScale, double energy, double lift, FragmentProfile profile) {
        if (!AlviLiaConfig.physicalDebris()) {
            return;
        }
        RandomSource random = level.random;
        // A negative request gives zero pieces, and requests above 120 are cut to 120.
        int count = Mth.clamp(requestedCount, 0, MAX_DEBRIS_PER_IMPACT);
        for (int i = 0; i < count; i++) {
            // Spawn points stay inside the central 0.64 of the block, in the upper half of its
            // height.
            double x = pos.getX() + 0.18D + random.nextDouble() * 0.64D;
            double y = pos.getY() + 0.55D + random.nextDouble() * 0.32D;
            double z = pos.getZ() + 0.18D + random.nextDouble() * 0.64D;
            // Sideways spread per profile: grains 0.44, chunks 0.40, splinters 0.34, each
            // multiplied by energy.
            double scatter = profile == FragmentProfile.GRAIN ? 0.44D : profile == FragmentProfile.SPLINTER ? 0.34D : 0.40D;
            double vx = (random.nextDouble() - 0.5D) * scatter * energy;
            double vy = lift + random.nextDouble() * (profile == FragmentProfile.GRAIN ? 0.24D : 0.30D) * energy;
            double vz = (random.nextDouble() - 0.5D) * scatter * energy;
            DebrisShape shape = randomShape(random, profile, minScale, maxScale);
            int lifetime = -1;
            DebrisEntity debris = new DebrisEntity(level, x, y, z, state, new Vec3(vx, vy, vz), shape.x, shape.y, shape.z, lifetime);
            // Grain debris gets no spin, so only splinters and chunks tumble.
            if (profile == FragmentProfile.SPLINTER) {
                debris.setRandomSpin(18.0F + random.nextFloat() * 26.0F, 10.0F + random.nextFloat() * 18.0F, 14.0F + random.nextFloat() * 24.0F);
            } else if (profile == FragmentProfile.CHUNK) {
                debris.setRandomSpin(8.0F + random.nextFloat() * 16.0F, 9.0F + random.nextFloat() * 18.0F, 7.0F + random.nextFloat() * 14.0F);
            }
            level.addFreshEntity(debris);
        }
    }

    /**
     * Lighter chips thrown from the top face of a block that survives. At most 18 pieces, with
     * sideways speed capped at 0.09 × energy in each direction.
     */
    private static void spawnSurfaceDebris(ServerLevel level, BlockPos pos, BlockState state, int requestedCount,
                                           float minScale, float maxScale, double energy, double lift, FragmentProfile profile) {
        if (!AlviLiaConfig.physicalDebris()) {
            return;
        }

        RandomSource random = level.random;
        int count = Mth.clamp(requestedCount, 0, 18);
        for (int i = 0; i < count; i++) {
            double x = pos.getX() + 0.20D + random.nextDouble() * 0.60D;
            double y = pos.getY() + 1.02D + random.nextDouble() * 0.08D;
            double z = pos.getZ() + 0.20D + random.nextDouble() * 0.60D;
            double vx = (random.nextDouble() - 0.5D) * 0.18D * energy;
            double vy = lift + random.nextDouble() * 0.11D * energy;
            double vz = (random.nextDouble() - 0.5D) * 0.18D * energy;
            DebrisShape shape = randomShape(random, profile, minScale, maxScale);
            DebrisEntity debris = new DebrisEntity(level, x, y, z, state, new Vec3(vx, vy, vz), shape.x, shape.y, shape.z, -1);
            if (profile == FragmentProfile.SPLINTER) {
                debris.setRandomSpin(18.0F + random.nextFloat() * 26.0F, 10.0F + random.nextFloat() * 18.0F, 14.0F + random.nextFloat() * 24.0F);
            }
            level.addFreshEntity(debris);
        }
    }

    /**
     * Picks a base size between the given scales, then shapes it. Splinters are 3–5.8 times as
     * long as the base and lie along x or z at random. Chunks are blocky, and grains are
     * near-cubic.
     */
    private static DebrisShape randomShape(RandomSource random, FragmentProfile profile, float minScale, float maxScale) {
        float base = Mth.lerp(random.nextFloat(), minScale, maxScale);
        if (profile == FragmentProfile.SPLINTER) {
            float length = base * randomRange(random, 3.0F, 5.8F);
            float width = base * randomRange(random, 0.36F, 0.72F);
            float height = base * randomRange(random, 0.20F, 0.48F);
            // A coin flip swaps length and width, so splinters lie along either horizontal axis.
            if (random.nextBoolean()) {
                return new DebrisShape(length, height, width);
            }
            return new DebrisShape(width, height, length);
        }
        if (profile == FragmentProfile.CHUNK) {
            return new DebrisShape(base * randomRange(random, 0.75F, 1.85F), base * randomRange(random, 0.55F, 1.45F), base * randomRange(random, 0.75F, 1.85F));
        }
        return new DebrisShape(base * randomRange(random, 0.65F, 1.35F), base * randomRange(random, 0.55F, 1.25F), base * randomRange(random, 0.65F, 1.35F));
    }

    private static float randomRange(RandomSource random, float min, float max) {
        return Mth.lerp(random.nextFloat(), min, max);
    }

    private static void playBlockBreak(ServerLevel level, BlockPos pos, BlockState state, float volume, float pitch) {
        level.playSound(null, pos, state.getSoundType().getBreakSound(), SoundSource.BLOCKS, volume, pitch);
    }

    /**
     * Sending progress -1 clears the crack overlay for the removed entry's id.
     */
    private static void clearDamage(ServerLevel level, BlockPos pos) {
        DamageKey key = new DamageKey(level.dimension(), pos.immutable());
        BlockDamage damage = BLOCK_DAMAGE.remove(key);
        if (damage != null) {
            level.destroyBlockProgress(damage.crackId, pos, -1);
        }
    }

    private static void clearExpiredDamage(ServerLevel level) {
        long gameTime = level.getGameTime();
        Iterator<Map.Entry<DamageKey, BlockDamage>> iterator = BLOCK_DAMAGE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<DamageKey, BlockDamage> entry = iterator.next();
            DamageKey key = entry.getKey();
            BlockDamage damage = entry.getValue();
            // Only entries from this level's dimension are checked, since the overlay must be
            // cleared through the level that shows it. Entries still inside their memory window
            // are kept.
            if (!key.dimension.equals(level.dimension()) || damage.expiresAt > gameTime) {
                continue;
            }
            level.destroyBlockProgress(damage.crackId, key.pos, -1);
            iterator.remove();
        }
    }

    /**
     * Material class of the struck block. It sets the damage multiplier, the threshold multiplier
     * and the break effect.
     */
    private enum ImpactReaction {
        SOFT,
        WOOD,
        ORE,
        METAL,
        SHATTER
    }

    /**
     * Shape and spin style of spawned debris pieces.
     */
    private enum FragmentProfile {
        GRAIN,
        CHUNK,
        SPLINTER
    }

    /**
     * Map key with record equality on dimension and position. Positions are stored as immutable
     * copies so later changes to a mutable position cannot break lookups.
     */
    private record DamageKey(ResourceKey<Level> dimension, BlockPos pos) {
    }

    /**
     * Stage is always between 1 and 9, and broken is true once the cumulative damage reaches the
     * threshold.
     */
    private record ImpactDamageResult(boolean broken, int stage, double damage, double threshold) {
    }

    /**
     * Per-axis size passed to each DebrisEntity.
     */
    private record DebrisShape(float x, float y, float z) {
    }

    /**
     * Running damage for one block. blockId detects replacement, crackId addresses the overlay,
     * and expiresAt is pushed forward on every hit.
     */
    private static final class BlockDamage {
        private final int blockId;
        private final int crackId;
        private double damage;
        private long expiresAt;

        private BlockDamage(int blockId, int crackId) {
            this.blockId = blockId;
            this.crackId = crackId;
        }
    }
}
