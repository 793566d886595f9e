/*
 * Adds simple structural physics for blocks that players place on the server. Each such block is
 * tracked per dimension. Scans from a placed block find contiguous runs of tracked blocks:
 * horizontal runs of one material along X and Z, and vertical columns of any material. Unsupported
 * spans that are too long, and columns that go too high without a brace, are queued as collapse
 * jobs. A job cracks its blocks during a warmup and then drops them a few at a time as falling
 * blocks. The level tick drives the jobs each tick and re-evaluates tracked blocks in slices every
 * 20 ticks, and the two block events keep the shared static state in step with the world.
 */
package com.alvilia.physics;

import com.alvilia.config.AlviLiaConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "alvilia")
public final class StructurePhysicsHandler {
    /**
     * Also used as the number of tracked blocks re-evaluated per rescan and as the step by which
     * each rescan's starting point moves.
     */
    private static final int HORIZONTAL_SCAN_LIMIT = 96;
    private static final int VERTICAL_SCAN_LIMIT = 96;
    /**
     * A column collapses once 21 consecutive blocks stand above the last braced layer.
     */
    private static final int VERTICAL_SEGMENT_LIMIT = 20;
    private static final int COLLAPSE_WARMUP_TICKS = 18;
    private static final int COLLAPSE_INTERVAL_TICKS = 4;
    private static final int COLLAPSE_BATCH_SIZE = 2;

    /**
     * Keys mark the positions that count as tracked structural blocks for scans and rescans; the
     * value is the game time when the block was placed.
     */
    private static final Map<BlockKey, Long> PLAYER_PLACED_BLOCKS = new HashMap<>();
    /**
     * Positions already held by a collapse job; scheduleCollapse skips them, so overlapping scans
     * never queue a block twice, and rescans skip them as origins.
     */
    private static final Set<BlockKey> PENDING_COLLAPSE = new HashSet<>();
    /**
     * Jobs of all dimensions share one list; tickCollapseJobs handles only those matching the
     * level being ticked.
     */
    private static final List<CollapseJob> COLLAPSE_JOBS = new ArrayList<>();

