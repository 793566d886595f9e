/*
 * Creates a deferred entity-type register for the "alvilia" namespace and three lazily built
 * entries on it: debris, blood stain and blood drop. register attaches it to the mod event bus,
 * and a RegistryObject's get, such as DebrisEntity's constructor calling DEBRIS.get(), only works
 * after that.
 */
package com.alvilia.entity;

import com.alvilia.AlviLia;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Entity types registered under the "alvilia" namespace.
 */
public final class ModEntities {
  public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
      DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "alvilia");

  /**
   * The 0.18 base size is replaced at runtime by DebrisEntity.getDimensions. updateInterval 1
   * sends movement every tick, and clients track it out to 96 blocks.
   */
  public static final RegistryObject<EntityType<DebrisEntity>> DEBRIS =
      ENTITY_TYPES.register(
          "debris",
          () -> EntityType.Builder.<DebrisEntity>of(DebrisEntity::new, MobCategory.MISC)
              .sized(0.18F, 0.18F)
              .clientTrackingRange(96)
              .updateInterval(1)
              .fireImmune()
              .build(AlviLia.id("debris").toString()));

  /**
   * A flat box, 0.02 high, with updates only every 20 ticks.
   */
  public static final RegistryObject<EntityType<BloodStainEntity>> BLOOD_STAIN =
      ENTITY_TYPES.register(
          "blood_stain",
          () -> EntityType.Builder.<BloodStainEntity>of(
                  BloodStainEntity::new, MobCategory.MISC)
              .sized(0.35F, 0.02F)
              .clientTrackingRange(64)
              .updateInterval(20)
              .fireImmune()
              .build(AlviLia.id("blood_stain").toString()));

  /**
   * Unlike the other two entries, this one is not fire-immune.
   */
  public static final RegistryObject<EntityType<BloodDropEntity>> BLOOD_DROP =
      ENTITY_TYPES.register(
          "blood_drop",
          () -> EntityType.Builder.<BloodDropEntity>of(
                  BloodDropEntity::new, MobCategory.MISC)
              .sized(0.06F, 0.06F)
              .clientTrackingRange(64)
              .updateInterval(1)
              .build(AlviLia.id("blood_drop").toString()));

  private ModEntities() {
  }

  public static void register(IEventBus eventBus) {
    ENTITY_TYPES.register(eventBus);
  }
}
