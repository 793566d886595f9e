// Stand-in for Minecraft: a kind of damage with its causing entity, direct entity and position.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record DamageSource(String type, Entity causingEntity, Entity directEntity) {
    public Entity getEntity() {
        return causingEntity;
    }

    public Entity getDirectEntity() {
        return directEntity;
    }

    public Vec3 getSourcePosition() {
        return directEntity == null ? null : directEntity.position();
    }
}
