// Stand-in for Forge: the loading mod's configs and extension points.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final Map<String, ModLoadingContext> CONTEXTS = new HashMap<>();
    private static ModLoadingContext active;
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Supplier<?>> extensions = new HashMap<>();

    private ModLoadingContext(String modId) {
        this.modId = modId;
    }

    /**
     * One static context serves every thread and stays null until begin runs, whereas Forge keeps
     * the loading context per thread.
     */
    public static ModLoadingContext get() {
        return active;
    }

    /** Makes a fresh context for the mod being loaded the active one. */
    public static ModLoadingContext begin(String modId) {
        active = new ModLoadingContext(modId);
        CONTEXTS.put(modId, active);
        return active;
    }

    public static ModLoadingContext forMod(String modId) {
        return CONTEXTS.getOrDefault(modId, new ModLoadingContext(modId));
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId));
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensions.put(point, extension);
    }

    public <T> Optional<T> getExtension(Class<T> point) {
        return Optional.ofNullable(extensions.get(point)).map(supplier -> point.cast(supplier.get()));
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }
}
