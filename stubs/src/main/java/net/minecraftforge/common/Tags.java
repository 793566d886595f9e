// Stand-in for Forge: Forge's own block tags.
package net.minecraftforge.common;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class Tags {
    private Tags() {
    }

    public static final class Blocks {
        public static final TagKey<Block> ORES = new TagKey<>("forge:ores");

        private Blocks() {
        }
    }
}
