/*
 * Checks that a survival player who takes fall damage walks slower until healed, and that creative
 * mode, a short fall or the option turned off leave normal speed. landFrom drops a fresh player
 * onto a stone floor and ticks 40 times so that it lands and comes to rest. walk sets a horizontal
 * speed of 0.2, runs one tick and returns what is left, which is compared with UNHURT_SPEED, 0.2 ×
 * 0.546 = 0.1092.
 */
package com.alvilia.physics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvilia.TestHost;
import com.alvilia.config.AlviLiaConfig;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FallInjuryHandlerTest {
    /** Ground speed after one tick of walking at 0.2 with no injury: ground friction only. */
    private static final double UNHURT_SPEED = 0.2 * 0.546;

    @BeforeAll
    static void load() throws Exception {
        TestHost.load(Dist.DEDICATED_SERVER, "fall-injury");
    }

    /** Drops a player of the given mode from the given height onto stone, then lets it stand still. */
    private static ServerPlayer landFrom(ServerLevel level, int height, GameType mode) {
        TestHost.floor(level, 0, 3, Blocks.STONE);
        ServerPlayer player = new ServerPlayer(level);
        player.setGameMode(mode);
        // The feet start `height` blocks above y = 1, so `height` is the drop in blocks.
        player.setPos(0.5, 1.0 + height, 0.5);
        level.addFreshEntity(player);
        TestHost.tick(level, 40);
        return player;
    }

    /** Walks one tick at 0.2 blocks per tick and returns the speed left after the tick. */
    private static double walk(ServerLevel level, ServerPlayer player) {
        player.setDeltaMovement(0.2, 0.0, 0.0);
        level.tick();
        return player.getDeltaMovement().horizontalDistance();
    }

    @Test
    void aSurvivalPlayerLandingFromSixBlocksLimpsUntilHealedAndFromFourLimpsToo() {
        ServerLevel level = TestHost.level();
        ServerPlayer player = landFrom(level, 6, GameType.SURVIVAL);
        // Six blocks cost 3 health (20 → 17); later, four blocks cost 1 (20 → 19).
        assertEquals(17.0F, player.getHealth());

        double limping = walk(level, player);
        // The limp must take off more than 10%: the speed must be below 0.9 × 0.1092 ≈ 0.0983.
        assertTrue(limping < UNHURT_SPEED * 0.9, "speed " + limping);

        // 18.4 counts as healed; the tick lets the limp clear before the walk.
        player.setHealth(18.4F);
        level.tick();
        // The 1.0E-9 tolerance requires the unhurt speed exactly, so no slowdown at all may
        // remain.
        assertEquals(UNHURT_SPEED, walk(level, player), 1.0E-9);

        ServerLevel lightLevel = TestHost.level();
        ServerPlayer light = landFrom(lightLevel, 4, GameType.SURVIVAL);
        assertEquals(19.0F, light.getHealth());
        // Even a one-point fall leaves a limp.
        assertTrue(walk(lightLevel, light) < UNHURT_SPEED);
    }

    @Test
    void creativeLowFallsAndTheToggleOffLeaveNoLimp() {
        ServerLevel creativeLevel = TestHost.level();
        ServerPlayer creative = landFrom(creativeLevel, 6, GameType.SURVIVAL);
        // Switching to creative after the landing, then one tick, removes the limp that was
        // already applied.
        creative.setGameMode(GameType.CREATIVE);
        creativeLevel.tick();
        assertEquals(UNHURT_SPEED, walk(creativeLevel, creative), 1.0E-9);

        ServerLevel lowLevel = TestHost.level();
        // A two-block fall deals no damage, and lowering health to 10 afterwards still leaves no
        // limp, so the limp comes from the landing and not from low health.
        ServerPlayer low = landFrom(lowLevel, 2, GameType.SURVIVAL);
        low.setHealth(10.0F);
        assertEquals(UNHURT_SPEED, walk(lowLevel, low), 1.0E-9);

        ServerLevel offLevel = TestHost.level();
        ServerPlayer off = landFrom(offLevel, 6, GameType.SURVIVAL);
        // One tick with the option off clears the limp, and it does not come back once the option
        // is on again.
        AlviLiaConfig.setFallInjuryEffects(false);
        try {
            offLevel.tick();
        } finally {
            AlviLiaConfig.setFallInjuryEffects(true);
        }
        assertEquals(UNHURT_SPEED, walk(offLevel, off), 1.0E-9);
    }
}
