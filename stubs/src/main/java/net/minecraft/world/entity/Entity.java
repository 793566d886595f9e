// Stand-in for Minecraft: an entity with position, motion, a bounding box from its dimensions, synced and
// persistent data, and block collision when it moves.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final double EPSILON = 1.0E-7;
    private final int id = NEXT_ID.incrementAndGet();
    private final UUID uuid = UUID.randomUUID();
    /**
     * Seeded with the id, so repeatable, unlike Minecraft's unseeded entity random.
     */
    protected final RandomSource random = RandomSource.create(id);
    protected final SynchedEntityData entityData;
    public boolean hasImpulse;
    public float fallDistance;
    public boolean horizontalCollision;
    public int tickCount;
    private final Level level;
    private EntityDimensions dimensions;
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB boundingBox;
    private boolean onGround;
    private boolean noGravity;
    private boolean removed;
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
    }

    /** The stand-in's own entities keep no synced or saved data; the mod's entities override these. */
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    /**
     * Empty here; Minecraft's tick runs baseTick for fire, water and portals.
     */
    public void tick() {
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void discard() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        boundingBox = dimensions.makeBoundingBox(x, y, z);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public AABB getBoundingBox() {
        return boundingBox;
    }

    public EntityDimensions getDimensions(Pose pose) {
        return dimensions;
    }

    public void refreshDimensions() {
        dimensions = getDimensions(Pose.STANDING);
        setPos(x, y, z);
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public boolean isSpectator() {
        return false;
    }

    /**
     * Always false here; Minecraft reports whether the entity has a vehicle.
     */
    public boolean isPassenger() {
        return false;
    }

    /**
     * Reads the fluid at the block position on each call; Minecraft keeps a flag that is updated
     * during the tick.
     */
    public boolean isInWater() {
        return level.getFluidState(blockPosition()).is(FluidTags.WATER);
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    /** Forge's per-entity data that is saved with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /**
     * Writes only the subclass data; Minecraft also saves position, motion, UUID and Forge's
     * persistent data.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        addAdditionalSaveData(tag);
        return tag;
    }

    /**
     * Reads only the subclass data, so position and persistent data are not restored, unlike
     * Minecraft.
     */
    public void load(CompoundTag tag) {
        readAdditionalSaveData(tag);
    }

    /** Called when the entity lands with a fall distance above zero. */
    protected void causeFallDamage(float distance) {
    }

    /**
     * Moves axis by axis (y, x, z) as far as block collision shapes allow; sets onGround and
     * horizontalCollision, stops the blocked motion, and adds a drop to fallDistance until landing.
     */
    public void move(MoverType type, Vec3 motion) {
        AABB box = boundingBox;
        // Axis order is fixed here; Minecraft moves on y, then the larger horizontal axis first,
        // and can step up.
        double dy = collide(box, motion.y, 1);
        double dx = collide(box.move(0.0, dy, 0.0), motion.x, 0);
        double dz = collide(box.move(dx, dy, 0.0), motion.z, 2);
        double newY = y + dy;
        if (dy != motion.y && Math.abs(newY - Math.rint(newY)) < 1.0E-6) {
            newY = Math.rint(newY);
        }
        setPos(x + dx, newY, z + dz);
        horizontalCollision = dx != motion.x || dz != motion.z;
        onGround = motion.y < 0.0 && dy != motion.y;
        setDeltaMovement(dx != motion.x ? 0.0 : deltaMovement.x, dy != motion.y ? 0.0 : deltaMovement.y,
                dz != motion.z ? 0.0 : deltaMovement.z);
        if (onGround) {
            if (fallDistance > 0.0F) {
                causeFallDamage(fallDistance);
            }
            fallDistance = 0.0F;
        } else if (dy < 0.0) {
            fallDistance -= (float) dy;
        }
    }

    private double collide(AABB box, double distance, int axis) {
        if (distance == 0.0) {
            return 0.0;
        }
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        double[] sweptMin = min.clone();
        double[] sweptMax = max.clone();
        if (distance < 0.0) {
            sweptMin[axis] += distance;
        } else {
            sweptMax[axis] += distance;
        }
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(sweptMin[0], sweptMin[1], sweptMin[2]),
                BlockPos.containing(sweptMax[0], sweptMax[1], sweptMax[2]))) {
            // Any non-empty shape blocks as a full cube here, unlike Minecraft, which uses the
            // real shape.
            if (level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
                continue;
            }
            double[] low = {pos.getX(), pos.getY(), pos.getZ()};
            boolean overlaps = true;
            for (int other = 0; other < 3; other++) {
                if (other != axis && (min[other] >= low[other] + 1.0 - EPSILON || max[other] <= low[other] + EPSILON)) {
                    overlaps = false;
                }
            }
            if (!overlaps) {
                continue;
            }
            if (distance > 0.0 && max[axis] <= low[axis] + EPSILON) {
                distance = Math.min(distance, low[axis] - max[axis]);
            } else if (distance < 0.0 && min[axis] >= low[axis] + 1.0 - EPSILON) {
                distance = Math.max(distance, low[axis] + 1.0 - min[axis]);
            }
        }
        return distance;
    }
}
