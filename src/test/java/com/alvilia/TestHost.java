package com.alvilia;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLLoader;

/**
 * Loads the mod from its compiled classes through the stand-in host, as Forge would load its jar, into
 * a fresh game folder under target/game, and builds worlds for the tests.
 */
public final class TestHost {
    private static int levels;

    private TestHost() {
    }

    public static Path load(Dist side, String game) throws Exception {
        Path gameDir = Path.of("target", "game", game);
        if (Files.exists(gameDir)) {
            try (Stream<Path> paths = Files.walk(gameDir)) {
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        FMLLoader.load(Path.of("target", "classes"), side, gameDir);
        return gameDir;
    }

    public static Path configFile(Path gameDir) {
        return gameDir.resolve("config").resolve("alvilia-common.toml");
    }

    /** A new level in a dimension of its own, so the handlers' per-dimension state starts empty. */
    public static ServerLevel level() {
        return new ServerLevel("test_" + levels++, 42L);
    }

    /** Fills the square of the given half-width at height y. */
    public static void floor(ServerLevel level, int y, int halfWidth, Block block) {
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-halfWidth, y, -halfWidth), new BlockPos(halfWidth, y, halfWidth))) {
            level.setBlock(pos, block.defaultBlockState(), 3);
        }
    }

    public static void tick(ServerLevel level, int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick();
        }
    }
}
