/*
 * Drops falling anvils onto one target block in fresh levels and checks the impact handling per
 * kind of block: stone cracks then shatters into debris, dirt gives way at once, planks on the
 * second hit, metal and slime bounce the anvil, TNT explodes, bedrock takes nothing, and survival
 * players below are crushed. Crack damage is forgotten after a time, and with anvil physics off
 * none of it happens.
 */
package com.alvilia.physics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvilia.TestHost;
import com.alvilia.config.AlviLiaConfig;
import com.alvilia.entity.DebrisEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AnvilImpactHandlerTest {
    /**
     * The target sits at the origin and a landed anvil rests in the block just above it.
     */
    private static final BlockPos TARGET = new BlockPos(0, 0, 0);
    private static final BlockPos REST = TARGET.above();

    @BeforeAll
    static void load() throws Exception {
        TestHost.load(Dist.DEDICATED_SERVER, "anvil");
    }

    private static ServerLevel levelWith(Block target) {
        ServerLevel level = TestHost.level();
        level.setBlock(TARGET, target.defaultBlockState(), 3);
        return level;
    }

    /** Drops an anvil from y = 10 onto the target and ticks until it is a block again or gone. */
    private static FallingBlockEntity drop(ServerLevel level) {
        // Clearing the rest spot lets a second anvil hit the target instead of landing on the
        // first; the loop stops once the falling anvil is no longer alive or after 200 ticks.
        level.setBlock(REST, Blocks.AIR.defaultBlockState(), 3);
        FallingBlockEntity anvil = FallingBlockEntity.fall(level, new BlockPos(0, 10, 0), Blocks.ANVIL.defaultBlockState());
        for (int i = 0; i < 200 && anvil.isAlive(); i++) {
            level.tick();
        }
        return anvil;
    }

    @Test
    void anAnvilCracksStoneAndSettlesOnItThenASecondDropShattersItIntoDebris() {
        ServerLevel level = levelWith(Blocks.STONE);

        drop(level);
        // A stage from 1 to 8 means cracked but not broken; -1 means no crack is held for that
        // block.
        int firstStage = level.crackStage(TARGET);
        assertTrue(firstStage >= 1 && firstStage < 9, "stage " + firstStage);
        assertTrue(level.getBlockState(TARGET).is(Blocks.STONE));
        assertTrue(level.getBlockState(REST).is(Blocks.ANVIL));

        // Debris already present is counted first so only the pieces from the break are compared:
        // 42 new ones, with the crack entry gone.
        int chips = debris(level);
        drop(level);
        assertTrue(level.getBlockState(TARGET).isAir());
        assertEquals(-1, level.crackStage(TARGET));
        assertEquals(42, debris(level) - chips);
        assertTrue(level.getBlockState(REST).is(Blocks.ANVIL));
    }

    @Test
    void softBlocksPulveriseAtOnceAndWoodSplintersOnTheSecondHit() {
        // Dirt clears on the first drop, leaving 92 pieces; planks survive the first and break on
        // the second, adding 44.
        ServerLevel dirt = levelWith(Blocks.DIRT);
        drop(dirt);
        assertTrue(dirt.getBlockState(TARGET).isAir());
        assertEquals(92, debris(dirt));

        ServerLevel planks = levelWith(Blocks.OAK_PLANKS);
        drop(planks);
        int chips = debris(planks);
        assertTrue(planks.getBlockState(TARGET).is(Blocks.OAK_PLANKS));
        drop(planks);
        assertTrue(planks.getBlockState(TARGET).isAir());
        assertEquals(44, debris(planks) - chips);
    }

    /**
     * Counts debris in an 18-block box around the origin, wide enough for scattered pieces.
     */
    private static int debris(ServerLevel level) {
        return level.getEntitiesOfClass(DebrisEntity.class, new AABB(-9, -9, -9, 9, 9, 9)).size();
    }

    @Test
    void metalBruisesAndBouncesTheAnvilAtMostFourTimesThenItSettles() {
        ServerLevel level = levelWith(Blocks.IRON_BLOCK);
        FallingBlockEntity anvil = FallingBlockEntity.fall(level, new BlockPos(0, 10, 0), Blocks.ANVIL.defaultBlockState());
        int bounces = 0;
        double lastMotion = 0;
        // A bounce is counted each time vertical motion turns from zero or downward to upward,
        // over up to 600 ticks; on iron there are exactly four, the block survives and crit
        // particles show.
        for (int i = 0; i < 600 && anvil.isAlive(); i++) {
            level.tick();
            if (anvil.getDeltaMovement().y > 0 && lastMotion <= 0) {
                bounces++;
            }
            lastMotion = anvil.getDeltaMovement().y;
        }
        assertEquals(4, bounces);
        assertTrue(level.getBlockState(TARGET).is(Blocks.IRON_BLOCK));
        assertTrue(level.getBlockState(REST).is(Blocks.ANVIL));
        assertTrue(level.particles.stream().anyMatch(p -> p.type() == ParticleTypes.CRIT));
    }

    @Test
    void slimeBouncesTheAnvilHigherThanMetal() {
        ServerLevel slime = levelWith(Blocks.SLIME_BLOCK);
        ServerLevel metal = levelWith(Blocks.IRON_BLOCK);
        // Slime must throw the anvil more than 3 blocks higher than iron and stay in place itself.
        assertTrue(peakAfterFirstImpact(slime) > peakAfterFirstImpact(metal) + 3.0);
        assertTrue(slime.getBlockState(TARGET).is(Blocks.SLIME_BLOCK));
    }

    /**
     * Height is tracked only from the first upward motion, so the starting height of 10 does not
     * count as the peak.
     */
    private static double peakAfterFirstImpact(ServerLevel level) {
        FallingBlockEntity anvil = FallingBlockEntity.fall(level, new BlockPos(0, 10, 0), Blocks.ANVIL.defaultBlockState());
        double peak = 0;
        boolean bounced = false;
        for (int i = 0; i < 200 && anvil.isAlive(); i++) {
            level.tick();
            bounced |= anvil.getDeltaMovement().y > 0;
            if (bounced) {
                peak = Math.max(peak, anvil.getY());
            }
        }
        return peak;
    }

    @Test
    void tntUnderTheAnvilDetonatesAsAnAnvilTntExplosion() {
        ServerLevel level = levelWith(Blocks.TNT);
        // TNT under the anvil leaves both the target and the rest spot empty and shows the
        // explosion emitter particle.
        TestHost.floor(level, -1, 6, Blocks.STONE);

        FallingBlockEntity anvil = drop(level);

        assertFalse(anvil.isAlive());
        assertTrue(level.getBlockState(TARGET).isAir());
        assertTrue(level.getBlockState(REST).isAir());
        assertTrue(level.particles.stream().anyMatch(p -> p.type() == ParticleTypes.EXPLOSION_EMITTER));
    }

    @Test
    void unbreakableBlocksTakeNoDamageAndTheAnvilJustLands() {
        // On bedrock there is no crack and no sound of any kind.
        ServerLevel level = levelWith(Blocks.BEDROCK);
        drop(level);
        assertEquals(-1, level.crackStage(TARGET));
        assertTrue(level.getBlockState(REST).is(Blocks.ANVIL));
        assertTrue(level.sounds.isEmpty());
    }

    @Test
    void aFallingAnvilCrushesSurvivalPlayersBelowItButNotCreativeOnes() {
        // Each player gets its own level so each anvil falls on one player, who stands on the
        // stone top at y 1 directly beneath it.
        ServerLevel level = levelWith(Blocks.STONE);
        ServerPlayer survival = new ServerPlayer(level);
        survival.setPos(0.5, 1.0, 0.5);
        level.addFreshEntity(survival);
        ServerLevel creativeLevel = levelWith(Blocks.STONE);
        ServerPlayer creative = new ServerPlayer(creativeLevel);
        creative.setGameMode(GameType.CREATIVE);
        creative.setPos(0.5, 1.0, 0.5);
        creativeLevel.addFreshEntity(creative);

        FallingBlockEntity.fall(level, new BlockPos(0, 10, 0), Blocks.ANVIL.defaultBlockState());
        FallingBlockEntity.fall(creativeLevel, new BlockPos(0, 10, 0), Blocks.ANVIL.defaultBlockState());
        TestHost.tick(level, 60);
        TestHost.tick(creativeLevel, 60);

        assertFalse(survival.isAlive());
        assertTrue(level.particles.stream().anyMatch(p -> p.type() == ParticleTypes.DAMAGE_INDICATOR));
        assertEquals(20.0F, creative.getHealth());
    }

    @Test
    void crackDamageIsForgottenTwoMinutesAfterTheLastHit() {
        ServerLevel level = levelWith(Blocks.STONE);
        drop(level);
        // Two minutes are 2400 ticks at 20 per second: the crack is still held after 2300 ticks
        // and gone after 2420.
        TestHost.tick(level, 2300);
        assertTrue(level.crackStage(TARGET) >= 1);
        TestHost.tick(level, 120);
        assertEquals(-1, level.crackStage(TARGET));
    }

    @Test
    void withAnvilPhysicsOffTheAnvilIsNotTracked() {
        // The finally block turns anvil physics back on even if an assertion fails, so later tests
        // in this load still see it.
        AlviLiaConfig.setAnvilPhysics(false);
        try {
            ServerLevel level = levelWith(Blocks.STONE);
            drop(level);
            assertEquals(-1, level.crackStage(TARGET));
            assertTrue(level.getBlockState(REST).is(Blocks.ANVIL));
        } finally {
            AlviLiaConfig.setAnvilPhysics(true);
        }
    }
}
