// Stand-in for Minecraft: the local player's movement input.
package net.minecraft.client.player;

public class Input {
    public float forwardImpulse;
    public float leftImpulse;
    public boolean jumping;
}
