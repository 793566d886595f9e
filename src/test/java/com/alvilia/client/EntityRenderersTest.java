/*
 * Renders each mod entity with a new renderer into a recording buffer source and checks the
 * recorded vertex positions and colours. Stains and blood drops draw to the debug quad buffer,
 * debris to the solid buffer that block rendering fills.
 */
package com.alvilia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvilia.TestHost;
import com.alvilia.entity.BloodDropEntity;
import com.alvilia.entity.BloodStainEntity;
import com.alvilia.entity.DebrisEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EntityRenderersTest {
    private static final EntityRendererProvider.Context CONTEXT = new EntityRendererProvider.Context();
    private static ClientLevel level;

    @BeforeAll
    static void load() throws Exception {
        TestHost.load(Dist.CLIENT, "renderers");
        level = new ClientLevel();
    }

    private static MultiBufferSource.Recorded stain(Direction face, float darkness) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        BloodStainEntity stain = new BloodStainEntity(level, Vec3.ZERO, face, 0.4F, 0.3F, darkness);
        new BloodStainRenderer(CONTEXT).render(stain, 0f, 0f, new PoseStack(), buffers, 0);
        return buffers.getBuffer(RenderType.debugQuads());
    }

    /**
     * The largest horizontal distance of any vertex from the origin, ignoring y: half the width of
     * a flat shape or cube centred on the entity.
     */
    private static float extent(MultiBufferSource.Recorded drawn) {
        float max = 0f;
        for (Vector3f position : drawn.positions) {
            max = Math.max(max, Math.max(Math.abs(position.x), Math.abs(position.z)));
        }
        return max;
    }

    @Test
    void aFloorStainDrawsTwoQuadsAndAWallStainAQuadAndThreeDripsDarkerForHigherDarkness() {
        // A floor stain is 8 vertices, two quads, red 128 at darkness 0, with every vertex lifted
        // between 0.011 and 0.015 off the floor.
        MultiBufferSource.Recorded floor = stain(Direction.UP, 0f);
        assertEquals(8, floor.positions.size());
        assertEquals(128, floor.colors.get(0)[0]);
        assertTrue(floor.positions.stream().allMatch(position -> position.y > 0.011f && position.y < 0.015f));

        // A wall stain at darkness 1 is 16 vertices, four quads: red 60 on the first quad, 42 from
        // vertex 4 on, all on the negative z side of the entity for a north face, with some
        // vertices reaching below -0.49.
        MultiBufferSource.Recorded wall = stain(Direction.NORTH, 1f);
        assertEquals(16, wall.positions.size());
        assertEquals(60, wall.colors.get(0)[0]);
        assertEquals(42, wall.colors.get(4)[0]);
        assertTrue(wall.positions.stream().allMatch(position -> position.z < 0f));
        assertTrue(wall.positions.stream().anyMatch(position -> position.y < -0.2f - 0.3f + 0.01f));
    }

    /**
     * tickCount is set directly because the renderer turns the piece by its spin times tickCount
     * plus partial tick, and partial tick is 0 here.
     */
    private static MultiBufferSource.Recorded debris(DebrisEntity debris, int age) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        debris.tickCount = age;
        new DebrisRenderer(CONTEXT).render(debris, 0f, 0f, new PoseStack(), buffers, 0);
        return buffers.getBuffer(RenderType.solid());
    }

    @Test
    void debrisDrawsItsBlockAtItsSizeTurningUntilSettledAndABloodDropASmallCubeInItsColour() {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        DebrisEntity debris = new DebrisEntity(level, 0, 0, 0, Blocks.STONE.defaultBlockState(), Vec3.ZERO, 0.3F, 0.2F, 0.1F, -1);
        MultiBufferSource.Recorded block = debris(debris, 0);
        // 24 vertices are six faces of four. Turned, a 0.3 by 0.2 by 0.1 piece reaches past 0.14
        // but never beyond half its diagonal, sqrt(0.14) / 2, about 0.187.
        assertEquals(24, block.positions.size());
        float diagonal = (float) Math.sqrt(0.3 * 0.3 + 0.2 * 0.2 + 0.1 * 0.1) / 2f;
        assertTrue(extent(block) > 0.14f && extent(block) <= diagonal + 1.0e-5f);
        assertNotEquals(block.positions, debris(debris, 40).positions);

        // Once settled the renderer uses age 0 whatever the tick count, so ages 7 and 40 give the
        // same vertices, lying from y 0 up to the piece's 0.2 height.
        debris.setSettled(true);
        List<Vector3f> resting = debris(debris, 7).positions;
        assertEquals(resting, debris(debris, 40).positions);
        assertEquals(0f, (float) resting.stream().mapToDouble(position -> position.y).min().getAsDouble(), 1.0e-6f);
        assertEquals(0.2f, (float) resting.stream().mapToDouble(position -> position.y).max().getAsDouble(), 1.0e-6f);

        // The drop's extent 0.05 is half of 0.1, and red 94 lies halfway between the 128 of
        // darkness 0 and the 60 of darkness 1.
        BloodDropEntity drop = new BloodDropEntity(level, Vec3.ZERO, Vec3.ZERO, 0.1F, 0.5F);
        new BloodDropRenderer(CONTEXT).render(drop, 0f, 0f, new PoseStack(), buffers, 0);
        MultiBufferSource.Recorded quads = buffers.getBuffer(RenderType.debugQuads());
        assertEquals(24, quads.positions.size());
        assertEquals(0.05f, extent(quads), 1.0e-6f);
        assertEquals(94, quads.colors.get(0)[0]);
    }
}
