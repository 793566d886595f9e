package com.alvilia.physics;

import com.alvilia.config.AlviLiaConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Leaves give way under an entity that lands on them, whether after a jump or a fall.
 */
@Mod.EventBusSubscriber(modid = "alvilia")
public final class LeafBreakHandler {

    private LeafBreakHandler() {
    }

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        LivingEntity entity = event.getEntity();
        if (!AlviLiaConfig.leafBreakFalls() || !(entity.level() instanceof ServerLevel level)) {
            return;
        }
        // Probes 0.2 below the feet, so an entity standing exactly on a block top finds that block.
        BlockPos pos = BlockPos.containing(entity.getX(), entity.getY() - 0.2D, entity.getZ());
        BlockState state = level.getBlockState(pos);
        if (state.is(BlockTags.LEAVES)) {
            // Broken the way an arrow breaks a block: the break effect, then removal without drops.
            level.levelEvent(2001, pos, Block.getId(state));
            level.destroyBlock(pos, false);
        }
    }
}
