package com.alvilia.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.alvilia.entity.BloodDropEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

import org.joml.Matrix4f;

public class BloodDropRenderer extends EntityRenderer<BloodDropEntity> {

    /**
     * The four corners of each cube face. Bit 0 of a corner picks the x end, bit 1 the y end and
     * bit 2 the z end.
     */
    private static final int[][] FACES = {
            {0, 1, 5, 4}, {2, 6, 7, 3}, {0, 2, 3, 1}, {4, 5, 7, 6}, {0, 4, 6, 2}, {1, 3, 7, 5}
    };

    public BloodDropRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0f;
    }

    @Override
    public void render(BloodDropEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        // Untextured like the stain: a small cube as wide and tall as the drop.
        VertexConsumer vertices = buffer.getBuffer(RenderType.debugQuads());
        Matrix4f matrix = poseStack.last().pose();
        float half = entity.getDropSize() * 0.5f;

        // The same colour a stain of this darkness gets.
        int red = BloodStainRenderer.red(entity.getDarkness());
        int greenAndBlue = BloodStainRenderer.greenAndBlue(entity.getDarkness());

        for (int[] face : FACES) {
            for (int corner : face) {
                vertices.addVertex(matrix,
                        (corner & 1) == 0 ? -half : half,
                        (corner & 2) == 0 ? 0f : half * 2f,
                        (corner & 4) == 0 ? -half : half)
                        .setColor(red, greenAndBlue, greenAndBlue, 230);
            }
        }

        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(BloodDropEntity entity) {
        // Not used for drawing; the drop is made of untextured quads above.
        return InventoryMenu.BLOCK_ATLAS;
    }
}
