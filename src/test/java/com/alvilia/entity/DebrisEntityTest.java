/*
 * Ticks debris pieces in fresh server levels, each with its own dimension, to check falling and
 * settling, being pushed, falling again when support goes, removal by age or by config, and
 * saving. All tests share one server load.
 */
package com.alvilia.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvilia.TestHost;
import com.alvilia.config.AlviLiaConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DebrisEntityTest {
    @BeforeAll
    static void load() throws Exception {
        TestHost.load(Dist.DEDICATED_SERVER, "debris");
    }

    /**
     * A stone piece over the centre of block 0,0, moving up and along x, sized 0.3 by 0.2 by 0.25;
     * the tests pass -1 as max age where the piece must not be removed by age.
     */
    private static DebrisEntity spawn(ServerLevel level, double y, int maxAge) {
        DebrisEntity debris = new DebrisEntity(level, 0.5, y, 0.5, Blocks.STONE.defaultBlockState(), new Vec3(0.1, 0.2, 0.0),
                0.3F, 0.2F, 0.25F, maxAge);
        level.addFreshEntity(debris);
        return debris;
    }

    @Test
    void aPieceFallsBouncesAndSettlesOnTheFloor() {
        ServerLevel level = TestHost.level();
        TestHost.floor(level, 0, 4, Blocks.STONE);
        DebrisEntity debris = spawn(level, 3.0, -1);

        TestHost.tick(level, 60);

        // The floor's top is y 1, so after 60 ticks the piece rests there with no motion.
        assertTrue(debris.isSettled());
        assertEquals(1.0, debris.getY(), 1.0E-6);
        assertEquals(Vec3.ZERO.lengthSqr(), debris.getDeltaMovement().lengthSqr());
    }

    @Test
    void aLivingEntityWalkingIntoASettledPiecePushesIt() {
        ServerLevel level = TestHost.level();
        TestHost.floor(level, 0, 4, Blocks.STONE);
        DebrisEntity debris = spawn(level, 1.0, -1);
        TestHost.tick(level, 60);
        double x = debris.getX();
        ServerPlayer player = new ServerPlayer(level);
        // The player starts half a block on the -x side moving +x, and one tick is enough to
        // unsettle the piece and push it along.
        player.setPos(x - 0.5, 1.0, 0.5);
        player.setDeltaMovement(0.2, 0.0, 0.0);
        level.addFreshEntity(player);

        level.tick();

        assertFalse(debris.isSettled());
        assertTrue(debris.getX() > x);
    }

    @Test
    void aSettledPieceFallsAgainWhenItsSupportGoes() {
        ServerLevel level = TestHost.level();
        // A single stone block holds the piece at y 1 above a floor whose top is y -2; with motion
        // cleared it drops straight onto that block, and once the block is gone it falls to -2.
        level.setBlock(new BlockPos(0, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        TestHost.floor(level, -3, 4, Blocks.STONE);
        DebrisEntity debris = spawn(level, 1.0, -1);
        debris.setDeltaMovement(Vec3.ZERO);
        TestHost.tick(level, 40);
        assertTrue(debris.isSettled());

        level.setBlock(new BlockPos(0, 0, 0), Blocks.AIR.defaultBlockState(), 3);
        TestHost.tick(level, 40);

        assertEquals(-2.0, debris.getY(), 1.0E-6);
    }

    @Test
    void aPieceIsDiscardedAfterItsMaxAgeOrWhenDebrisIsOff() {
        ServerLevel level = TestHost.level();
        // With max age 5 the piece is still alive after 19 ticks and gone after the 20th.
        DebrisEntity aging = spawn(level, 1.0, 5);
        TestHost.tick(level, 19);
        assertTrue(aging.isAlive());
        level.tick();
        assertFalse(aging.isAlive());

        DebrisEntity other = spawn(level, 1.0, -1);
        // One tick with debris off removes even a piece with no age limit; the finally block turns
        // debris back on for the rest of the class.
        AlviLiaConfig.setPhysicalDebris(false);
        try {
            level.tick();
        } finally {
            AlviLiaConfig.setPhysicalDebris(true);
        }
        assertFalse(other.isAlive());
    }

    @Test
    void sizeSpinBlockStateAndAgeSurviveASaveAndLoad() {
        ServerLevel level = TestHost.level();
        DebrisEntity debris = spawn(level, 5.0, 300);
        debris.setBlockState(Blocks.OAK_PLANKS.defaultBlockState());
        debris.setRandomSpin(30.0F, 40.0F, 100.0F);
        TestHost.tick(level, 7);
        CompoundTag tag = debris.saveWithoutId(new CompoundTag());

        DebrisEntity loaded = ModEntities.DEBRIS.get().create(level);
        loaded.load(tag);
        level.addFreshEntity(loaded);

        assertEquals(Blocks.OAK_PLANKS.defaultBlockState(), loaded.getBlockState());
        // The loaded bounding width equals sizeX, so the size read from the tag also sets the
        // entity's box; age 7 matches the seven ticks run before saving.
        assertEquals(0.3F, loaded.getSizeX());
        assertEquals(0.2F, loaded.getSizeY());
        assertEquals(0.25F, loaded.getSizeZ());
        assertEquals(0.3F, loaded.getBbWidth());
        assertEquals(30.0F, loaded.getSpinX());
        assertEquals(48.0F, loaded.getSpinZ());
        assertEquals(tag.getInt("Age"), loaded.saveWithoutId(new CompoundTag()).getInt("Age"));
        assertEquals(7, tag.getInt("Age"));
    }
}
