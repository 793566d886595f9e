// Stand-in for Minecraft: an entity with health that falls under gravity and takes hurt and fall damage.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private float health = getMaxHealth();
    private LivingEntity lastHurtByMob;
    private Player lastHurtByPlayer;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    /**
     * Fixed at 20 here; Minecraft reads the max-health attribute.
     */
    public float getMaxHealth() {
        return 20.0F;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    /** Posts LivingHurtEvent (cancelled: no harm), then takes the event's amount from health. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || !isAlive()) {
            return false;
        }
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return false;
        }
        // Skips armor, invulnerability ticks, knockback and death, unlike Minecraft.
        setHealth(health - event.getAmount());
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
        }
        if (source.getEntity() instanceof Player player) {
            setLastHurtByPlayer(player);
        }
        return true;
    }

    @Override
    protected void causeFallDamage(float distance) {
        LivingFallEvent event = new LivingFallEvent(this, distance);
        if (!MinecraftForge.EVENT_BUS.post(event) && Math.ceil(event.getDistance() - 3.0F) > 0.0) {
            hurt(level().damageSources().fall(), (float) Math.ceil(event.getDistance() - 3.0F));
        }
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 motion = getDeltaMovement();
        if (!isNoGravity()) {
            setDeltaMovement(motion.add(0.0, -0.08, 0.0));
        }
        move(MoverType.SELF, getDeltaMovement());
        // Ground friction is fixed here; Minecraft multiplies block slipperiness by 0.91.
        double friction = onGround() ? 0.546 : 0.91;
        motion = getDeltaMovement();
        setDeltaMovement(motion.x * friction, motion.y * 0.98, motion.z * friction);
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        lastHurtByMob = mob;
    }

    public void setLastHurtByPlayer(Player player) {
        lastHurtByPlayer = player;
    }
}
