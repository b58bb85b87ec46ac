// Stand-in for Minecraft's Entity (class_1297).
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final UUID uuid;

    public class_1297(UUID uuid) { this.uuid = uuid; }

    public UUID method_5667() { return uuid; }

    /**
     * Pitch is ignored here, unlike Minecraft's Entity.
     */
    public void method_36457(float pitch) {}

    public boolean method_5733() { return true; }

    public void method_5880(boolean visible) {}
}