    private StructurePhysicsHandler() {
    }

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!AlviLiaConfig.structurePhysics()) {
            return;
        }
        // Only blocks placed by a player on the server are tracked; blocks from other entities or
        // from the client side are ignored.
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof ServerPlayer)) {
            return;
        }

        BlockPos pos = event.getPos().immutable();
        BlockState state = level.getBlockState(pos);
        if (!isPhysicsCandidate(level, pos, state)) {
            return;
        }

        // Tracking first makes this block a member of lines and columns found from later
        // placements, and adds it to periodic rescans.
        PLAYER_PLACED_BLOCKS.put(new BlockKey(level.dimension(), pos), level.getGameTime());
        evaluatePlacedBlock(level, pos);
    }

    @SubscribeEvent
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        if (!AlviLiaConfig.structurePhysics()) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        BlockKey key = new BlockKey(level.dimension(), event.getPos().immutable());
        // Removing the key stops rescans and lets the position be queued again. The job holding it
        // lets it go and clears its cracks, so a block placed there later is left to its own checks.
        PLAYER_PLACED_BLOCKS.remove(key);
        // Only pending positions need their job and crack overlay cleaned up; a job left empty
        // here is dropped at its next batch tick after warmup.
        if (PENDING_COLLAPSE.remove(key)) {
            COLLAPSE_JOBS.stream().filter(job -> job.dimension.equals(key.dimension)).forEach(job -> job.remaining.remove(key.pos));
            level.destroyBlockProgress(crackId(level, key.pos), key.pos, -1);
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per server level per tick, at the END phase.
        if (event.level.isClientSide() || event.phase != TickEvent.Phase.END) {
            return;
        }

        ServerLevel level = (ServerLevel) event.level;
        // Turning the feature off drops all tracking and every queued job in every dimension, so
        // re-enabling starts from nothing.
        if (!AlviLiaConfig.structurePhysics()) {
            PLAYER_PLACED_BLOCKS.clear();
            PENDING_COLLAPSE.clear();
            COLLAPSE_JOBS.clear();
            return;
        }

        tickCollapseJobs(level);
        if (level.getGameTime() % 20L == 0L) {
            rescanTrackedBlocks(level);
        }
    }

    /**
     * Rescans reach this for blocks that may have changed since placement, so the state is read
     * again and a position no longer holding a candidate is untracked.
     */
    private static void evaluatePlacedBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!isPhysicsCandidate(level, pos, state)) {
            PLAYER_PLACED_BLOCKS.remove(new BlockKey(level.dimension(), pos.immutable()));
            return;
        }

        MaterialKind material = classifyMaterial(state);
        // Only the X and Z axes through the block are checked, each against the material of the
        // block itself.
        evaluateHorizontalAxis(level, pos, Direction.EAST, material);
        evaluateHorizontalAxis(level, pos, Direction.SOUTH, material);
        evaluateVerticalColumn(level, pos);
    }

    /**
     * Splits the line at blocks with a sturdy top face below them; each unsupported run longer
     * than the material's span is queued, and the supported block itself belongs to no run.
     * Example: wood allows 10, so a 13-block plank line supported only at its west end leaves a
     * 12-block run, which collapses.
     */
    private static void evaluateHorizontalAxis(ServerLevel level, BlockPos origin, Direction axis, MaterialKind material) {
        List<BlockPos> line = collectHorizontalLine(level, origin, axis, material);
        // A line no longer than the span cannot hold a run that is too long, so the split is
        // skipped.
        if (line.size() <= material.maxBridgeSpan) {
            return;
        }

        List<BlockPos> segment = new ArrayList<>();
        for (BlockPos pos : line) {
            if (hasDirectSupport(level, pos)) {
                scheduleIfTooLong(level, segment, material.maxBridgeSpan);
                segment.clear();
            } else {
                segment.add(pos);
            }
        }
        // Handles the run after the last supported block.
        scheduleIfTooLong(level, segment, material.maxBridgeSpan);
    }

    /**
     * Walks the column bottom to top; a fully braced layer resets the count, and once 21 blocks
     * have piled up since the last reset those 21 are queued and the walk stops, so at most one
     * segment is queued per call.
     */
    private static void evaluateVerticalColumn(ServerLevel level, BlockPos origin) {
        List<BlockPos> column = collectVerticalColumn(level, origin);
        if (column.size() <= VERTICAL_SEGMENT_LIMIT) {
            return;
        }

        List<BlockPos> segment = new ArrayList<>();
        for (BlockPos pos : column) {
            segment.add(pos);
            if (segment.size() > VERTICAL_SEGMENT_LIMIT) {
                scheduleCollapse(level, segment, CollapseReason.VERTICAL);
                return;
            }
            // The brace check runs after the size check, so a braced block arriving as the 21st
            // still triggers the collapse.
            if (hasThreeByThreeBrace(level, pos)) {
                segment.clear();
            }
        }
    }

    private static void scheduleIfTooLong(ServerLevel level, List<BlockPos> segment, int limit) {
        if (segment.size() > limit) {
            scheduleCollapse(level, segment, CollapseReason.BRIDGE);
        }
    }

    /**
     * Returns the run ordered from the negative end to the positive end, so the split in
     * evaluateHorizontalAxis sees neighbours in order. Each side stops at the first gap or change
     * of material, or after 96 steps, giving at most 193 positions.
     */
    private static List<BlockPos> collectHorizontalLine(ServerLevel level, BlockPos origin, Direction positiveDirection, MaterialKind material) {
        List<BlockPos> before = new ArrayList<>();
        Direction negativeDirection = positiveDirection.getOpposite();
        BlockPos cursor = origin.relative(negativeDirection);
        for (int steps = 0; steps < HORIZONTAL_SCAN_LIMIT && isLineMember(level, cursor, material); steps++, cursor = cursor.relative(negativeDirection)) {
            before.add(cursor.immutable());
        }
        Collections.reverse(before);

        List<BlockPos> result = new ArrayList<>(before);
        result.add(origin.immutable());
        cursor = origin.relative(positiveDirection);
        for (int steps = 0; steps < HORIZONTAL_SCAN_LIMIT && isLineMember(level, cursor, material); steps++, cursor = cursor.relative(positiveDirection)) {
            result.add(cursor.immutable());
        }
        return result;
    }

    /**
     * Ordered bottom to top, up to 96 tracked blocks each way, of any material.
     */
    private static List<BlockPos> collectVerticalColumn(ServerLevel level, BlockPos origin) {
        List<BlockPos> below = new ArrayList<>();
        BlockPos cursor = origin.below();
        for (int steps = 0; steps < VERTICAL_SCAN_LIMIT && isTrackedStructuralBlock(level, cursor); steps++, cursor = cursor.below()) {
            below.add(cursor.immutable());
        }
        Collections.reverse(below);

        List<BlockPos> result = new ArrayList<>(below);
        result.add(origin.immutable());
        cursor = origin.above();
        for (int steps = 0; steps < VERTICAL_SCAN_LIMIT && isTrackedStructuralBlock(level, cursor); steps++, cursor = cursor.above()) {
            result.add(cursor.immutable());
        }
        return result;
    }

    private static boolean isLineMember(ServerLevel level, BlockPos pos, MaterialKind material) {
        if (!isTrackedStructuralBlock(level, pos)) {
            return false;
        }
        return classifyMaterial(level.getBlockState(pos)) == material;
    }

    /**
     * A tracked key whose block has since become air, fluid or another non-candidate without a
     * break event does not count.
     */
    private static boolean isTrackedStructuralBlock(ServerLevel level, BlockPos pos) {
        BlockKey key = new BlockKey(level.dimension(), pos.immutable());
        if (!PLAYER_PLACED_BLOCKS.containsKey(key)) {
            return false;
        }
        return isPhysicsCandidate(level, pos, level.getBlockState(pos));
    }

    /**
     * Filters the positions to candidates that are new and not yet pending, marks each pending
     * with a crack stage 3 overlay and block particles, and queues them as one job. A job is
     * created only if at least one position passes.
     */
    private static void scheduleCollapse(ServerLevel level, List<BlockPos> positions, CollapseReason reason) {
        List<BlockPos> uniquePositions = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        for (BlockPos pos : positions) {
            BlockPos immutable = pos.immutable();
            BlockKey key = new BlockKey(level.dimension(), immutable);
            if (!seen.add(immutable) || PENDING_COLLAPSE.contains(key) || !isPhysicsCandidate(level, immutable, level.getBlockState(immutable))) {
                continue;
            }
            uniquePositions.add(immutable);
            PENDING_COLLAPSE.add(key);
            level.destroyBlockProgress(crackId(level, immutable), immutable, 3);
            BlockState state = level.getBlockState(immutable);
            level.sendParticles(
                new BlockParticleOption(ParticleTypes.BLOCK, state),
                immutable.getX() + 0.5,
                immutable.getY() + 0.65,
                immutable.getZ() + 0.5,
                8,
                0.24,
                0.16,
                0.24,
                0.025
            );
        }
        if (uniquePositions.isEmpty()) {
            return;
        }

        sortForCollapse(uniquePositions, reason);
        COLLAPSE_JOBS.add(new CollapseJob(level.dimension(), uniquePositions, reason));
        // The sound plays at the middle entry of the sorted list, roughly the centre of the span.
        BlockPos soundPos = uniquePositions.get(uniquePositions.size() / 2);
        level.playSound(null, soundPos, SoundEvents.CHAIN_BREAK, SoundSource.BLOCKS, 0.82F, 0.72F);
    }

    /**
     * Columns fall top first; bridges fall in ascending X, then Z, then Y order, so a line along X
     * falls west to east and one along Z north to south.
     */
    private static void sortForCollapse(List<BlockPos> positions, CollapseReason reason) {
        if (reason == CollapseReason.VERTICAL) {
            positions.sort((a, b) -> Integer.compare(b.getY(), a.getY()));
            return;
        }
        positions.sort((a, b) -> {
            if (a.getX() != b.getX()) {
                return Integer.compare(a.getX(), b.getX());
            }
            if (a.getZ() != b.getZ()) {
                return Integer.compare(a.getZ(), b.getZ());
            }
            return Integer.compare(a.getY(), b.getY());
        });
    }

    /**
     * Job age counts only ticks of the job's own dimension. During ages 1 to 18 the cracks deepen
     * at ages 6, 12 and 18, to stages 6, 9 and 9. From age 22 onward, every 4 ticks, up to 2
     * blocks are taken from the front. Example: a 7-block job drops blocks at ages 22, 26, 30 and
     * 34 and is removed at 34.
     */
    private static void tickCollapseJobs(ServerLevel level) {
        Iterator<CollapseJob> iterator = COLLAPSE_JOBS.iterator();
        while (iterator.hasNext()) {
            CollapseJob job = iterator.next();
            if (!job.dimension.equals(level.dimension())) {
                continue;
            }

            job.age++;
            if (job.age <= COLLAPSE_WARMUP_TICKS) {
                if (job.age % 6 == 0) {
                    int crackStage = Math.min(9, 3 + job.age / 2);
                    for (BlockPos pos : job.remaining) {
                        // Positions whose block has been replaced by a non-candidate are not
                        // cracked further.
                        if (isPhysicsCandidate(level, pos, level.getBlockState(pos))) {
                            level.destroyBlockProgress(crackId(level, pos), pos, crackStage);
                        }
                    }
                }
                continue;
            }

            if ((job.age - COLLAPSE_WARMUP_TICKS) % COLLAPSE_INTERVAL_TICKS != 0) {
                continue;
            }

            for (int i = 0; i < COLLAPSE_BATCH_SIZE && !job.remaining.isEmpty(); i++) {
                collapseOneBlock(level, job.remaining.remove(0));
            }
            if (job.remaining.isEmpty()) {
                // Removing through the iterator keeps the loop over COLLAPSE_JOBS valid.
                iterator.remove();
            }
        }
    }

    /**
     * The position is untracked and released even when nothing falls, so a block placed there
     * later starts fresh.
     */
    private static void collapseOneBlock(ServerLevel level, BlockPos pos) {
        BlockKey key = new BlockKey(level.dimension(), pos.immutable());
        PENDING_COLLAPSE.remove(key);
        PLAYER_PLACED_BLOCKS.remove(key);
        level.destroyBlockProgress(crackId(level, pos), pos, -1);

        BlockState state = level.getBlockState(pos);
        if (!isPhysicsCandidate(level, pos, state)) {
            return;
        }

        level.levelEvent(2001, pos, Block.getId(state));
        // The block becomes a falling entity that drops as an item if it cannot land; the small
        // random horizontal push stays within plus or minus 0.0225.
        FallingBlockEntity falling = FallingBlockEntity.fall(level, pos, state);
        falling.dropItem = true;
        falling.setDeltaMovement(
            (level.random.nextDouble() - 0.5) * 0.045,
            -0.04,
            (level.random.nextDouble() - 0.5) * 0.045
        );
        falling.fallDistance = 0.0F;
        falling.hasImpulse = true;
        level.playSound(null, pos, state.getSoundType().getBreakSound(), SoundSource.BLOCKS, 0.55F, 0.82F + level.random.nextFloat() * 0.16F);
    }

    /**
     * Builds the list in HashMap order, so which blocks share a slice depends on the map, not on
     * placement order.
     */
    private static void rescanTrackedBlocks(ServerLevel level) {
        List<BlockPos> positions = new ArrayList<>();
        for (BlockKey key : PLAYER_PLACED_BLOCKS.keySet()) {
            if (key.dimension.equals(level.dimension()) && !PENDING_COLLAPSE.contains(key)) {
                positions.add(key.pos);
            }
        }
        // Each rescan starts 96 places further along the list, so with more tracked blocks every
        // one is re-evaluated in turn, some after several rescans.
        Collections.rotate(positions, (int) -(level.getGameTime() / 20L * HORIZONTAL_SCAN_LIMIT % Math.max(1, positions.size())));
        int checked = 0;
        for (BlockPos pos : positions) {
            // At most 96 blocks are re-evaluated per rescan.
            if (checked++ >= HORIZONTAL_SCAN_LIMIT) {
                break;
            }
            evaluatePlacedBlock(level, pos);
        }
    }

    /**
     * Any block counts as support, tracked or not, as long as its top face is sturdy.
     */
    private static boolean hasDirectSupport(ServerLevel level, BlockPos pos) {
        BlockPos below = pos.below();
        BlockState belowState = level.getBlockState(below);
        return belowState.isFaceSturdy(level, below, Direction.UP);
    }

    /**
     * All nine positions of the layer, the centre included, must hold candidates; they need not be
     * tracked or of one material.
     */
    private static boolean hasThreeByThreeBrace(ServerLevel level, BlockPos center) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos bracePos = center.offset(dx, 0, dz);
                BlockState braceState = level.getBlockState(bracePos);
                if (!isPhysicsCandidate(level, bracePos, braceState)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Excludes air, anything holding fluid (waterlogged blocks too), unbreakable blocks with
     * negative destroy speed, bedrock, and blocks with no collision shape.
     */
    private static boolean isPhysicsCandidate(ServerLevel level, BlockPos pos, BlockState state) {
        return !state.isAir()
            && state.getFluidState().isEmpty()
            && state.getDestroySpeed(level, pos) >= 0.0F
            && !state.is(Blocks.BEDROCK)
            && !state.getCollisionShape(level, pos).isEmpty();
    }

    /**
     * Tests run in order metal, wood, natural, and anything left is stone. Example:
     * "oxidized_copper" is metal, "iron_ore" fails the metal test because of "ore" and ends up
     * stone.
     */
    private static MaterialKind classifyMaterial(BlockState state) {
        if (isMetal(state)) {
            return MaterialKind.METAL;
        }
        if (isWood(state)) {
            return MaterialKind.WOOD;
        }
        if (isNatural(state)) {
            return MaterialKind.NATURAL;
        }
        return MaterialKind.STONE;
    }

    private static boolean isMetal(BlockState state) {
        String path = registryPath(state);
        // Any path containing "ore" is rejected first, before the metal names are tested.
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
            || path.contains("iron")
            || path.contains("gold")
            || path.contains("copper")
            || path.contains("netherite")
            || path.contains("metal")
            || path.contains("anvil");
    }

    private static boolean isWood(BlockState state) {
        String path = registryPath(state);
        // Log and plank tags catch tagged blocks whatever their name; the substrings catch other
        // wood-like blocks.
        return state.is(BlockTags.LOGS)
            || state.is(BlockTags.PLANKS)
            || path.contains("wood")
            || path.contains("log")
            || path.contains("planks")
            || path.contains("stem")
            || path.contains("hyphae")
            || path.contains("bamboo");
    }

    private static boolean isNatural(BlockState state) {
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
            // Stone and brick blocks named after sand, mud or moss are masonry, not soil.
            || !path.contains("stone") && !path.contains("brick") && (path.contains("dirt")
            || path.contains("sand")
            || path.contains("mud")
            || path.contains("soil")
            || path.contains("clay")
            || path.contains("moss"));
    }

    /**
     * Uses only the path part of the registry name, so blocks from any namespace match the same
     * substrings.
     */
    private static String registryPath(BlockState state) {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.getBlock());
        return key == null ? "" : key.getPath();
    }

    /**
     * Mixes the dimension into the id so equal positions in different dimensions get separate
     * overlays; one position always gives the same id, so later calls update or clear the same
     * cracks. The product may overflow and wrap.
     */
    private static int crackId(ServerLevel level, BlockPos pos) {
        return 7919 * level.dimension().location().hashCode() + pos.hashCode();
    }

    /**
     * maxBridgeSpan is the longest run of unsupported consecutive blocks a material may form;
     * NATURAL allows 6, so a seventh unsupported dirt block in a row brings down the run.
     */
    private enum MaterialKind {
        NATURAL(6),
        WOOD(10),
        STONE(14),
        METAL(16);

        private final int maxBridgeSpan;

        MaterialKind(int maxBridgeSpan) {
            this.maxBridgeSpan = maxBridgeSpan;
        }
    }

    private enum CollapseReason {
        BRIDGE,
        VERTICAL
    }

    /**
     * Record equality over dimension and position lets it serve as a map and set key; callers pass
     * immutable positions so a key's hash cannot change after it is stored.
     */
    private record BlockKey(ResourceKey<Level> dimension, BlockPos pos) {
    }

    /**
     * Holds the blocks still to fall, in collapse order, with the front removed first.
     */
    private static final class CollapseJob {
        private final ResourceKey<Level> dimension;
        private final List<BlockPos> remaining;
        private final CollapseReason reason;
        private int age;

        private CollapseJob(ResourceKey<Level> dimension, List<BlockPos> remaining, CollapseReason reason) {
            this.dimension = dimension;
            // Copies the list so the job owns its order and removals.
            this.remaining = new ArrayList<>(remaining);
            this.reason = reason;
        }
    }
}
