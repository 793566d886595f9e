/*
 * Checks the TNT explosion: it throws blocks as falling-block entities, emits an emitter particle
 * and a growing ring of smoke, and sets fires two ticks later. Water nearby can cancel the blast,
 * and with the option off the explosion is plain. primedOnStone builds three layers of stone with
 * primed TNT on top whose fuse runs out on the first tick. Each test then ticks the level and
 * inspects the blocks, falling-block entities, fire blocks and the particles the level recorded.
 */
package com.alvilia.physics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvilia.TestHost;
import com.alvilia.config.AlviLiaConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TntPhysicsHandlerTest {
    private static final AABB AREA = new AABB(-20, -20, -20, 20, 20, 20);

    @BeforeAll
    static void load() throws Exception {
        TestHost.load(Dist.DEDICATED_SERVER, "tnt");
    }

    /** A stone slab three blocks deep with primed TNT on it that goes off on the next tick. */
    private static ServerLevel primedOnStone() {
        ServerLevel level = TestHost.level();
        // The stone fills y = -2 to 0, and the TNT sits on it at y = 1.0.
        for (int y = -2; y <= 0; y++) {
            TestHost.floor(level, y, 10, Blocks.STONE);
        }
        PrimedTnt tnt = new PrimedTnt(level, 0.5, 1.0, 0.5);
        // A fuse of 1 makes the first tick the explosion tick.
        tnt.setFuse(1);
        level.addFreshEntity(tnt);
        return level;
    }

    private static long fires(ServerLevel level) {
        long fires = 0;
        // Fire is counted over x and z from -10 to 10 and y from -3 to 4, which covers the slab
        // and the air above it.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-10, -3, -10), new BlockPos(10, 4, 10))) {
            fires += level.getBlockState(pos).is(Blocks.FIRE) ? 1 : 0;
        }
        return fires;
    }

    @Test
    void primedTntThrowsBlocksAndSetsFiresTwoTicksLater() {
        ServerLevel level = primedOnStone();

        level.tick();
        int flying = level.getEntitiesOfClass(FallingBlockEntity.class, AREA).size();
        // Between 11 and 54 blocks are thrown on the explosion tick.
        assertTrue(flying > 10 && flying <= 54, "flying " + flying);
        assertTrue(level.particles.stream().anyMatch(p -> p.type() == ParticleTypes.EXPLOSION_EMITTER));
        assertEquals(0, fires(level));

        level.tick();
        // No fire appears on the explosion tick or the next one; fire appears on the third tick.
        assertEquals(0, fires(level));
        level.tick();
        assertTrue(fires(level) > 0);
    }

    @Test
    void theSmokeRingGrowsForFourteenTicks() {
        ServerLevel level = primedOnStone();
        int[] perTick = new int[16];
        // perTick[i] holds the large smoke particles from tick i + 1, with the list cleared before
        // each tick; index 0 is the explosion tick.
        for (int i = 0; i < 16; i++) {
            level.particles.clear();
            level.tick();
            perTick[i] = (int) level.particles.stream().filter(p -> p.type() == ParticleTypes.LARGE_SMOKE).count();
        }
        // The ring grows from 38 particles at index 1 to 98 at index 13 and is gone by index 14.
        assertEquals(38, perTick[1]);
        assertEquals(98, perTick[13]);
        assertEquals(0, perTick[14]);
    }

    @Test
    void twoWaterBlocksNearbyCancelTheBlastAndLeaveOnlyBubbles() {
        ServerLevel level = primedOnStone();
        // The water blocks sit at (2, 1, 0) and (-2, 2, 0), on both sides of the TNT.
        level.setBlock(new BlockPos(2, 1, 0), Blocks.WATER.defaultBlockState(), 3);
        level.setBlock(new BlockPos(-2, 2, 0), Blocks.WATER.defaultBlockState(), 3);

        level.tick();
        level.tick();
        level.tick();

        // After three ticks the stone under the TNT is intact, nothing has been thrown, bubbles
        // were emitted and no fire was set.
        assertTrue(level.getBlockState(new BlockPos(0, 0, 0)).is(Blocks.STONE));
        assertTrue(level.getEntitiesOfClass(FallingBlockEntity.class, AREA).isEmpty());
        assertTrue(level.particles.stream().anyMatch(p -> p.type() == ParticleTypes.BUBBLE));
        assertEquals(0, fires(level));
    }

    @Test
    void oneWaterBlockDoesNotSuppressTheBlast() {
        ServerLevel level = primedOnStone();
        // With water only at (2, 1, 0), the stone under the TNT is destroyed.
        level.setBlock(new BlockPos(2, 1, 0), Blocks.WATER.defaultBlockState(), 3);
        level.tick();
        assertTrue(level.getBlockState(new BlockPos(0, 0, 0)).isAir());
    }

    @Test
    void withTntPhysicsOffTheExplosionIsPlain() {
        AlviLiaConfig.setTntPhysics(false);
        try {
            ServerLevel level = primedOnStone();
            // Four ticks cover the explosion and the tick on which fires would appear, so zero
            // fires shows that no delayed fire is set.
            TestHost.tick(level, 4);
            assertTrue(level.getBlockState(new BlockPos(0, 0, 0)).isAir());
            assertTrue(level.getEntitiesOfClass(FallingBlockEntity.class, AREA).isEmpty());
            assertEquals(0, fires(level));
            assertFalse(level.particles.stream().anyMatch(p -> p.type() == ParticleTypes.EXPLOSION_EMITTER));
        } finally {
            AlviLiaConfig.setTntPhysics(true);
        }
    }
}
