// Stand-in for Minecraft's NativeImage (class_1011): ARGB pixels in an int array, PNG read and
// written with ImageIO. A new image is transparent.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public class_1011(class_1012 format, int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage read = ImageIO.read(stream);
        if (read == null) throw new IOException("Bad PNG");
        class_1011 image = new class_1011(class_1012.field_4997, read.getWidth(), read.getHeight(), false);
        read.getRGB(0, 0, image.width, image.height, image.pixels, 0, image.width);
        return image;
    }

    public int method_4307() { return width; }

    public int method_4323() { return height; }

    /**
     * No bounds check here, so an x past the width can read into the next row; Minecraft's
     * NativeImage throws for out-of-bounds pixels.
     */
    public int method_61940(int x, int y) { return pixels[x + y * width]; }

    public void method_61941(int x, int y, int argb) { pixels[x + y * width] = argb; }

    public void method_4314(Path path) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ImageIO.write(image, "png", path.toFile());
    }

    @Override
    public void close() { pixels = null; }

    public enum class_1012 { field_4997 }
}
