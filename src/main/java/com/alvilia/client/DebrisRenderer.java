package com.alvilia.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.alvilia.entity.DebrisEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

import org.joml.Quaternionf;

public class DebrisRenderer extends EntityRenderer<DebrisEntity> {

    private final BlockRenderDispatcher blockRenderer;

    public DebrisRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blockRenderer = context.getBlockRenderDispatcher();
        this.shadowRadius = 0f;
    }

    @Override
    public void render(DebrisEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        // Spin is in degrees per tick on each axis, so a moving piece keeps turning as it ages;
        // a settled piece lies unturned in its box on the ground.
        float age = entity.isSettled() ? 0f : entity.tickCount + partialTick;
        poseStack.pushPose();
        // The entity sits on the bottom of its box; the block turns around the middle of the piece.
        poseStack.translate(0f, entity.getSizeY() * 0.5f, 0f);
        poseStack.mulPose(new Quaternionf().rotationXYZ(
                (float) Math.toRadians(entity.getSpinX() * age),
                (float) Math.toRadians(entity.getSpinY() * age),
                (float) Math.toRadians(entity.getSpinZ() * age)));
        // A whole block scaled down to the piece's size, centred on the origin.
        poseStack.scale(entity.getSizeX(), entity.getSizeY(), entity.getSizeZ());
        poseStack.translate(-0.5f, -0.5f, -0.5f);
        blockRenderer.renderSingleBlock(entity.getBlockState(), poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();

        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(DebrisEntity entity) {
        return InventoryMenu.BLOCK_ATLAS;
    }
}
