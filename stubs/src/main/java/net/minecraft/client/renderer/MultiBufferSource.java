// Stand-in for Minecraft: vertex buffers per render type. BufferSource keeps what is drawn, with each
// vertex already moved by its pose, so a caller can read it back.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Recorded> buffers = new HashMap<>();

        @Override
        public Recorded getBuffer(RenderType type) {
            return buffers.computeIfAbsent(type, key -> new Recorded());
        }
    }

    class Recorded implements VertexConsumer {
        public final List<Vector3f> positions = new ArrayList<>();
        public final List<int[]> colors = new ArrayList<>();

        @Override
        public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
            positions.add(pose.transformPosition(x, y, z, new Vector3f()));
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            colors.add(new int[] {red, green, blue, alpha});
            return this;
        }
    }
}
