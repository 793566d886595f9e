// Stand-in for Minecraft: a block falling as an entity (gravity 0.04, drag 0.98); on landing it becomes
// the block again, or drops as an item when dropItem is set and the spot is taken.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    public boolean dropItem = true;
    public int time;
    private BlockState blockState = Blocks.STONE.defaultBlockState();

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Takes the block out of the level and spawns it as a falling entity. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity falling = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        falling.blockState = state;
        falling.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        level.addFreshEntity(falling);
        return falling;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    @Override
    public void tick() {
        time++;
        if (!isNoGravity()) {
            setDeltaMovement(getDeltaMovement().add(0.0, -0.04, 0.0));
        }
        move(MoverType.SELF, getDeltaMovement());
        if (!level().isClientSide && onGround()) {
            BlockPos pos = blockPosition();
            if (level().getBlockState(pos).getCollisionShape(level(), pos).isEmpty()) {
                level().setBlock(pos, blockState, 3);
            } else if (dropItem) {
                Block.popResource(level(), pos, new ItemStack(blockState.getBlock()));
            }
            discard();
            return;
        }
        setDeltaMovement(getDeltaMovement().scale(0.98));
    }
}
