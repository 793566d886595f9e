// Stand-in for Minecraft: a mob that, as the game's hurt-by-target goal does, targets and walks to
// whoever last hurt it.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation();
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    @Override
    public void tick() {
        super.tick();
        if (target == null && getLastHurtByMob() != null && getLastHurtByMob().isAlive()) {
            setTarget(getLastHurtByMob());
        }
        if (target != null) {
            navigation.moveTo(target);
        }
    }
}
