// Stand-in for Minecraft: a plain neutral mob, angry for 400 ticks at whoever hurt it.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

public class Wolf extends Mob implements NeutralMob {
    private UUID angerTarget;
    private int angerTime;

    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (getLastHurtByMob() != null) {
            angerTarget = getLastHurtByMob().getUUID();
            // Fixed at 400 here; Minecraft picks a random anger time of 20 to 39 seconds.
            angerTime = 400;
        } else if (angerTime > 0) {
            angerTime--;
        }
    }

    @Override
    public void stopBeingAngry() {
        setLastHurtByMob(null);
        setPersistentAngerTarget(null);
        setTarget(null);
        setRemainingPersistentAngerTime(0);
    }

    @Override
    public UUID getPersistentAngerTarget() {
        return angerTarget;
    }

    @Override
    public void setPersistentAngerTarget(UUID target) {
        angerTarget = target;
    }

    @Override
    public int getRemainingPersistentAngerTime() {
        return angerTime;
    }

    @Override
    public void setRemainingPersistentAngerTime(int ticks) {
        angerTime = ticks;
    }
}
