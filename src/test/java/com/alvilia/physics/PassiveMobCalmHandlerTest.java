/*
 * Checks that passive and neutral animals hit by a player do not turn on that player, while a
 * hostile zombie still does and a hit from another mob still counts. spawn creates a mob without
 * gravity and adds it to the level. Each test hurts mobs with a chosen damage source, ticks, and
 * then reads their target or anger state.
 */
package com.alvilia.physics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvilia.TestHost;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraftforge.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PassiveMobCalmHandlerTest {
    @BeforeAll
    static void load() throws Exception {
        TestHost.load(Dist.DEDICATED_SERVER, "mob-calm");
    }

    private static <T extends Mob> T spawn(ServerLevel level, EntityType<T> type) {
        T mob = type.create(level);
        // Without gravity the mob stays where it spawned, even though no floor is built.
        mob.setNoGravity(true);
        level.addFreshEntity(mob);
        return mob;
    }

    @Test
    void aCowHitByAPlayerDropsItsPlayerTargetFor40TicksAndAZombieKeepsIt() {
        ServerLevel level = TestHost.level();
        ServerPlayer player = new ServerPlayer(level);
        Cow cow = spawn(level, EntityType.COW);
        Zombie zombie = spawn(level, EntityType.ZOMBIE);

        cow.hurt(level.damageSources().playerAttack(player), 1.0F);
        zombie.hurt(level.damageSources().playerAttack(player), 1.0F);
        // Before each of 39 ticks the test forces the player back in as the cow's target; every
        // tick clears it again and stops the cow's navigation.
        for (int i = 0; i < 39; i++) {
            cow.setTarget(player);
            level.tick();
            assertNull(cow.getTarget());
            assertTrue(cow.getNavigation().isDone());
        }
        // The zombie keeps the player as its target after the same kind of hit.
        assertEquals(player, zombie.getTarget());

        // The 40th tick ends the calm window, after which a target set by hand survives a tick.
        level.tick();
        cow.setTarget(player);
        level.tick();
        assertEquals(player, cow.getTarget());
    }

    @Test
    void aNeutralMobHitByAPlayersArrowLosesItsAngerButAHitFromAnotherMobCounts() {
        ServerLevel level = TestHost.level();
        ServerPlayer player = new ServerPlayer(level);
        Wolf wolf = spawn(level, EntityType.WOLF);
        Arrow arrow = new Arrow(level, 0, 0, 0);

        // Two player-caused sources are tried: a plain "arrow" source with no direct entity, and
        // the level's arrow source with a real arrow. After either, the wolf has no anger target
        // and zero anger time.
        wolf.hurt(new DamageSource("arrow", null, player), 1.0F);
        wolf.hurt(level.damageSources().arrow(arrow, player), 1.0F);
        level.tick();
        assertNull(wolf.getPersistentAngerTarget());
        assertEquals(0, wolf.getRemainingPersistentAngerTime());

        Cow cow = spawn(level, EntityType.COW);
        Zombie zombie = spawn(level, EntityType.ZOMBIE);
        // A hit from the zombie is not calmed, and the cow targets the zombie.
        cow.hurt(level.damageSources().mobAttack(zombie), 1.0F);
        level.tick();
        assertEquals(zombie, cow.getTarget());
    }
}
