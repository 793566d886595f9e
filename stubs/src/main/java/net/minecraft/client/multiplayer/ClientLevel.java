// Stand-in for Minecraft: the client's copy of a level.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true, new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "overworld")), 0L);
    }
}
