// Stand-in for Minecraft: how vertices are drawn.
package net.minecraft.client.renderer;

/**
 * Only a name; no shaders, vertex format or state.
 */
public final class RenderType {
    private static final RenderType DEBUG_QUADS = new RenderType("debug_quads");
    private static final RenderType SOLID = new RenderType("solid");
    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    public static RenderType debugQuads() {
        return DEBUG_QUADS;
    }

    public static RenderType solid() {
        return SOLID;
    }

    @Override
    public String toString() {
        return name;
    }
}
