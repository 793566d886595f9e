// Stand-in for Minecraft: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public final class SoundEvents {
    public static final SoundEvent ANVIL_LAND = new SoundEvent("block.anvil.land");
    public static final SoundEvent SLIME_BLOCK_HIT = new SoundEvent("block.slime_block.hit");
    public static final SoundEvent CHAIN_BREAK = new SoundEvent("block.chain.break");
    private static final SoundEvent EXPLODE = new SoundEvent("entity.generic.explode");
    /**
     * A lambda here, not Minecraft's registry reference.
     */
    public static final Holder<SoundEvent> GENERIC_EXPLODE = () -> EXPLODE;

    private SoundEvents() {
    }
}
