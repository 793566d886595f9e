// Stand-in for Minecraft: a block's hit and break sounds.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

/**
 * Keeps only hit and break sounds; the game's sound types also carry step, place and fall sounds,
 * volume and pitch.
 */
public final class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType SAND = new SoundType("sand");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType ANVIL = new SoundType("anvil");
    public static final SoundType SLIME_BLOCK = new SoundType("slime_block");
    private final SoundEvent hit;
    private final SoundEvent breakSound;

    private SoundType(String name) {
        hit = new SoundEvent("block." + name + ".hit");
        breakSound = new SoundEvent("block." + name + ".break");
    }

    public SoundEvent getHitSound() {
        return hit;
    }

    public SoundEvent getBreakSound() {
        return breakSound;
    }
}
