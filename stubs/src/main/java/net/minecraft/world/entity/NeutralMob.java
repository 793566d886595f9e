// Stand-in for Minecraft: a mob that holds a grudge.
package net.minecraft.world.entity;

import java.util.UUID;

public interface NeutralMob {
    void stopBeingAngry();

    UUID getPersistentAngerTarget();

    void setPersistentAngerTarget(UUID target);

    int getRemainingPersistentAngerTime();

    void setRemainingPersistentAngerTime(int ticks);
}
