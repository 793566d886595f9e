/*
 * Checks the common config file on a dedicated server load: which feature keys are written, with
 * what defaults and comments, and that a setter writes through to the file and holds across a
 * reload.
 */
package com.alvilia.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alvilia.TestHost;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLLoader;
import org.junit.jupiter.api.Test;

class AlviLiaConfigTest {
    private static final List<String> FEATURES = List.of("anvilPhysics", "physicalDebris", "tntPhysics", "bloodEffects",
            "arrowBlockDamage", "structurePhysics", "fallInjuryEffects", "leafBreakFalls");

    /**
     * Parses the file on disk as TOML and returns its features table, so the tests see what was
     * saved rather than what is held in memory.
     */
    private static Config features(Path gameDir) throws Exception {
        return new TomlParser().parse(Files.readString(TestHost.configFile(gameDir))).get("features");
    }

    @Test
    void theFileIsWrittenWithEveryFeatureOn() throws Exception {
        // A fresh game folder makes the file new: exactly these eight keys, all true, with each
        // feature's comment written in.
        Path gameDir = TestHost.load(Dist.DEDICATED_SERVER, "config-defaults");

        Map<String, Object> values = features(gameDir).valueMap();
        assertEquals(Set.copyOf(FEATURES), values.keySet());
        assertTrue(values.values().stream().allMatch(Boolean.TRUE::equals));
        assertTrue(Files.readString(TestHost.configFile(gameDir)).contains("# Jumping on or falling onto leaves breaks them."));
    }

    @Test
    void aSetterSavesAtOnceAndTheValueIsReadBackOnTheNextLoad() throws Exception {
        Path gameDir = TestHost.load(Dist.DEDICATED_SERVER, "config-set");

        // The file is read straight after the setter with no save step, then the loader runs again
        // on the same folder, which is not cleared this time, so the reloaded false comes from the
        // file.
        AlviLiaConfig.setTntPhysics(false);
        assertEquals(false, features(gameDir).get("tntPhysics"));

        FMLLoader.load(Path.of("target", "classes"), Dist.DEDICATED_SERVER, gameDir);
        assertFalse(AlviLiaConfig.tntPhysics());
        assertTrue(AlviLiaConfig.anvilPhysics());
    }
}
