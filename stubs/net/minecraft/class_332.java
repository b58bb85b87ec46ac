// Stand-in for Minecraft's DrawContext (class_332): draws nothing.
package net.minecraft;

import java.util.function.Function;

public class class_332 {
    private final class_4587 matrices = new class_4587();

    public class_4587 method_51448() { return matrices; }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {}

    public void method_44379(int x1, int y1, int x2, int y2) {}

    public void method_44380() {}

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {}

    /**
     * Returns the starting x unchanged, where Minecraft's drawText returns the x at which the
     * drawn text ends.
     */
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) { return x; }

    public void method_25290(Function<class_2960, class_1921> renderLayers, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int textureWidth, int textureHeight) {}

    public void method_49601(int x, int y, int width, int height, int color) {}
}
