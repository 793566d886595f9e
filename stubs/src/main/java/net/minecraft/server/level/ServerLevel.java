// Stand-in for Minecraft: the server's level. tick() does what the server does each tick; what clients
// would be sent (particles, sounds, level events, crack stages) is kept so a caller can read it back.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class ServerLevel extends Level {
    public final List<SentParticles> particles = new ArrayList<>();
    public final List<SoundEvent> sounds = new ArrayList<>();
    public final List<LevelEvent> levelEvents = new ArrayList<>();
    public final Map<BlockPos, Map<Integer, Integer>> cracks = new HashMap<>();

    public ServerLevel(String dimension, long seed) {
        super(false, new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", dimension)), seed);
    }

    /**
     * Besides posting the tick events, only ticks live entities; Minecraft's server tick also runs
     * weather, block and fluid ticks and chunk work.
     */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, this));
        gameTime++;
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity.isAlive()) {
                entity.tickCount++;
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, this));
    }

    public Entity getEntity(UUID id) {
        return entities.stream().filter(entity -> entity.getUUID().equals(id) && !entity.isRemoved()).findFirst().orElse(null);
    }

    /**
     * Returns count and ignores spread and speed; Minecraft sends to each nearby player and
     * returns how many received it.
     */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        particles.add(new SentParticles(type, x, y, z, count));
        return count;
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound);
    }

    public void levelEvent(int type, BlockPos pos, int data) {
        levelEvents.add(new LevelEvent(type, pos, data));
    }

    /** Keeps the crack stage per breaker id at a position; a stage outside 0..9 clears it. */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int stage) {
        Map<Integer, Integer> stages = cracks.computeIfAbsent(pos, key -> new HashMap<>());
        if (stage < 0 || stage > 9) {
            stages.remove(breakerId);
        } else {
            stages.put(breakerId, stage);
        }
        if (stages.isEmpty()) {
            cracks.remove(pos);
        }
    }

    /** The highest crack stage shown at a position, or -1. */
    public int crackStage(BlockPos pos) {
        return cracks.getOrDefault(pos, Map.of()).values().stream().max(Integer::compare).orElse(-1);
    }

    public record SentParticles(ParticleOptions type, double x, double y, double z, int count) {
    }

    public record LevelEvent(int type, BlockPos pos, int data) {
    }
}
