// Stand-in for Minecraft's AbstractClientPlayerEntity (class_742): every player has the default
// wide skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 {
    public class_742(class_638 world, GameProfile profile) { super(profile); }

    public class_8685 method_52814() {
        return new class_8685(class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png"),
                null, null, null, class_8685.class_7920.field_41123, false);
    }
}
