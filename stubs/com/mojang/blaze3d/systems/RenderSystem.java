// Stand-in for the game's RenderSystem: does nothing.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    public static void disableDepthTest() {}

    public static void enableBlend() {}

    public static void disableBlend() {}
}
