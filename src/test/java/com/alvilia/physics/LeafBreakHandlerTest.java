/*
 * Checks that a player landing on leaves after a jump breaks them, unless the leaf-break option is
 * off. Each call of jumpOnLeaves builds a fresh level with one oak leaves block at the origin and
 * a stone floor further down. It puts a player on the leaves, gives it an upward speed of 0.42 and
 * ticks 30 times, enough for both the jump and the landing.
 */
package com.alvilia.physics;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvilia.TestHost;
import com.alvilia.config.AlviLiaConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LeafBreakHandlerTest {
    private static final BlockPos LEAVES = new BlockPos(0, 0, 0);

    @BeforeAll
    static void load() throws Exception {
        TestHost.load(Dist.DEDICATED_SERVER, "leaf-break");
    }

    /** A player standing on leaves jumps once; returns the level after it has come down. */
    private static ServerLevel jumpOnLeaves() {
        ServerLevel level = TestHost.level();
        level.setBlock(LEAVES, Blocks.OAK_LEAVES.defaultBlockState(), 3);
        // The lower floor gives the player something to land on if the leaves break under it.
        TestHost.floor(level, -3, 2, Blocks.STONE);
        ServerPlayer player = new ServerPlayer(level);
        player.setPos(0.5, 1.0, 0.5);
        player.setDeltaMovement(0.0, 0.42, 0.0);
        level.addFreshEntity(player);
        TestHost.tick(level, 30);
        return level;
    }

    @Test
    void jumpingOnLeavesBreaksThemButNotWithTheToggleOff() {
        assertTrue(jumpOnLeaves().getBlockState(LEAVES).isAir());

        // The option is restored in finally, so a failed assertion does not leave leaf breaking
        // off for later tests.
        AlviLiaConfig.setLeafBreakFalls(false);
        try {
            assertTrue(jumpOnLeaves().getBlockState(LEAVES).is(Blocks.OAK_LEAVES));
        } finally {
            AlviLiaConfig.setLeafBreakFalls(true);
        }
    }
}
