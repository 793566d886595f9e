/*
 * Simulates a loose block fragment that falls, skids, bounces off walls and comes to rest, then is
 * removed on the server. The block state, per-axis size, spin rates and a settled flag are kept in
 * synced entity data, so the client sees the same values the server sets. Each tick, living
 * entities first push it, then a settled piece stays put while something is under it; otherwise
 * gravity, movement, ground friction, wall rebound or air drag are applied, and a slow grounded
 * piece snaps down and settles. Save and load round-trip the same fields and clamp them again on
 * read.
 */
package com.alvilia.entity;

import com.alvilia.config.AlviLiaConfig;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DebrisEntity extends Entity {
  /**
   * The block state is synced as its numeric id from Block.getId, and getBlockState turns it back
   * into a state.
   */
  private static final EntityDataAccessor<Integer> DATA_BLOCK_STATE =
      SynchedEntityData.defineId(DebrisEntity.class, EntityDataSerializers.INT);

  /**
   * Each size is clamped to 0.035..0.72 by setDebrisSize, and getDimensions derives the collision
   * box from all three sizes.
   */
  private static final EntityDataAccessor<Float> DATA_SIZE_X =
      SynchedEntityData.defineId(DebrisEntity.class, EntityDataSerializers.FLOAT);

  private static final EntityDataAccessor<Float> DATA_SIZE_Y =
      SynchedEntityData.defineId(DebrisEntity.class, EntityDataSerializers.FLOAT);

  private static final EntityDataAccessor<Float> DATA_SIZE_Z =
      SynchedEntityData.defineId(DebrisEntity.class, EntityDataSerializers.FLOAT);

  /**
   * Spin rates are only clamped, synced and saved in this class, and tick does not read them.
   */
  private static final EntityDataAccessor<Float> DATA_SPIN_X =
      SynchedEntityData.defineId(DebrisEntity.class, EntityDataSerializers.FLOAT);

  private static final EntityDataAccessor<Float> DATA_SPIN_Y =
      SynchedEntityData.defineId(DebrisEntity.class, EntityDataSerializers.FLOAT);

  private static final EntityDataAccessor<Float> DATA_SPIN_Z =
      SynchedEntityData.defineId(DebrisEntity.class, EntityDataSerializers.FLOAT);

  /**
   * setSettled mirrors this flag into no-gravity, so a settled piece is not pulled down.
   */
  private static final EntityDataAccessor<Boolean> DATA_SETTLED =
      SynchedEntityData.defineId(DebrisEntity.class, EntityDataSerializers.BOOLEAN);

  /**
   * Counts ticks since creation or load and is saved, so a reloaded piece keeps its remaining
   * lifetime.
   */
  private int age;
  /**
   * Lifetime in ticks, kept within 20..1200 by both the constructor and readAdditionalSaveData.
   */
  private int maxAge = 1200;
  /**
   * Cooldown after a push: while positive, pushAwayFromLivingEntities only counts it down.
   */
  private int noPushTicks;

  public DebrisEntity(EntityType<? extends DebrisEntity> entityType, Level level) {
    super(entityType, level);
    this.setNoGravity(false);
  }

  public DebrisEntity(
      Level level,
      double x,
      double y,
      double z,
      BlockState blockState,
      Vec3 motion,
      float sizeX,
      float sizeY,
      float sizeZ,
      int maxAge) {
    // Takes the registered type from ModEntities.DEBRIS, so the register must be attached before
    // this constructor runs.
    this(ModEntities.DEBRIS.get(), level);
    this.setPos(x, y, z);
    this.setBlockState(blockState);
    this.setDebrisSize(sizeX, sizeY, sizeZ);
    // The random spin lands in X 7..25, Y 9..33 and Z 6..22, all inside setRandomSpin's clamp
    // ranges.
    this.setRandomSpin(
        (float) (level.random.nextDouble() * 18.0D + 7.0D),
        (float) (level.random.nextDouble() * 24.0D + 9.0D),
        (float) (level.random.nextDouble() * 16.0D + 6.0D));
    this.setDeltaMovement(motion);
    // For example, -1 becomes 1200, 0 and 5 become 20, and 5000 becomes 1200.
    this.maxAge = maxAge < 0 ? 1200 : Mth.clamp(maxAge, 20, 1200);
    // Runs after the position and size are set, so it tests the final bounding box.
    this.escapeInitialCollision();
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
    // These defaults apply to the type-only constructor until setters or saved data replace them.
    builder.define(DATA_BLOCK_STATE, Block.getId(Blocks.DIRT.defaultBlockState()));
    builder.define(DATA_SIZE_X, 0.16F);
    builder.define(DATA_SIZE_Y, 0.16F);
    builder.define(DATA_SIZE_Z, 0.16F);
    builder.define(DATA_SPIN_X, 12.0F);
    builder.define(DATA_SPIN_Y, 16.0F);
    builder.define(DATA_SPIN_Z, 10.0F);
    builder.define(DATA_SETTLED, false);
  }

  public BlockState getBlockState() {
    BlockState state = Block.stateById(this.entityData.get(DATA_BLOCK_STATE));
    // Falls back to dirt when the stored id resolves to null.
    return state == null ? Blocks.DIRT.defaultBlockState() : state;
  }

  public void setBlockState(BlockState blockState) {
    this.entityData.set(DATA_BLOCK_STATE, Block.getId(blockState));
  }

  public float getSizeX() {
    return this.entityData.get(DATA_SIZE_X);
  }

  public float getSizeY() {
    return this.entityData.get(DATA_SIZE_Y);
  }

  public float getSizeZ() {
    return this.entityData.get(DATA_SIZE_Z);
  }

  public float getSpinX() {
    return this.entityData.get(DATA_SPIN_X);
  }

  public float getSpinY() {
    return this.entityData.get(DATA_SPIN_Y);
  }

  public float getSpinZ() {
    return this.entityData.get(DATA_SPIN_Z);
  }

  public void setDebrisSize(float sizeX, float sizeY, float sizeZ) {
    this.entityData.set(DATA_SIZE_X, Mth.clamp(sizeX, 0.035F, 0.72F));
    this.entityData.set(DATA_SIZE_Y, Mth.clamp(sizeY, 0.035F, 0.72F));
    this.entityData.set(DATA_SIZE_Z, Mth.clamp(sizeZ, 0.035F, 0.72F));
    // Rebuilds the bounding box through getDimensions so collisions use the new sizes.
    this.refreshDimensions();
  }

  public void setRandomSpin(float spinX, float spinY, float spinZ) {
    this.entityData.set(DATA_SPIN_X, Mth.clamp(spinX, 1.0F, 48.0F));
    this.entityData.set(DATA_SPIN_Y, Mth.clamp(spinY, 1.0F, 56.0F));
    this.entityData.set(DATA_SPIN_Z, Mth.clamp(spinZ, 1.0F, 48.0F));
  }

  public boolean isSettled() {
    return this.entityData.get(DATA_SETTLED);
  }

  public void setSettled(boolean settled) {
    this.entityData.set(DATA_SETTLED, settled);
    this.setNoGravity(settled);
  }

  @Override
  public EntityDimensions getDimensions(Pose pose) {
    // Width is the larger of X and Z. For example, X 0.035 and Z 0.5 give width 0.5, and all sizes
    // at 0.035 give width 0.08 and height 0.06.
    float width = Mth.clamp(Math.max(this.getSizeX(), this.getSizeZ()), 0.08F, 0.78F);
    float height = Mth.clamp(this.getSizeY(), 0.06F, 0.78F);
    return EntityDimensions.scalable(width, height);
  }

  @Override
  public void tick() {
    super.tick();
    this.age++;

    // Only the server discards, both when physical debris is switched off in the config and when
    // age reaches maxAge.
    if (!this.level().isClientSide && !AlviLiaConfig.physicalDebris()) {
      this.discard();
      return;
    }

    if (!this.level().isClientSide && this.age >= this.maxAge) {
      this.discard();
      return;
    }

    // Pushing runs before the settled check, so a passing entity can unsettle a resting piece.
    this.pushAwayFromLivingEntities();

    if (this.isSettled()) {
      // Probes 0.06 below the box: if something is there the piece stays still, and otherwise it
      // loses support and falls again.
      if (!this.level().noCollision(this, this.getBoundingBox().move(0.0D, -0.06D, 0.0D))) {
        this.setDeltaMovement(Vec3.ZERO);
        return;
      }

      this.setSettled(false);
    }

    // Overlapping a block after a move or an unsettle gets a small shift before this tick's
    // movement.
    if (!this.level().noCollision(this, this.getBoundingBox())) {
      this.nudgeOutOfSolidBlock();
    }

    if (this.isSettled()) {
      this.setDeltaMovement(Vec3.ZERO);
      return;
    }

    Vec3 velocity = this.getDeltaMovement();

    // Gravity adds 0.075 downward per tick unless no-gravity is set.
    if (!this.isNoGravity()) {
      velocity = velocity.add(0.0D, -0.075D, 0.0D);
    }

    this.move(MoverType.SELF, velocity);

    if (this.onGround()) {
      // On the ground, horizontal speed keeps 42% and the vertical part becomes an upward bounce
      // of 10% of its size. For example, (0.2, -0.3, 0) becomes (0.084, 0.03, 0), with lengthSqr
      // about 0.008, so it does not settle yet.
      velocity = new Vec3(velocity.x * 0.42D, Math.abs(velocity.y) * 0.10D, velocity.z * 0.42D);

      // Settling needs age above 12 and a speed below about 0.059, which is the square root of
      // 0.0035.
      if (this.age > 12 && velocity.lengthSqr() < 0.0035D) {
        velocity = Vec3.ZERO;
        this.snapToGround();
        this.setSettled(true);
      }
    } else if (this.horizontalCollision) {
      // Against a wall, horizontal speed reverses at 8% and vertical speed is forced to at least
      // 0.035 downward.
      velocity = new Vec3(velocity.x * -0.08D, Math.min(velocity.y, -0.035D), velocity.z * -0.08D);
      this.nudgeOutOfSolidBlock();
    } else {
      // In free air each tick keeps 97.5% of the velocity.
      velocity = velocity.scale(0.975D);
    }

    this.setDeltaMovement(velocity);
  }

  @Override
  protected void readAdditionalSaveData(CompoundTag tag) {
    if (tag.contains("BlockState")) {
      this.setBlockState(Block.stateById(tag.getInt("BlockState")));
    }

    if (tag.contains("SizeX")) {
      this.setDebrisSize(
          tag.getFloat("SizeX"),
          tag.getFloat("SizeY"),
          tag.getFloat("SizeZ"));
    } else if (tag.contains("Scale")) {
      float scale = tag.getFloat("Scale");
      this.setDebrisSize(scale, scale, scale);
    }

    if (tag.contains("SpinX")) {
      this.setRandomSpin(
          tag.getFloat("SpinX"),
          tag.getFloat("SpinY"),
          tag.getFloat("SpinZ"));
    }

    // Missing keys read as false or 0, so a tag without Settled or Age gives an unsettled piece of
    // age 0.
    this.setSettled(tag.getBoolean("Settled"));
    this.age = tag.getInt("Age");
    // A missing MaxAge means 1200, and the same clamp as in the constructor follows.
    int savedMaxAge = tag.contains("MaxAge") ? tag.getInt("MaxAge") : 1200;
    this.maxAge = savedMaxAge < 0 ? 1200 : Mth.clamp(savedMaxAge, 20, 1200);
  }

  @Override
  protected void addAdditionalSaveData(CompoundTag tag) {
    tag.putInt("BlockState", Block.getId(this.getBlockState()));
    tag.putFloat("SizeX", this.getSizeX());
    tag.putFloat("SizeY", this.getSizeY());
    tag.putFloat("SizeZ", this.getSizeZ());
    tag.putFloat("SpinX", this.getSpinX());
    tag.putFloat("SpinY", this.getSpinY());
    tag.putFloat("SpinZ", this.getSpinZ());
    tag.putBoolean("Settled", this.isSettled());
    tag.putInt("Age", this.age);
    tag.putInt("MaxAge", this.maxAge);
  }

  @Override
  public boolean isPickable() {
    return true;
  }

  @Override
  public boolean isPushable() {
    return true;
  }

  @Override
  public boolean hurt(DamageSource source, float amount) {
    // Returning false means no damage source affects the piece.
    return false;
  }

  /**
   * Each living, non-spectator entity in a box grown by 0.18 horizontally and 0.06 vertically adds
   * a horizontal shove away from itself. A shove is 0.075 plus 0.55 times the pusher's horizontal
   * speed, capped at 0.16 extra, so a pusher moving at 0.2 adds 0.185. A nonzero total also lifts
   * by 0.055, unsettles the piece and starts a 5-tick cooldown.
   */
  private void pushAwayFromLivingEntities() {
    if (this.noPushTicks > 0) {
      this.noPushTicks--;
      return;
    }

    AABB pushBox = this.getBoundingBox().inflate(0.18D, 0.06D, 0.18D);

    List<LivingEntity> pushers = this.level().getEntitiesOfClass(
        LivingEntity.class,
        pushBox,
        entity -> entity.isAlive() && !entity.isSpectator());

    if (pushers.isEmpty()) {
      return;
    }

    Vec3 impulse = Vec3.ZERO;

    for (LivingEntity pusher : pushers) {
      Vec3 away = this.position().subtract(pusher.position());

      if (away.lengthSqr() < 0.00001D) {
        // When the positions coincide, a random horizontal direction is used instead.
        away = new Vec3(this.random.nextDouble() - 0.5D, 0.0D, this.random.nextDouble() - 0.5D);
      }

      Vec3 horizontal = new Vec3(away.x, 0.0D, away.z);

      // A pusher straight above or below gives no horizontal direction and adds nothing.
      if (horizontal.lengthSqr() > 0.00001D) {
        impulse = impulse.add(horizontal.normalize().scale(
            0.075D + Math.min(0.16D, pusher.getDeltaMovement().horizontalDistance() * 0.55D)));
      }
    }

    // Shoves from opposite sides can cancel to exactly zero, and then nothing changes.
    if (impulse.lengthSqr() > 0.0D) {
      this.setSettled(false);
      this.setDeltaMovement(this.getDeltaMovement().add(impulse.x, 0.055D, impulse.z));
      this.hasImpulse = true;
      this.noPushTicks = 5;
    }
  }

  /**
   * Lowers the piece in 0.04 steps, at most five (0.2 total), stopping before the first step that
   * would collide.
   */
  private void snapToGround() {
    AABB box = this.getBoundingBox();
    double bestY = this.getY();

    for (int i = 0; i < 5; i++) {
      AABB downBox = box.move(0.0D, -0.04D * (i + 1), 0.0D);

      if (!this.level().noCollision(this, downBox)) {
        break;
      }

      bestY -= 0.04D;
    }

    this.setPos(this.getX(), bestY, this.getZ());
  }

  /**
   * Tries 0.08 shifts in +X, -X, +Z, -Z and then down, and takes the first that is free. If none
   * is free, the piece stays where it is.
   */
  private void nudgeOutOfSolidBlock() {
    if (this.level().noCollision(this, this.getBoundingBox())) {
      return;
    }

    Vec3[] offsets = new Vec3[] {
        new Vec3(0.08D, 0.0D, 0.0D),
        new Vec3(-0.08D, 0.0D, 0.0D),
        new Vec3(0.0D, 0.0D, 0.08D),
        new Vec3(0.0D, 0.0D, -0.08D),
        new Vec3(0.0D, -0.08D, 0.0D)
    };

    for (Vec3 offset : offsets) {
      AABB moved = this.getBoundingBox().move(offset);

      if (this.level().noCollision(this, moved)) {
        this.setPos(this.getX() + offset.x, this.getY() + offset.y, this.getZ() + offset.z);
        return;
      }
    }
  }

  /**
   * At spawn it tries 0.18 shifts: first up, then the four sides, then four diagonals upward. The
   * first free one wins, and if none is free the position is unchanged.
   */
  private void escapeInitialCollision() {
    if (this.level().noCollision(this, this.getBoundingBox())) {
      return;
    }

    Vec3[] offsets = new Vec3[] {
        new Vec3(0.0D, 0.18D, 0.0D),
        new Vec3(0.18D, 0.0D, 0.0D),
        new Vec3(-0.18D, 0.0D, 0.0D),
        new Vec3(0.0D, 0.0D, 0.18D),
        new Vec3(0.0D, 0.0D, -0.18D),
        new Vec3(0.18D, 0.18D, 0.0D),
        new Vec3(-0.18D, 0.18D, 0.0D),
        new Vec3(0.0D, 0.18D, 0.18D),
        new Vec3(0.0D, 0.18D, -0.18D)
    };

    for (Vec3 offset : offsets) {
      if (this.level().noCollision(this, this.getBoundingBox().move(offset))) {
        this.setPos(this.getX() + offset.x, this.getY() + offset.y, this.getZ() + offset.z);
        return;
      }
    }
  }
}
