// Stand-in for Minecraft's InventoryScreen (class_490): drawEntity draws nothing and keeps what it
// was last asked to draw, the entity and its rotation, where a test can read it.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_490 {
    public static class_1309 drawnEntity;
    public static Quaternionf drawnRotation;

    public static void method_48472(class_332 context, float x, float y, float size, Vector3f translation,
                                    Quaternionf rotation, Quaternionf cameraRotation, class_1309 entity) {
        drawnEntity = entity;
        drawnRotation = new Quaternionf(rotation);
    }
}
