// Stand-in for Forge: the part of FML that loads one mod (a jar or a classes folder) for a side, and a
// launcher that loads the built mod and prints what it registered.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public final class FMLLoader {
    private static Dist dist;

    private FMLLoader() {
    }

    /**
     * Null until load runs, while FML knows the side from launch.
     */
    public static Dist getDist() {
        return dist;
    }

    /**
     * Reads META-INF/mods.toml for the modId, constructs the @Mod class with that id, registers its
     * @Mod.EventBusSubscriber classes for this side, fills the registries, loads the configs from
     * gameDir/config, and on the client registers the entity renderers. Returns the modId.
     */
    public static String load(Path mod, Dist side, Path gameDir) throws Exception {
        dist = side;
        String modId;
        List<String> classNames = new ArrayList<>();
        try (FileSystemHolder files = new FileSystemHolder(mod)) {
            Config modsToml = new TomlParser().parse(Files.readString(files.root.resolve("META-INF/mods.toml")));
            // Only the first mods entry is read, where FML loads every mod that a mods.toml lists.
            modId = modsToml.<List<Config>>get("mods").get(0).get("modId");
            try (Stream<Path> paths = Files.walk(files.root)) {
                paths.map(path -> files.root.relativize(path).toString().replace('\\', '/'))
                        .filter(name -> name.endsWith(".class") && !name.contains("-"))
                        .forEach(name -> classNames.add(name.substring(0, name.length() - 6).replace('/', '.')));
            }
        }
        URLClassLoader loader = new URLClassLoader(new java.net.URL[] {mod.toUri().toURL()}, FMLLoader.class.getClassLoader());
        Class<?> modClass = null;
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : classNames) {
            Class<?> type = Class.forName(name, false, loader);
            Mod modAnnotation = type.getAnnotation(Mod.class);
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (modAnnotation != null && modAnnotation.value().equals(modId)) {
                modClass = type;
            } else if (subscriber != null && subscriber.modid().equals(modId) && Arrays.asList(subscriber.value()).contains(side)) {
                subscribers.add(type);
            }
        }
        if (modClass == null) {
            throw new IllegalStateException("No @Mod class for " + modId + " in " + mod);
        }
        EventBus modBus = new EventBus();
        new FMLJavaModLoadingContext(modBus);
        ModLoadingContext context = ModLoadingContext.begin(modId);
        modClass.getDeclaredConstructor().newInstance();
        for (Class<?> subscriber : subscribers) {
            boolean onModBus = subscriber.getAnnotation(Mod.EventBusSubscriber.class).bus() == Mod.EventBusSubscriber.Bus.MOD;
            (onModBus ? modBus : MinecraftForge.EVENT_BUS).register(subscriber);
        }
        // Posted once with no registry key, where Forge posts a RegisterEvent for each registry.
        modBus.post(new RegisterEvent());
        for (ModConfig config : context.getConfigs()) {
            config.spec().load(configFile(gameDir, config));
        }
        if (side == Dist.CLIENT) {
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
        }
        return modId;
    }

    public static Path configFile(Path gameDir, ModConfig config) {
        return gameDir.resolve("config").resolve(config.getFileName());
    }

    /** Usage: FMLLoader [client|server] [gameDir] [modJar]; the jar defaults to -Dfml.modJar. */
    public static void main(String[] args) throws Exception {
        Dist side = args.length > 0 && args[0].equals("server") ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        Path gameDir = Path.of(args.length > 1 ? args[1] : "target/run");
        Path jar = Path.of(args.length > 2 ? args[2] : System.getProperty("fml.modJar", "target/alvilia-1.0.0.jar"));
        String modId = load(jar, side, gameDir);
        System.out.println("Loaded " + modId + " from " + jar + " on " + side);
        for (ResourceLocation id : ForgeRegistries.ENTITY_TYPES.getKeys()) {
            System.out.println("Entity type: " + id);
        }
        for (ModConfig config : ModLoadingContext.forMod(modId).getConfigs()) {
            Path file = configFile(gameDir, config);
            System.out.println("Config file: " + file);
            Files.readAllLines(file).stream().filter(line -> line.contains("=")).forEach(line -> System.out.println("  " + line.trim()));
        }
        if (side == Dist.CLIENT) {
            System.out.println("Config screen offered: " + ConfigScreenHandler.getScreenFactoryFor(modId).isPresent());
            for (Map.Entry<?, ?> renderer : EntityRenderers.PROVIDERS.entrySet()) {
                System.out.println("Renderer for " + renderer.getKey());
            }
        }
    }

    /** The root of a mod jar (opened as a zip file system) or of a classes folder. */
    private static final class FileSystemHolder implements AutoCloseable {
        private final java.nio.file.FileSystem zip;
        private final Path root;

        private FileSystemHolder(Path mod) throws IOException {
            zip = Files.isDirectory(mod) ? null : java.nio.file.FileSystems.newFileSystem(mod);
            root = zip == null ? mod : zip.getPath("/");
        }

        @Override
        public void close() {
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
