/*
 * Simulates a leg injury on the client after a painful fall. A tick handler watches the local
 * player's falls and landings; when the player lands from 3 or more blocks while below full
 * health, it sets shared static counters for limp length, impact shake and strength. The
 * movement-input handler reads those counters to slow and sway walking and to block most jumps,
 * and the camera handler adds roll, pitch and yaw wobble. Having no player or turning the feature
 * off zeroes the counters, and healing clears them early.
 */
package com.alvilia.client;

import com.alvilia.AlviLia;
import com.alvilia.config.AlviLiaConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = AlviLia.MOD_ID, value = Dist.CLIENT)
public final class ClientFallInjuryEffects {

    /**
     * Largest fallDistance seen while airborne; it is kept for up to 20 ground ticks after
     * landing.
     */
    private static float trackedFallDistance;
    private static int limpTicks;
    private static int impactShakeTicks;
    private static float injuryStrength;
    /**
     * Health when the injury was set; health must rise above this value before healing can clear
     * the effects.
     */
    private static float injuryHealth;
    private static int groundTicks;

    private ClientFallInjuryEffects() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || !AlviLiaConfig.fallInjuryEffects()) {
            trackedFallDistance = 0f;
            limpTicks = 0;
            impactShakeTicks = 0;
            injuryStrength = 0f;
            return;
        }

        if (!player.onGround()) {
            trackedFallDistance = Math.max(trackedFallDistance, player.fallDistance);
            groundTicks = 0;
        } else {
            if (trackedFallDistance >= 3.0f && player.getHealth() < player.getMaxHealth() * 0.995f) {
                // Example: a 6-block fall gives severity (6-2)/8 = 0.5, limpTicks 252 and
                // impactShakeTicks round(18.6) = 19. A 3-block fall is raised to the 0.22 floor,
                // with a 126-tick limp and the 10-tick minimum shake.
                float severity = Mth.clamp((trackedFallDistance - 2.0f) / 8.0f, 0.22f, 1.0f);
                injuryStrength = severity;
                limpTicks = Mth.clamp(Math.round(trackedFallDistance * 42f), 90, 960);
                impactShakeTicks = Mth.clamp(Math.round(trackedFallDistance * 3.1f), 10, 46);
                injuryHealth = player.getHealth();
                trackedFallDistance = 0f;
            }
            // The server's health update can come some ticks after the landing, so the fall is
            // kept for 20 ticks on the ground.
            if (++groundTicks > 20) {
                trackedFallDistance = 0f;
            }
        }

        // Healing above the health left by the fall and to 92% clears every effect at once. The
        // shake counts down only while the limp is still running.
        if (player.getHealth() >= player.getMaxHealth() * 0.92f && player.getHealth() > injuryHealth) {
            limpTicks = 0;
            impactShakeTicks = 0;
            injuryStrength = 0f;
        } else if (limpTicks > 0) {
            limpTicks--;
            if (impactShakeTicks > 0) {
                impactShakeTicks--;
            }
        }
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (limpTicks <= 0 || !AlviLiaConfig.fallInjuryEffects()) return;
        if (!(event.getEntity() instanceof LocalPlayer player)) return;

        Input input = event.getInput();
        float strength = activeStrength();
        float time = player.tickCount;
        // pulse swings between 0 and 1 with the player's ticks, so at full strength forward speed
        // is scaled between 0.42 and 0.82, like an uneven step; at strength 0 both penalties are 1
        // and the input is unchanged.
        float pulse = (Mth.sin(time * 0.72f) + 1.0f) * 0.5f;
        float stepPenalty = Mth.lerp(pulse, 0.42f, 0.82f);
        float forwardPenalty = Mth.lerp(strength, 1.0f, stepPenalty);
        float lateralPenalty = Mth.lerp(strength, 1.0f, 0.54f);

        input.forwardImpulse *= forwardPenalty;
        input.leftImpulse *= lateralPenalty;
        // Sideways drift is added only while walking forward with little strafing, so deliberate
        // strafing is left as the player gave it.
        if (Math.abs(input.forwardImpulse) > 0.04f && Math.abs(input.leftImpulse) < 0.12f) {
            input.leftImpulse += Mth.sin(time * 0.36f) * 0.11f * strength;
        }

        // Under a heavy injury, a jump from the ground only goes through on every fourth tick.
        if (input.jumping && strength > 0.68f && player.onGround()) {
            if (player.tickCount % 4 != 0) {
                input.jumping = false;
            }
        }
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if ((limpTicks <= 0 && impactShakeTicks <= 0) || !AlviLiaConfig.fallInjuryEffects()) return;

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null) return;

        float strength = activeStrength();
        float ticks = player.tickCount + (float) event.getPartialTick();
        // A player standing still keeps 35% of the walking sway.
        float gaitAmount = player.getDeltaMovement().horizontalDistanceSqr() > 0.002D ? 1.0f : 0.35f;

        float leanRoll = Mth.sin(ticks * 0.92f) * 6.4f * strength * gaitAmount;
        float wobblePitch = (Mth.sin(ticks * 1.86f) * 1.55f + Mth.sin(ticks * 0.43f) * 0.75f)
                * strength * gaitAmount;
        float wobbleYaw = Mth.sin(ticks * 0.58f) * 1.65f * strength * gaitAmount;

        // The impact shake uses injuryStrength directly rather than activeStrength, and it fades
        // as impactShakeTicks drops below 34.
        float impactAmount = impactShakeTicks > 0
                ? Mth.clamp(impactShakeTicks / 34.0f, 0f, 1f) * injuryStrength
                : 0f;
        float impactRoll = (Mth.sin(ticks * 4.9f) * 7.0f + Mth.sin(ticks * 2.5f) * 3.0f)
                * impactAmount;
        float impactPitch = (Mth.sin(ticks * 5.4f) * 3.0f - 1.65f) * impactAmount;
        float impactYaw = Mth.sin(ticks * 4.1f) * 2.35f * impactAmount;

        float rollAdjust = leanRoll + impactRoll;
        float pitchAdjust = wobblePitch + impactPitch;
        float yawAdjust = wobbleYaw + impactYaw;

        event.setYaw(event.getYaw() + yawAdjust);
        event.setRoll(event.getRoll() + rollAdjust);
        event.setPitch(event.getPitch() + pitchAdjust);
    }

    private static float activeStrength() {
        // Strength fades as the limp runs out: limpTicks/220 is capped at 1 and floored at 0.18.
        // Example: injuryStrength 0.5 with 110 ticks left gives 0.5*0.5 = 0.25.
        float activeDuration = Mth.clamp(limpTicks / 220.0f, 0.18f, 1.0f);
        return Mth.clamp(injuryStrength * activeDuration, 0f, 1f);
    }
}
