/*
 * Drives the client fall-injury effects only through posted events: client ticks let the handlers
 * see ground state, fall distance and health, movement-input events show the limp and held-back
 * jumps, and camera-angle events show the wobble. Each test builds a new local player, makes it
 * the game's player and ticks once before any landing.
 */
package com.alvilia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvilia.TestHost;
import com.alvilia.config.AlviLiaConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ClientFallInjuryEffectsTest {
    private LocalPlayer player;

    @BeforeAll
    static void load() throws Exception {
        TestHost.load(Dist.CLIENT, "client-fall-injury");
    }

    @BeforeEach
    void newPlayer() {
        player = new LocalPlayer(new ClientLevel());
        Minecraft.getInstance().player = player;
        clientTick();
    }

    private static void clientTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** The player falls the given distance and lands with the given health left. */
    private void land(float distance, float health) {
        // One tick in the air with the fall distance set, then one on the ground with the distance
        // cleared and the new health, so the landing shows up as a change from air to ground
        // between two ticks.
        player.setOnGround(false);
        player.fallDistance = distance;
        clientTick();
        player.setOnGround(true);
        player.fallDistance = 0f;
        player.setHealth(health);
        clientTick();
    }

    /**
     * Full forward input, so any forwardImpulse under 1 after the event is the limp; the jumping
     * flag shows whether a jump is let through.
     */
    private Input input(boolean jumping) {
        Input input = new Input();
        input.forwardImpulse = 1f;
        input.jumping = jumping;
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(player, input));
        return input;
    }

    private static ViewportEvent.ComputeCameraAngles camera() {
        // Any roll or pitch read back after posting is what the handlers set.
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(0.5, 0f, 0f, 0f);
        MinecraftForge.EVENT_BUS.post(angles);
        return angles;
    }

    @Test
    void aHurtingSixBlockFallLimpsAndWobblesTheCameraUntilHealed() {
        land(6f, 17f);
        assertTrue(input(false).forwardImpulse < 0.95f);
        assertNotEquals(0f, camera().getRoll());

        // Healing from 17 to 18.4 ends both the limp and the camera roll.
        player.setHealth(18.4f);
        clientTick();
        assertEquals(1f, input(false).forwardImpulse);
        assertEquals(0f, camera().getRoll());
    }

    @Test
    void aHealthUpdateArrivingAfterTheLandingOrALightHurtStillLimps() {
        land(6f, 20f);
        // The landing at full health hurts nothing, yet a drop to 17 a tick later still counts; a
        // 4-block fall costing one point also limps, if less.
        clientTick();
        player.setHealth(17f);
        clientTick();
        assertTrue(input(false).forwardImpulse < 0.95f);

        player.setHealth(20f);
        clientTick();
        land(4f, 19f);
        assertTrue(input(false).forwardImpulse < 1f);
    }

    @Test
    void heavyInjuryHoldsBackJumpsWhileAFallThatDidNotHurtOrTheToggleOffChangeNothing() {
        // After a heavy landing at 10 health, jumps depend on the player's tick count: held back
        // at 1, let through at 4.
        land(12f, 10f);
        player.tickCount = 1;
        assertFalse(input(true).jumping);
        player.tickCount = 4;
        assertTrue(input(true).jumping);

        // With the toggle off one tick is enough to end the earlier limp; the finally block turns
        // it back on for the checks after it.
        AlviLiaConfig.setFallInjuryEffects(false);
        try {
            clientTick();
            assertEquals(1f, input(false).forwardImpulse);
        } finally {
            AlviLiaConfig.setFallInjuryEffects(true);
        }

        // A fall that leaves health full changes neither input nor camera.
        land(6f, 20f);
        assertEquals(1f, input(false).forwardImpulse);
        assertEquals(0f, camera().getPitch());
    }
}
