// Stand-in for Minecraft: a mob's path, here only the entity it walks to.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;

public class PathNavigation {
    private Entity goal;

    public void moveTo(Entity entity) {
        goal = entity;
    }

    public void stop() {
        goal = null;
    }

    public boolean isDone() {
        return goal == null;
    }
}
