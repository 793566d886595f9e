/*
 * Draws a blood stain entity as flat, untextured coloured quads through the debug-quad render
 * type, with no shadow. The entity supplies the size, drip length, darkness and the block face the
 * stain sits on. The face picks a floor, ceiling or wall layout, and wall layouts add three thin
 * drip streaks whose positions come from the entity id, so a stain keeps the same streaks every
 * frame. Colours come from red and greenAndBlue, which BloodDropRenderer also uses, so stains and
 * drops match at the same darkness.
 */
package com.alvilia.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.alvilia.entity.BloodStainEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

import org.joml.Matrix4f;

public class BloodStainRenderer extends EntityRenderer<BloodStainEntity> {

    public BloodStainRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0f;
    }

    @Override
    public void render(BloodStainEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        VertexConsumer vertices = buffer.getBuffer(RenderType.debugQuads());
        Matrix4f matrix = poseStack.last().pose();
        float size = entity.getStainSize();
        float half = size * 0.5f;
        float drip = entity.getDrip();
        // A small offset lifts the quad off the block surface so the two don't share a depth; the
        // DOWN case mirrors it to -y.
        float y = 0.012f;

        // Higher darkness gives a deeper red, with a floor so the stain never turns black.
        float dark = entity.getDarkness();
        int red = red(dark);
        int green = greenAndBlue(dark);
        int blue = greenAndBlue(dark);
        int alpha = 205;

        // Wall quads run from -half - drip up to 0.7 of half, so a longer drip stretches the stain
        // downward. SOUTH and EAST swap min and max compared with NORTH and WEST, which reverses
        // the corner order for the opposite-facing wall.
        switch (entity.getFace()) {
            case UP -> {
                drawHorizontalQuad(vertices, matrix, -half, y, -half, half, y, half, red, green, blue, alpha);
                // A second, darker and slightly more transparent core quad just above the first.
                drawHorizontalQuad(vertices, matrix, -half * 0.35f, 0.014f, -half * 0.82f,
                        half * 0.72f, 0.014f, half * 0.15f, red - 18, 0, 0, 190);
            }
            case DOWN -> drawHorizontalQuad(vertices, matrix, -half, -y, -half, half, -y, half,
                    red, green, blue, alpha);
            case NORTH -> drawWallQuad(vertices, matrix, -half, -half - drip, -y, half, half * 0.7f, -y,
                    red, green, blue, alpha, entity.getId());
            case SOUTH -> drawWallQuad(vertices, matrix, half, -half - drip, y, -half, half * 0.7f, y,
                    red, green, blue, alpha, entity.getId());
            case WEST -> drawSideQuad(vertices, matrix, -y, -half - drip, half, -y, half * 0.7f, -half,
                    red, green, blue, alpha, entity.getId());
            case EAST -> drawSideQuad(vertices, matrix, y, -half - drip, -half, y, half * 0.7f, half,
                    red, green, blue, alpha, entity.getId());
        }

        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * All four corners take the first y value, so the quad is always flat at that height.
     */
    private static void drawHorizontalQuad(VertexConsumer vertices, Matrix4f matrix,
            float minX, float y, float minZ, float maxX, float ignoredY, float maxZ,
            int r, int g, int b, int a) {
        vertex(vertices, matrix, minX, y, minZ, r, g, b, a);
        vertex(vertices, matrix, maxX, y, minZ, r, g, b, a);
        vertex(vertices, matrix, maxX, y, maxZ, r, g, b, a);
        vertex(vertices, matrix, minX, y, maxZ, r, g, b, a);
    }

    private static void drawWallQuad(VertexConsumer vertices, Matrix4f matrix,
            float minX, float minY, float z, float maxX, float maxY, float ignoredZ,
            int r, int g, int b, int a, int seed) {
        vertex(vertices, matrix, minX, minY, z, r, g, b, a);
        vertex(vertices, matrix, maxX, minY, z, r, g, b, a);
        vertex(vertices, matrix, maxX, maxY, z, r, g, b, a);
        vertex(vertices, matrix, minX, maxY, z, r, g, b, a);
        drawWallDrips(vertices, matrix, z, minY, maxY, minX, maxX, true, r, g, b, seed);
    }

    private static void drawSideQuad(VertexConsumer vertices, Matrix4f matrix,
            float x, float minY, float minZ, float ignoredX, float maxY, float maxZ,
            int r, int g, int b, int a, int seed) {
        vertex(vertices, matrix, x, minY, minZ, r, g, b, a);
        vertex(vertices, matrix, x, minY, maxZ, r, g, b, a);
        vertex(vertices, matrix, x, maxY, maxZ, r, g, b, a);
        vertex(vertices, matrix, x, maxY, minZ, r, g, b, a);
        drawWallDrips(vertices, matrix, x, minY, maxY, minZ, maxZ, false, r, g, b, seed);
    }

    private static void drawWallDrips(VertexConsumer vertices, Matrix4f matrix,
            float fixed, float minY, float maxY, float minA, float maxA, boolean fixedIsZ,
            int r, int g, int b, int seed) {
        // Each streak reaches 5.5% of the wall span on each side of its centre. t takes the low
        // five bits of seed*(i+3)+i*17 and divides them by 31, and the mask keeps it in 0..31 even
        // when the product is negative. For seed 5 and i 0: 15&31 = 15, t ≈ 0.48, and the centre
        // falls at 0.18+0.48*0.64 ≈ 0.49 of the span.
        float width = (maxA - minA) * 0.055f;
        for (int i = 0; i < 3; i++) {
            float t = ((seed * (i + 3) + i * 17) & 31) / 31.0f;
            float center = minA + (maxA - minA) * (0.18f + t * 0.64f);
            // Each later streak starts higher on the wall, while bottom stays within the lowest 6
            // to 18% of the stain.
            float top = maxY * (0.40f + i * 0.12f);
            float bottom = minY + (maxY - minY) * (0.06f + t * 0.12f);

            if (fixedIsZ) {
                // The fixed coordinate scaled by 1.001 moves each streak slightly outward from the
                // base quad so it draws in front of it.
                vertex(vertices, matrix, center - width, bottom, fixed * 1.001f, r - 18, 0, 0, 185);
                vertex(vertices, matrix, center + width, bottom, fixed * 1.001f, r - 18, 0, 0, 185);
                vertex(vertices, matrix, center + width, top, fixed * 1.001f, r - 18, 0, 0, 185);
                vertex(vertices, matrix, center - width, top, fixed * 1.001f, r - 18, 0, 0, 185);
            } else {
                vertex(vertices, matrix, fixed * 1.001f, bottom, center - width, r - 18, 0, 0, 185);
                vertex(vertices, matrix, fixed * 1.001f, bottom, center + width, r - 18, 0, 0, 185);
                vertex(vertices, matrix, fixed * 1.001f, top, center + width, r - 18, 0, 0, 185);
                vertex(vertices, matrix, fixed * 1.001f, top, center - width, r - 18, 0, 0, 185);
            }
        }
    }

    /**
     * The red of blood at this darkness, shared with BloodDropRenderer.
     */
    static int red(float dark) {
        // Example: dark 0 gives 128, dark 0.5 gives 94 and dark 1 gives 60; the floor of 58
        // applies only once darkness exceeds about 1.03.
        return Math.max(58, Math.round(128f - dark * 68f));
    }

    /**
     * The green and blue of blood at this darkness, shared with BloodDropRenderer.
     */
    static int greenAndBlue(float dark) {
        // Falls from 8 at dark 0 through 4 at dark 0.5 to 0 at dark 1, and is held at 0 beyond
        // that.
        return Math.max(0, Math.round(8f - dark * 8f));
    }

    private static void vertex(VertexConsumer vertices, Matrix4f matrix,
            float x, float y, float z, int r, int g, int b, int a) {
        vertices.addVertex(matrix, x, y, z).setColor(r, g, b, a);
    }

    @Override
    public ResourceLocation getTextureLocation(BloodStainEntity entity) {
        // Not used for drawing; the stain is made of untextured quads above.
        return InventoryMenu.BLOCK_ATLAS;
    }
}
