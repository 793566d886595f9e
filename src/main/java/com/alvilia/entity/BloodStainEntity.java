/*
 * A stain that stays fixed in place on one face, holding a size, a drip length and a darkness as
 * synced, saved entity data. BloodDropEntity creates these when it settles. Unlike the drop, a
 * stain has no age limit, so it lasts until blood effects are turned off in AlviLiaConfig, at
 * which point the server discards it. The face is stored as an integer through Direction's 3D data
 * value and decoded back in getFace.
 */
package com.alvilia.entity;

import com.alvilia.config.AlviLiaConfig;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BloodStainEntity extends Entity {
    /**
     * Integer form of the Direction, since the face is synced and saved as its 3D data value.
     */
    private static final EntityDataAccessor<Integer> DATA_FACE = SynchedEntityData.defineId(BloodStainEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_SIZE = SynchedEntityData.defineId(BloodStainEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_DRIP = SynchedEntityData.defineId(BloodStainEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_DARKNESS = SynchedEntityData.defineId(BloodStainEntity.class, EntityDataSerializers.FLOAT);

    public BloodStainEntity(EntityType<? extends BloodStainEntity> entityType, Level level) {
        super(entityType, level);
        // tick() applies the same setting again every tick.
        setNoGravity(true);
    }

    public BloodStainEntity(Level level, Vec3 position, Direction face, float size, float drip, float darkness) {
        this(ModEntities.BLOOD_STAIN.get(), level);
        setPos(position.x, position.y, position.z);
        setFace(face);
        setStainSize(size);
        setDrip(drip);
        setDarkness(darkness);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // A new stain faces UP until setFace runs.
        builder.define(DATA_FACE, Direction.UP.get3DDataValue());
        builder.define(DATA_SIZE, 0.36F);
        builder.define(DATA_DRIP, 0.0F);
        builder.define(DATA_DARKNESS, 0.35F);
    }

    @Override
    public void tick() {
        super.tick();
        // No lifetime check: the config toggle is the only condition under which the server
        // removes a stain.
        if (!level().isClientSide && !AlviLiaConfig.bloodEffects()) {
            discard();
            return;
        }
        // No gravity and zero motion are forced every tick, so any motion set elsewhere is cleared
        // before it can move the stain.
        setNoGravity(true);
        setDeltaMovement(Vec3.ZERO);
        move(MoverType.SELF, Vec3.ZERO);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // The hitbox uses a narrower range than the setter: a size of 0.10 gives a 0.12-wide box,
        // and 1.4 gives 1.25; the height is always a thin 0.02.
        float size = Mth.clamp(getStainSize(), 0.12F, 1.25F);
        return EntityDimensions.scalable(size, 0.02F);
    }

    public Direction getFace() {
        return Direction.from3DDataValue(entityData.get(DATA_FACE));
    }

    public void setFace(Direction face) {
        entityData.set(DATA_FACE, face.get3DDataValue());
    }

    public float getStainSize() {
        return entityData.get(DATA_SIZE);
    }

    public void setStainSize(float size) {
        // Allows 0.10 to 1.4, which is wider than the 0.12 to 0.45 that BloodDropEntity produces,
        // so larger values can only come from other callers or from saved data.
        entityData.set(DATA_SIZE, Mth.clamp(size, 0.10F, 1.4F));
        refreshDimensions();
    }

    public float getDrip() {
        return entityData.get(DATA_DRIP);
    }

    public void setDrip(float drip) {
        // Kept within 0 to 1.8.
        entityData.set(DATA_DRIP, Mth.clamp(drip, 0.0F, 1.8F));
    }

    public float getDarkness() {
        return entityData.get(DATA_DARKNESS);
    }

    public void setDarkness(float darkness) {
        entityData.set(DATA_DARKNESS, Mth.clamp(darkness, 0.0F, 1.0F));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A missing Face key reads as 0 and decodes to the direction whose data value is 0, not to
        // the UP default that defineSynchedData uses.
        setFace(Direction.from3DDataValue(tag.getInt("Face")));
        // Missing keys for size, drip and darkness fall back to the same defaults that
        // defineSynchedData uses.
        setStainSize(tag.contains("Size") ? tag.getFloat("Size") : 0.36F);
        setDrip(tag.contains("Drip") ? tag.getFloat("Drip") : 0.0F);
        setDarkness(tag.contains("Darkness") ? tag.getFloat("Darkness") : 0.35F);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Face", getFace().get3DDataValue());
        tag.putFloat("Size", getStainSize());
        tag.putFloat("Drip", getDrip());
        tag.putFloat("Darkness", getDarkness());
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Rejects every damage source, so a stain is removed only by the config check in tick.
        return false;
    }
}
