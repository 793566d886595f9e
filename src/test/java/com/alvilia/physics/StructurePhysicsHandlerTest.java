/*
 * Checks load limits on player-placed blocks: a span that is too long, or a column that is too
 * tall, cracks and, after a warm-up, falls as falling-block entities. bridge builds natural stone
 * pillars up to y = 4 with setBlock and has a player place a plank deck at y = DECK from one
 * pillar to the other. deckBlocks counts the deck blocks between the pillars, and falling counts
 * falling blocks. Other tests cover breaking and placing again, a stone block registered as
 * sandstone, a bridge behind over a thousand tracked blocks, and the option turned off.
 */
package com.alvilia.physics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvilia.TestHost;
import com.alvilia.config.AlviLiaConfig;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StructurePhysicsHandlerTest {
    /**
     * The pillars fill y = 1 to 4, so the deck rests on their tops.
     */
    private static final int DECK = 5;

    @BeforeAll
    static void load() throws Exception {
        TestHost.load(Dist.DEDICATED_SERVER, "structure");
    }

    /** A stone building block that a bare name test would take for sand. */
    private static final Block SANDSTONE = new Block(0.8F, true, FluidState.EMPTY, SoundType.STONE, Set.of());

    static {
        // Registering a stone-sounding block under the sandstone name checks that the word "sand"
        // in a name does not make a block behave like sand.
        ForgeRegistries.BLOCKS.register(ResourceLocation.fromNamespaceAndPath("minecraft", "sandstone"), SANDSTONE);
    }

    /** Natural stone pillars at x = 0 and x = span + 1, and a player-placed plank deck across them. */
    private static ServerLevel bridge(int span, ServerPlayer[] player) {
        return bridge(TestHost.level(), span, Blocks.OAK_PLANKS, player);
    }

    /**
     * The one-element player array returns the placing player, so the test can break and place
     * blocks with it later.
     */
    private static ServerLevel bridge(ServerLevel level, int span, Block deck, ServerPlayer[] player) {
        TestHost.floor(level, 0, span + 2, Blocks.STONE);
        for (int y = 1; y < DECK; y++) {
            level.setBlock(new BlockPos(0, y, 0), Blocks.STONE.defaultBlockState(), 3);
            level.setBlock(new BlockPos(span + 1, y, 0), Blocks.STONE.defaultBlockState(), 3);
        }
        player[0] = new ServerPlayer(level);
        // The deck runs from x = 0 to span + 1, so its ends sit on the pillars; a span of 11
        // places 13 planks, 11 of them unsupported.
        for (int x = 0; x <= span + 1; x++) {
            player[0].placeBlock(new BlockPos(x, DECK, 0), deck.defaultBlockState());
        }
        return level;
    }

    private static int deckBlocks(ServerLevel level, int span) {
        int count = 0;
        // Only x = 1 to span is counted, leaving out the planks on the pillars.
        for (int x = 1; x <= span; x++) {
            count += level.getBlockState(new BlockPos(x, DECK, 0)).isAir() ? 0 : 1;
        }
        return count;
    }

    private static int falling(ServerLevel level) {
        return level.getEntitiesOfClass(FallingBlockEntity.class, new AABB(-30, -30, -30, 30, 30, 30)).size();
    }

    @Test
    void elevenUnsupportedPlanksCrackAndFallAfterWarmUpButTenStay() {
        ServerPlayer[] player = new ServerPlayer[1];
        ServerLevel eleven = bridge(11, player);
        // The crack shows at once: before any tick, the middle plank (x = 6) is at stage 3. After
        // 21 ticks all 11 planks are still there at stage 9; the 22nd tick drops two, and 20 more
        // ticks clear the span.
        assertEquals(3, eleven.crackStage(new BlockPos(6, DECK, 0)));
        TestHost.tick(eleven, 21);
        assertEquals(11, deckBlocks(eleven, 11));
        assertEquals(9, eleven.crackStage(new BlockPos(6, DECK, 0)));
        eleven.tick();
        assertEquals(9, deckBlocks(eleven, 11));
        assertEquals(2, falling(eleven));
        TestHost.tick(eleven, 20);
        assertEquals(0, deckBlocks(eleven, 11));

        ServerLevel ten = bridge(10, player);
        TestHost.tick(ten, 60);
        assertEquals(10, deckBlocks(ten, 10));
        // Ten unsupported planks stay for 60 ticks with no crack at the middle (x = 5).
        assertEquals(-1, ten.crackStage(new BlockPos(5, DECK, 0)));
    }

    @Test
    void aColumnOfTwentyOneWithoutABraceCollapsesTopFirst() {
        ServerLevel level = TestHost.level();
        TestHost.floor(level, 0, 3, Blocks.STONE);
        ServerPlayer player = new ServerPlayer(level);
        // Twenty player-placed stones from y = 1 to 20 stand, and no block falls within 30 ticks.
        for (int y = 1; y <= 20; y++) {
            player.placeBlock(new BlockPos(0, y, 0), Blocks.STONE.defaultBlockState());
        }
        TestHost.tick(level, 30);
        assertEquals(0, falling(level));

        player.placeBlock(new BlockPos(0, 21, 0), Blocks.STONE.defaultBlockState());
        TestHost.tick(level, 22);

        // The 21st stone brings down the top two (y = 20 and 21), while the base at y = 1 stays.
        assertEquals(2, falling(level));
        assertTrue(level.getBlockState(new BlockPos(0, 1, 0)).is(Blocks.STONE));
        assertTrue(level.getBlockState(new BlockPos(0, 20, 0)).isAir());
        assertTrue(level.getBlockState(new BlockPos(0, 21, 0)).isAir());
    }

    @Test
    void breakingABlockStopsTrackingIt() {
        ServerPlayer[] player = new ServerPlayer[1];
        ServerLevel level = bridge(9, player);
        // Removing the top of the right pillar (x = 10) leaves x = 1 to 11 unsupported, a run of
        // 11, which the first test shows falls.
        level.setBlock(new BlockPos(10, DECK - 1, 0), Blocks.AIR.defaultBlockState(), 3);
        BlockPos gap = new BlockPos(5, DECK, 0);
        player[0].breakBlock(gap);
        // The plank is put back with setBlock rather than by the player; all 11 stay, so the
        // broken position at x = 5 no longer counts as part of a tracked run.
        level.setBlock(gap, Blocks.OAK_PLANKS.defaultBlockState(), 3);

        player[0].placeBlock(new BlockPos(11, DECK, 0), Blocks.OAK_PLANKS.defaultBlockState());
        TestHost.tick(level, 60);

        assertEquals(11, deckBlocks(level, 11));
    }

    @Test
    void aBlockPlacedWhereAQueuedBlockWasBrokenIsLeftToItsOwnChecks() {
        ServerPlayer[] player = new ServerPlayer[1];
        ServerLevel level = bridge(11, player);
        BlockPos first = new BlockPos(1, DECK, 0);
        player[0].breakBlock(first);
        // The stone at x = 1 is judged on its own and stays, while the other ten planks fall.
        player[0].placeBlock(first, Blocks.STONE.defaultBlockState());
        TestHost.tick(level, 60);

        assertEquals(1, deckBlocks(level, 11));
        assertTrue(level.getBlockState(first).is(Blocks.STONE));
    }

    @Test
    void sevenUnsupportedSandstoneBlocksHoldAsStone() {
        ServerLevel level = bridge(TestHost.level(), 7, SANDSTONE, new ServerPlayer[1]);
        TestHost.tick(level, 60);
        // All seven blocks remain after 60 ticks.
        assertEquals(7, deckBlocks(level, 7));
    }

    @Test
    void aBridgeThatLosesItsPropBehindAThousandTrackedBlocksIsStillRescanned() {
        // In this dimension the bridge's blocks come after the first 96 tracked blocks in map order.
        ServerLevel level = new ServerLevel("rescan1", 42L);
        ServerPlayer[] player = new ServerPlayer[1];
        TestHost.floor(level, 0, 40, Blocks.STONE);
        // The prop under the middle plank keeps the span supported while the filler blocks are
        // placed.
        BlockPos prop = new BlockPos(6, DECK - 1, 0);
        level.setBlock(prop, Blocks.STONE.defaultBlockState(), 3);
        bridge(level, 11, Blocks.OAK_PLANKS, player);
        // The player places 32 × 32 = 1024 stones at y = 1, far west of the bridge, so over a
        // thousand blocks are tracked.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-40, 1, -16), new BlockPos(-9, 1, 15))) {
            player[0].placeBlock(pos.immutable(), Blocks.STONE.defaultBlockState());
        }
        // The prop is removed with setBlock, and 300 ticks later the whole span has fallen.
        level.setBlock(prop, Blocks.AIR.defaultBlockState(), 3);
        TestHost.tick(level, 300);

        assertEquals(0, deckBlocks(level, 11));
    }

    @Test
    void withStructurePhysicsOffNothingIsTracked() {
        // The option is off only while the bridge is built; it is back on during the ticks, yet
        // nothing falls, so blocks placed while it was off are never tracked.
        AlviLiaConfig.setStructurePhysics(false);
        ServerPlayer[] player = new ServerPlayer[1];
        ServerLevel level;
        try {
            level = bridge(11, player);
        } finally {
            AlviLiaConfig.setStructurePhysics(true);
        }
        TestHost.tick(level, 60);
        assertEquals(11, deckBlocks(level, 11));
    }
}
