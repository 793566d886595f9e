// Stand-in for Minecraft: a player on the server, with a game mode, placing and breaking blocks as the
// game does for a player.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public class ServerPlayer extends Player {
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public boolean setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
        return true;
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    /** Sets the block, then posts EntityPlaceEvent; a cancelled event puts the old block back. */
    public void placeBlock(BlockPos pos, BlockState state) {
        BlockState old = level().getBlockState(pos);
        level().setBlock(pos, state, 3);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level(), pos, this))) {
            level().setBlock(pos, old, 3);
        }
    }

    /** Posts BreakEvent; unless it is cancelled, the block is removed. */
    public void breakBlock(BlockPos pos) {
        if (!MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level(), pos))) {
            level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }
}
