/*
 * Checks that arrows crack the block they hit one step at a time, that the number of arrows needed
 * to break it depends on the block, and that stored hits fade or clear. shoot fires one arrow
 * straight down and ticks the level until the arrow sticks or dies. stagesUntilBroken resets the
 * target and keeps calling shoot, recording the crack stage after each arrow, until the block is
 * air or 20 arrows have been fired. The second test checks that recorded hits expire over time and
 * that turning the option off drops them.
 */
package com.alvilia.physics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.alvilia.TestHost;
import com.alvilia.config.AlviLiaConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ArrowBlockDamageHandlerTest {
    /**
     * The arrow spawns at (0.5, 3.0, 0.5), straight above the centre of this block.
     */
    private static final BlockPos TARGET = new BlockPos(0, 0, 0);

    @BeforeAll
    static void load() throws Exception {
        TestHost.load(Dist.DEDICATED_SERVER, "arrow");
    }

    /** Shoots one arrow straight down onto the target and returns it once it has stuck or gone. */
    private static Arrow shoot(ServerLevel level) {
        Arrow arrow = new Arrow(level, 0.5, 3.0, 0.5);
        arrow.setDeltaMovement(0.0, -1.5, 0.0);
        level.addFreshEntity(arrow);
        // The 10-tick cap bounds the wait for an arrow that neither sticks nor dies.
        for (int i = 0; i < 10 && arrow.isAlive() && !arrow.isInGround(); i++) {
            level.tick();
        }
        return arrow;
    }

    /** Shoots until the target breaks (at most 20 arrows); returns the crack stage left by each arrow. */
    private static List<Integer> stagesUntilBroken(Block block) {
        ServerLevel level = TestHost.level();
        level.setBlock(TARGET, block.defaultBlockState(), 3);
        List<Integer> stages = new ArrayList<>();
        // For a block that never breaks, such as stone, the 20-arrow cap ends the loop with
        // exactly 20 entries.
        while (!level.getBlockState(TARGET).isAir() && stages.size() < 20) {
            Arrow arrow = shoot(level);
            // After the breaking arrow the target is air, so the last stage recorded is -1.
            stages.add(level.crackStage(TARGET));
            // The arrow is gone exactly when its hit broke the block; an arrow that only cracks
            // the block stays stuck in it.
            assertEquals(level.getBlockState(TARGET).isAir(), !arrow.isAlive());
        }
        return stages;
    }

    @Test
    void glassBreaksAtOnceSandAfterSixDirtAfterTenWoodAfterSixteenStoneNever() {
        assertEquals(List.of(-1), stagesUntilBroken(Blocks.GLASS));
        // Sand takes six arrows: five leave stages 1, 3, 4, 6 and 7, and the sixth breaks it.
        assertEquals(List.of(1, 3, 4, 6, 7, -1), stagesUntilBroken(Blocks.SAND));
        assertEquals(10, stagesUntilBroken(Blocks.GRASS_BLOCK).size());
        List<Integer> wood = stagesUntilBroken(Blocks.OAK_LOG);
        assertEquals(16, wood.size());
        assertEquals(List.of(1, 1, 1, 2, 2, 3, 3, 4, 5, 5, 6, 6, 7, 7, 8, -1), wood);
        assertEquals(20, stagesUntilBroken(Blocks.STONE).size());
    }

    @Test
    void hitsAreForgottenAfter1800TicksAndClearedWhenTheOptionIsOff() {
        ServerLevel level = TestHost.level();
        level.setBlock(TARGET, Blocks.DIRT.defaultBlockState(), 3);
        // Discarding the stuck arrow leaves only the recorded hit, so the next arrow has a clear
        // path.
        shoot(level).discard();
        // After 1795 ticks the single hit still shows stage 1; after 10 more ticks (1805 in all)
        // it has passed 1800 ticks and the stage is back to -1.
        TestHost.tick(level, 1795);
        assertEquals(1, level.crackStage(TARGET));
        TestHost.tick(level, 10);
        assertEquals(-1, level.crackStage(TARGET));

        shoot(level).discard();
        AlviLiaConfig.setArrowBlockDamage(false);
        try {
            // One tick with the option off clears the hit just made, and a further arrow adds
            // none, so the dirt is still standing at the end.
            level.tick();
            assertEquals(-1, level.crackStage(TARGET));
            shoot(level);
            assertEquals(-1, level.crackStage(TARGET));
        } finally {
            AlviLiaConfig.setArrowBlockDamage(true);
        }
        assertFalse(level.getBlockState(TARGET).isAir());
    }
}
