// Stand-in for Minecraft: the anvil block kind.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.world.level.material.FluidState;

public class AnvilBlock extends Block {
    public AnvilBlock() {
        super(5.0F, true, FluidState.EMPTY, SoundType.ANVIL, Set.of());
    }
}
