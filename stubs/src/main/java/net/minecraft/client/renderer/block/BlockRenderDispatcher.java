// Stand-in for Minecraft: draws a block as the six faces of a unit cube (no textures or models here).
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Matrix4f;

public class BlockRenderDispatcher {
    private static final float[][] FACES = {
        {0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1}, {0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0},
        {0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0}, {0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1},
        {0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0}, {1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1}
    };

    /**
     * Ignores the state, light and overlay; Minecraft draws the block's own model with its
     * lighting.
     */
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        VertexConsumer vertices = buffers.getBuffer(RenderType.solid());
        Matrix4f pose = poseStack.last().pose();
        for (float[] face : FACES) {
            for (int corner = 0; corner < 12; corner += 3) {
                vertices.addVertex(pose, face[corner], face[corner + 1], face[corner + 2]).setColor(255, 255, 255, 255);
            }
        }
    }
}
