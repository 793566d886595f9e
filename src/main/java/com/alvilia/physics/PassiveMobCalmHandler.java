/*
 * When a player hurts a non-monster mob on the server, the mob's player target, last-attacker
 * records, navigation and neutral anger are cleared at once. A job keyed by the mob's UUID records
 * its dimension and an expiry 40 ticks ahead in the shared CALM_JOBS map. Each server level tick
 * then repeats the clearing for jobs in that level's dimension until they expire. A job is dropped
 * early if the mob can't be found or is no longer a living non-monster mob.
 */
package com.alvilia.physics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps non-monster mobs from retaliating against players: after a player hurts
 * one, its target and anger are cleared for the next 40 ticks.
 */
@Mod.EventBusSubscriber(modid = "alvilia")
public final class PassiveMobCalmHandler {
    private static final Map<UUID, CalmJob> CALM_JOBS = new HashMap<>();

    private PassiveMobCalmHandler() {
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || !(mob.level() instanceof ServerLevel level)) {
            return;
        }
        if (mob instanceof Monster) {
            return;
        }

        // The damage source's causing entity is checked first, then its direct entity.
        Player attacker = findPlayerAttacker(event.getSource());
        if (attacker == null) {
            return;
        }

        calmMob(mob);
        // A later hit replaces the job and restarts the window: hurt at game time 1000 it expires
        // at 1040, hurt again at 1020 it expires at 1060.
        CALM_JOBS.put(mob.getUUID(), new CalmJob(level.dimension(), level.getGameTime() + 40L));
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.level.isClientSide() || event.phase != TickEvent.Phase.END) {
            return;
        }

        ServerLevel level = (ServerLevel) event.level;
        Iterator<Map.Entry<UUID, CalmJob>> iterator = CALM_JOBS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, CalmJob> entry = iterator.next();
            CalmJob job = entry.getValue();
            // Each dimension's level ticks separately, so a job is handled only by its own level.
            if (!job.dimension.equals(level.dimension())) {
                continue;
            }

            // A UUID with no matching entity in this level gives null and removes the job.
            Entity entity = level.getEntity(entry.getKey());
            if (!(entity instanceof Mob mob) || !mob.isAlive() || mob instanceof Monster) {
                iterator.remove();
                continue;
            }

            calmMob(mob);
            // The mob is still calmed on the tick that reaches the expiry, then the job is
            // removed.
            if (level.getGameTime() >= job.expiresAt) {
                iterator.remove();
            }
        }
    }

    private static Player findPlayerAttacker(DamageSource source) {
        Entity attacker = source.getEntity();
        if (attacker instanceof Player player) {
            return player;
        }

        Entity direct = source.getDirectEntity();
        return direct instanceof Player player ? player : null;
    }

    private static void calmMob(Mob mob) {
        // Only player targets are cleared, so other targets stay.
        if (mob.getTarget() instanceof Player) {
            mob.setTarget(null);
        }
        mob.setLastHurtByMob(null);
        mob.setLastHurtByPlayer(null);
        mob.getNavigation().stop();

        if (mob instanceof NeutralMob neutralMob) {
            neutralMob.stopBeingAngry();
            neutralMob.setPersistentAngerTarget(null);
            neutralMob.setRemainingPersistentAngerTime(0);
        }
    }

    private record CalmJob(ResourceKey<Level> dimension, long expiresAt) {
    }
}
