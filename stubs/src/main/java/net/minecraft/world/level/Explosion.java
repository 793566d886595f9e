// Stand-in for Minecraft: an explosion's source and centre.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike Minecraft's, holds no level, radius or damage.
 */
public class Explosion {
    private final Entity source;
    private final Vec3 center;

    public Explosion(Entity source, Vec3 center) {
        this.source = source;
        this.center = center;
    }

    public Vec3 center() {
        return center;
    }

    public Entity getDirectSourceEntity() {
        return source;
    }
}
