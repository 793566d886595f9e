// Stand-in for Minecraft: an arrow that flies along its motion and, at the first block with a collision
// shape, posts ProjectileImpactEvent, then sticks there unless it was discarded.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public abstract class AbstractArrow extends Projectile {
    private boolean inGround;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    public boolean isInGround() {
        return inGround;
    }

    @Override
    public void tick() {
        if (inGround) {
            return;
        }
        Vec3 start = position();
        Vec3 motion = getDeltaMovement();
        // Samples points every 0.05 blocks and ignores entities, unlike Minecraft's ray clip with
        // entity hits.
        int steps = Math.max(1, (int) Math.ceil(Math.sqrt(motion.lengthSqr()) / 0.05));
        for (int i = 1; i <= steps; i++) {
            Vec3 point = start.add(motion.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(point);
            if (!level().getBlockState(pos).getCollisionShape(level(), pos).isEmpty()) {
                MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this, new BlockHitResult(pos)));
                if (!isRemoved()) {
                    inGround = true;
                    setPos(point.x, point.y, point.z);
                    setDeltaMovement(Vec3.ZERO);
                }
                return;
            }
        }
        setPos(start.x + motion.x, start.y + motion.y, start.z + motion.z);
        // Air drag only; Minecraft uses 0.6 in water.
        setDeltaMovement(motion.scale(0.99).add(0.0, -0.05, 0.0));
    }
}
