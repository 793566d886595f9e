package com.alvilia.physics;

import com.alvilia.config.AlviLiaConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Leg injuries after hard falls.
 *
 * <p>Landing after a fall of three blocks or more applies a timed "leg injury"
 * whose length and strength grow with the fall distance. While injured and on
 * the ground, the player's horizontal movement is dampened and swayed into a
 * limp. The injury ends when it expires, when the player heals to nearly full
 * health, dies, or switches to creative or spectator mode. Requires
 * {@code fallInjuryEffects} to be enabled.
 */
@Mod.EventBusSubscriber(modid = "alvilia")
public final class FallInjuryHandler {
    private static final String LEG_INJURY_KEY = "alvilia_leg_injury_until";
    private static final String LEG_INJURY_STRENGTH_KEY = "alvilia_leg_injury_strength";
    private static final String LEG_INJURY_HURT_KEY = "alvilia_leg_injury_hurt";
    private static final Map<UUID, Long> INJURED_PLAYERS = new HashMap<>();

    private FallInjuryHandler() {
    }

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        if (!AlviLiaConfig.fallInjuryEffects() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.isCreative() || player.isSpectator() || event.getDistance() < 3.0F) {
            return;
        }
        // Ticks are 38 per block beyond two, clamped to 80..840; a 5-block fall gives round(3 *
        // 38) = 114 ticks, a 3-block fall rises to 80, and falls of about 24.1 blocks or more cap
        // at 840.
        int duration = Mth.clamp(Math.round((event.getDistance() - 2.0F) * 38.0F), 80, 840);
        long until = player.serverLevel().getGameTime() + duration;
        // Strength is one eighth per block beyond two, clamped to 0.22..1; a 5-block fall gives
        // 0.375, and 10 blocks or more give full strength.
        float strength = Mth.clamp((event.getDistance() - 2.0F) / 8.0F, 0.22F, 1.0F);
        player.getPersistentData().putLong(LEG_INJURY_KEY, until);
        player.getPersistentData().putFloat(LEG_INJURY_STRENGTH_KEY, strength);
        // A later fall replaces the current injury, even if the new one is shorter or weaker.
        INJURED_PLAYERS.put(player.getUUID(), until);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (!(event.player instanceof ServerPlayer player) || event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!AlviLiaConfig.fallInjuryEffects()) {
            clearPlayer(player);
            return;
        }

        long until = player.getPersistentData().getLong(LEG_INJURY_KEY);
        // A missing key reads as 0, so uninjured players stop here.
        if (until <= 0L) {
            return;
        }

        long now = player.serverLevel().getGameTime();
        // Healing back to 92% of max health ends the injury, e.g. 18.4 of 20. An injury that never
        // left the player below that, as after a light fall, runs until it expires.
        boolean hurt = player.getHealth() < player.getMaxHealth() * 0.92F;
        boolean healed = !hurt && player.getPersistentData().getBoolean(LEG_INJURY_HURT_KEY);
        if (!player.isAlive() || healed || now > until || player.isCreative() || player.isSpectator()) {
            clearPlayer(player);
            return;
        }
        if (hurt) {
            player.getPersistentData().putBoolean(LEG_INJURY_HURT_KEY, true);
        }

        applyLimpMovement(player, now);
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // This map is only emptied while the feature is disabled; entries are removed one by one
        // elsewhere.
        if (event.level.isClientSide() || event.phase != TickEvent.Phase.END || AlviLiaConfig.fallInjuryEffects()) {
            return;
        }
        Iterator<Map.Entry<UUID, Long>> iterator = INJURED_PLAYERS.entrySet().iterator();
        while (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
    }

    private static void clearPlayer(ServerPlayer player) {
        player.getPersistentData().remove(LEG_INJURY_KEY);
        player.getPersistentData().remove(LEG_INJURY_STRENGTH_KEY);
        player.getPersistentData().remove(LEG_INJURY_HURT_KEY);
        INJURED_PLAYERS.remove(player.getUUID());
    }

    private static void applyLimpMovement(ServerPlayer player, long gameTime) {
        if (!player.onGround() || player.isPassenger()) {
            return;
        }

        Vec3 movement = player.getDeltaMovement();
        // Horizontal speeds below about 0.0158 blocks per tick (the square root of 0.00025) count
        // as standing still.
        if (movement.horizontalDistanceSqr() < 0.00025D) {
            return;
        }

        // The clamp also covers a missing strength key, which reads as 0 and becomes 0.22.
        float injuryStrength = Mth.clamp(player.getPersistentData().getFloat(LEG_INJURY_STRENGTH_KEY), 0.22F, 1.0F);
        // An 18-tick gait cycle: the first 6 ticks are the weak, heavily slowed step.
        long step = gameTime % 18L;
        boolean badStep = step < 6L;
        // At full strength the weak step keeps 42% of the speed and the other step keeps 82%.
        double damp = badStep ? 1.0D - 0.58D * injuryStrength : 1.0D - 0.18D * injuryStrength;
        double sway = badStep ? 0.016D * injuryStrength : -0.006D * injuryStrength;
        // This is the horizontal movement turned 90 degrees; the sway pushes to one side on the
        // weak step and slightly back on the others.
        Vec3 sideways = new Vec3(-movement.z, 0.0D, movement.x);
        // Skips normalizing a near-zero vector.
        if (sideways.lengthSqr() > 1.0E-6D) {
            sideways = sideways.normalize().scale(sway);
        }

        player.setDeltaMovement(
            movement.x * damp + sideways.x,
            movement.y,
            movement.z * damp + sideways.z
        );
        // Flags the changed motion so it is sent to the client.
        player.hasImpulse = true;
    }
}
