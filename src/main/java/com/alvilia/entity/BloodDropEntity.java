/*
 * A falling blood droplet that pulls itself down and slows a little each tick, and on the server
 * turns into a BloodStainEntity when it lands on the ground or hits a wall, then removes itself.
 * Size and darkness are synced entity data, clamped by their setters and kept in saved data. The
 * drop's size scales the stain it leaves, and its darkness is passed to the stain unchanged. The
 * server also discards the drop when blood effects are switched off in AlviLiaConfig or once it
 * has lived more than 900 ticks.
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

public class BloodDropEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_SIZE = SynchedEntityData.defineId(BloodDropEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_DARKNESS = SynchedEntityData.defineId(BloodDropEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Ticks lived, counted on both sides but acted on only by the server, and saved so the
     * 900-tick limit survives a reload.
     */
    private int age;

    public BloodDropEntity(EntityType<? extends BloodDropEntity> entityType, Level level) {
        super(entityType, level);
        setNoGravity(false);
    }

    public BloodDropEntity(Level level, Vec3 position, Vec3 motion, float size, float darkness) {
        this(ModEntities.BLOOD_DROP.get(), level);
        setPos(position.x, position.y, position.z);
        setDropSize(size);
        setDarkness(darkness);
        setDeltaMovement(motion);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // These defaults match the fallbacks in readAdditionalSaveData, so a drop with no saved
        // size or darkness looks the same as a fresh one.
        builder.define(DATA_SIZE, 0.055F);
        builder.define(DATA_DARKNESS, 0.35F);
    }

    @Override
    public void tick() {
        super.tick();
        age++;
        // Only the server discards, and the client follows that removal; a drop that is 901 ticks
        // old is removed before it moves again.
        if (!level().isClientSide && (!AlviLiaConfig.bloodEffects() || age > 900)) {
            discard();
            return;
        }

        Vec3 oldVelocity = getDeltaMovement();
        // Gravity and drag are applied here by hand: a motion of (0.1, 0, 0) becomes (0.1, -0.055,
        // 0) × 0.985 = (0.0985, -0.054175, 0).
        Vec3 velocity = oldVelocity.add(0.0, -0.055, 0.0).scale(0.985);
        move(MoverType.SELF, velocity);
        if (!level().isClientSide) {
            // Ground is checked before walls, so a drop that touches both in the same tick leaves
            // a floor stain.
            if (onGround()) {
                // Lifted by 0.012 so the stain sits just above the surface it lands on.
                settle(Direction.UP, position().add(0.0, 0.012, 0.0));
                return;
            }
            if (horizontalCollision) {
                settle(faceFromVelocity(oldVelocity), position());
                return;
            }
        }
        // Reached on the client every tick and on the server while airborne; the stored motion is
        // the starting point for the next tick.
        setDeltaMovement(velocity);
    }

    private void settle(Direction face, Vec3 position) {
        // The stain is 3.1 to 5.9 times the drop size, kept within 0.12 to 0.45: a 0.055 drop
        // gives about 0.17 to 0.32, and a 0.12 drop at most 0.708, which is capped to 0.45.
        float stainSize = Mth.clamp(getDropSize() * (3.1F + random.nextFloat() * 2.8F), 0.12F, 0.45F);
        // Only wall faces get a drip, from 0.10 to 0.52; floor stains get 0.
        float drip = face.getAxis().isHorizontal() ? 0.10F + random.nextFloat() * 0.42F : 0.0F;
        level().addFreshEntity(new BloodStainEntity(level(), position, face, stainSize, drip, getDarkness()));
        discard();
    }

    // Face of the wall that was hit, opposite to the dominant horizontal motion.
    private static Direction faceFromVelocity(Vec3 velocity) {
        // When the x and z speeds are equal, the z branch decides, and zero horizontal motion
        // yields SOUTH.
        if (Math.abs(velocity.x) > Math.abs(velocity.z)) {
            return velocity.x > 0.0 ? Direction.WEST : Direction.EAST;
        }
        return velocity.z > 0.0 ? Direction.NORTH : Direction.SOUTH;
    }

    public float getDropSize() {
        return entityData.get(DATA_SIZE);
    }

    public void setDropSize(float size) {
        // Kept within 0.025 to 0.12, and the hitbox is recomputed so it follows the new size.
        entityData.set(DATA_SIZE, Mth.clamp(size, 0.025F, 0.12F));
        refreshDimensions();
    }

    public float getDarkness() {
        return entityData.get(DATA_DARKNESS);
    }

    public void setDarkness(float darkness) {
        entityData.set(DATA_DARKNESS, Mth.clamp(darkness, 0.0F, 1.0F));
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // Uses the same range as the setter, so the box is at most 0.12 on each side.
        float size = Mth.clamp(getDropSize(), 0.025F, 0.12F);
        return EntityDimensions.scalable(size, size);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Missing keys fall back to the defaults, and a missing Age reads as 0.
        setDropSize(tag.contains("Size") ? tag.getFloat("Size") : 0.055F);
        setDarkness(tag.contains("Darkness") ? tag.getFloat("Darkness") : 0.35F);
        age = tag.getInt("Age");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Size", getDropSize());
        tag.putFloat("Darkness", getDarkness());
        tag.putInt("Age", age);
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
        // Rejects every damage source, so the drop cannot be hit or hurt.
        return false;
    }
}
