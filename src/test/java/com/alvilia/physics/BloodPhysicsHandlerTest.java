/*
 * Checks blood effects on a hurt creature. A hit from a player sprays blood drop entities and
 * stains the nearby wall at once, and drops that land turn into floor stains. zombieBy builds the
 * shared scene: a stone floor, a stone wall at x = 3, a zombie at the origin and a player to its
 * west. Each test hurts the zombie with a chosen damage source, then ticks and counts drop and
 * stain entities inside AREA, or the particles the level recorded. Other tests cover bleeding that
 * stops once healed, bubbles under water, the cap on nearby drops and the clearing that follows
 * when the option is turned off.
 */
package com.alvilia.physics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.alvilia.TestHost;
import com.alvilia.config.AlviLiaConfig;
import com.alvilia.entity.BloodDropEntity;
import com.alvilia.entity.BloodStainEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BloodPhysicsHandlerTest {
    /**
     * Every count is taken inside this box, so an entity that has left it is not counted.
     */
    private static final AABB AREA = new AABB(-30, -30, -30, 30, 30, 30);

    @BeforeAll
    static void load() throws Exception {
        TestHost.load(Dist.DEDICATED_SERVER, "blood");
    }

    /** A zombie on a stone floor with a stone wall two blocks east, and a player west of it. */
    private static Zombie zombieBy(ServerLevel level, ServerPlayer player) {
        TestHost.floor(level, 0, 12, Blocks.STONE);
        // The wall spans x = 3, y 1 to 4 and z -4 to 4, and its west face points at the zombie, so
        // a stain facing WEST is expected on it.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(3, 1, -4), new BlockPos(3, 4, 4))) {
            level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        }
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.setPos(0.5, 1.0, 0.5);
        level.addFreshEntity(zombie);
        // The player stands at x = -1.0, west of the zombie, so its attack comes from the west.
        player.setPos(-1.0, 1.0, 0.5);
        level.addFreshEntity(player);
        return zombie;
    }

    private static <T extends net.minecraft.world.entity.Entity> List<T> all(ServerLevel level, Class<T> type) {
        return level.getEntitiesOfClass(type, AREA);
    }

    @Test
    void aHitCreatureSpraysDropsThatBecomeFloorStainsAndStainsTheWallBesideIt() {
        ServerLevel level = TestHost.level();
        ServerPlayer player = new ServerPlayer(level);
        Zombie zombie = zombieBy(level, player);

        zombie.hurt(level.damageSources().playerAttack(player), 4.0F);

        int drops = all(level, BloodDropEntity.class).size();
        // The count is exact and taken before any tick, so all 44 drops are spawned inside the
        // hurt call.
        assertEquals(12 + 14 + 18, drops);
        assertTrue(all(level, BloodStainEntity.class).stream().anyMatch(stain -> stain.getFace() == Direction.WEST));
        int stains = all(level, BloodStainEntity.class).size();
        // Restoring full health ends the bleeding, so during the next 60 ticks the only new stains
        // come from the drops already counted.
        zombie.setHealth(20.0F);
        TestHost.tick(level, 60);
        assertTrue(all(level, BloodDropEntity.class).isEmpty());
        List<BloodStainEntity> after = all(level, BloodStainEntity.class);
        // Each drop becomes exactly one stain, and the earlier stains remain: stains + drops in
        // total.
        assertEquals(stains + drops, after.size());
        // A floor stain faces up at y = 1.012, just above the top of the floor at y = 1.0.
        assertTrue(after.stream().anyMatch(stain -> stain.getFace() == Direction.UP && stain.getY() == 1.012));
    }

    @Test
    void meleeStartsBleedingThatStopsOnceHealedAndAFallStartsNone() {
        ServerLevel level = TestHost.level();
        ServerPlayer player = new ServerPlayer(level);
        Zombie zombie = zombieBy(level, player);
        zombie.hurt(level.damageSources().playerAttack(player), 4.0F);
        // The particles from the hit are cleared so that only those emitted by ongoing bleeding
        // are counted.
        level.particles.clear();
        TestHost.tick(level, 20);
        assertTrue(level.particles.size() >= 4);

        // The 4-point hit leaves 16 health; setting 18.4 is enough to stop the bleeding, and one
        // tick lets that take effect before counting starts.
        zombie.setHealth(18.4F);
        level.tick();
        level.particles.clear();
        TestHost.tick(level, 40);
        assertTrue(level.particles.isEmpty());

        // Fall damage starts no bleeding, even though this takes health down to 14.4.
        zombie.hurt(level.damageSources().fall(), 4.0F);
        level.particles.clear();
        TestHost.tick(level, 40);
        assertTrue(level.particles.isEmpty());
    }

    @Test
    void aHitInWaterClouds() {
        ServerLevel level = TestHost.level();
        ServerPlayer player = new ServerPlayer(level);
        Zombie zombie = zombieBy(level, player);
        // Water in the zombie's block and the one above it submerges the zombie, so the hit gives
        // bubbles.
        level.setBlock(new BlockPos(0, 1, 0), Blocks.WATER.defaultBlockState(), 3);
        level.setBlock(new BlockPos(0, 2, 0), Blocks.WATER.defaultBlockState(), 3);

        zombie.hurt(level.damageSources().mobAttack(zombie), 2.0F);
        zombie.setHealth(20.0F);
        level.particles.clear();
        TestHost.tick(level, 20);

        assertTrue(level.particles.stream().anyMatch(p -> p.type() == ParticleTypes.BUBBLE));
    }

    @Test
    void dropsStopAtTheNearbyCapAndTurningBloodOffClearsDropsAndStains() {
        ServerLevel level = TestHost.level();
        ServerPlayer player = new ServerPlayer(level);
        Zombie zombie = zombieBy(level, player);
        // 140 motionless drops at (5.5, 8.0, 5.5) fill the nearby cap, so the hit adds no drops,
        // yet stains still appear.
        for (int i = 0; i < 140; i++) {
            level.addFreshEntity(new BloodDropEntity(level, new Vec3(5.5, 8.0, 5.5), Vec3.ZERO, 0.05F, 0.5F));
        }
        zombie.hurt(level.damageSources().playerAttack(player), 4.0F);
        assertEquals(140, all(level, BloodDropEntity.class).size());
        assertTrue(all(level, BloodStainEntity.class).size() > 0);

        // Five ticks with blood off remove every drop and stain, and the following tick, with the
        // option back on, emits no particles, so bleeding from the hit does not resume.
        AlviLiaConfig.setBloodEffects(false);
        try {
            level.particles.clear();
            TestHost.tick(level, 5);
        } finally {
            AlviLiaConfig.setBloodEffects(true);
        }
        assertTrue(all(level, BloodDropEntity.class).isEmpty());
        assertTrue(all(level, BloodStainEntity.class).isEmpty());
        level.tick();
        assertTrue(level.particles.isEmpty());
    }
}
