// Stand-in for Minecraft's LivingEntity (class_1309).
package net.minecraft;

import java.util.UUID;

public class class_1309 extends class_1297 {
    public float field_6241;
    public float field_6283;

    public class_1309(UUID uuid) { super(uuid); }
}
