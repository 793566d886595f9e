// Stand-in for Forge: a living entity landed after falling.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

/**
 * Listeners cannot change the distance here, unlike in Forge.
 */
public class LivingFallEvent extends Event {
    private final LivingEntity entity;
    private final float distance;

    public LivingFallEvent(LivingEntity entity, float distance) {
        this.entity = entity;
        this.distance = distance;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public float getDistance() {
        return distance;
    }
}
