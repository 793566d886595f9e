/*
 * Declares eight boolean feature toggles under a "features" section of a Forge config
 * specification, all defaulting to true, and exposes a getter and a persisting setter for each.
 * The static initializer builds every value and then SPEC in one pass when the class loads.
 * Getters read the current value through the spec. Each setter writes its value and then saves the
 * whole spec at once, so a change reaches storage without a separate save call.
 */
package com.alvilia.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class AlviLiaConfig {

    /**
     * Assigned only after all eight values are defined in the static block, so every BooleanValue
     * field belongs to this one spec.
     */
    public static final ForgeConfigSpec SPEC;
    private static final ForgeConfigSpec.BooleanValue ANVIL_PHYSICS;
    private static final ForgeConfigSpec.BooleanValue PHYSICAL_DEBRIS;
    private static final ForgeConfigSpec.BooleanValue TNT_PHYSICS;
    private static final ForgeConfigSpec.BooleanValue BLOOD_EFFECTS;
    private static final ForgeConfigSpec.BooleanValue ARROW_BLOCK_DAMAGE;
    private static final ForgeConfigSpec.BooleanValue STRUCTURE_PHYSICS;
    private static final ForgeConfigSpec.BooleanValue FALL_INJURY_EFFECTS;
    private static final ForgeConfigSpec.BooleanValue LEAF_BREAK_FALLS;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // Every key defined before the matching pop() lands inside the "features" section; without
        // the push they would sit at the top level.
        builder.push("features");
        ANVIL_PHYSICS = builder.comment("Falling anvil impact damage, metal bounce, TNT/slime reactions, and player crush.").define("anvilPhysics", true);
        PHYSICAL_DEBRIS = builder.comment("Chunk/splinter/grain debris entities from broken blocks.").define("physicalDebris", true);
        TNT_PHYSICS = builder.comment("Heavy TNT smoke rings, side fires, flying blocks, and underwater suppression.").define("tntPhysics", true);
        BLOOD_EFFECTS = builder.comment("Blood splatter, physical blood drops, wall stains, and red water clouds.").define("bloodEffects", true);
        ARROW_BLOCK_DAMAGE = builder.comment("Arrows can crack and break glass, sand, dirt/grass, and wood.").define("arrowBlockDamage", true);
        STRUCTURE_PHYSICS = builder.comment("Unsupported bridge spans and tall columns collapse.").define("structurePhysics", true);
        FALL_INJURY_EFFECTS = builder.comment("High falls cause limp movement and a camera wobble until healed.").define("fallInjuryEffects", true);
        LEAF_BREAK_FALLS = builder.comment("Jumping on or falling onto leaves breaks them.").define("leafBreakFalls", true);
        // The section must be closed before build() so the spec's structure is complete.
        builder.pop();
        SPEC = builder.build();
    }

    /**
     * Holds only static members, so instances are never needed.
     */
    private AlviLiaConfig() {
    }

    public static boolean anvilPhysics() {
        return ANVIL_PHYSICS.get();
    }

    public static void setAnvilPhysics(boolean enabled) {
        set(ANVIL_PHYSICS, enabled);
    }

    public static boolean physicalDebris() {
        return PHYSICAL_DEBRIS.get();
    }

    public static void setPhysicalDebris(boolean enabled) {
        set(PHYSICAL_DEBRIS, enabled);
    }

    public static boolean tntPhysics() {
        return TNT_PHYSICS.get();
    }

    public static void setTntPhysics(boolean enabled) {
        set(TNT_PHYSICS, enabled);
    }

    public static boolean bloodEffects() {
        return BLOOD_EFFECTS.get();
    }

    public static void setBloodEffects(boolean enabled) {
        set(BLOOD_EFFECTS, enabled);
    }

    public static boolean arrowBlockDamage() {
        return ARROW_BLOCK_DAMAGE.get();
    }

    public static void setArrowBlockDamage(boolean enabled) {
        set(ARROW_BLOCK_DAMAGE, enabled);
    }

    public static boolean structurePhysics() {
        return STRUCTURE_PHYSICS.get();
    }

    public static void setStructurePhysics(boolean enabled) {
        set(STRUCTURE_PHYSICS, enabled);
    }

    public static boolean fallInjuryEffects() {
        return FALL_INJURY_EFFECTS.get();
    }

    public static void setFallInjuryEffects(boolean enabled) {
        set(FALL_INJURY_EFFECTS, enabled);
    }

    public static boolean leafBreakFalls() {
        return LEAF_BREAK_FALLS.get();
    }

    public static void setLeafBreakFalls(boolean enabled) {
        set(LEAF_BREAK_FALLS, enabled);
    }

    /**
     * Writes the whole spec, all eight values, not just the one that changed.
     */
    public static void save() {
        SPEC.save();
    }

    /**
     * Shared by every setter, so setting three toggles in a row triggers three saves.
     */
    private static void set(ForgeConfigSpec.BooleanValue value, boolean enabled) {
        value.set(enabled);
        save();
    }
}
