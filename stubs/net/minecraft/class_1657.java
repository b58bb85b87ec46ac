// Stand-in for Minecraft's PlayerEntity (class_1657).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 {
    private final GameProfile profile;

    public class_1657(GameProfile profile) {
        super(profile.getId());
        this.profile = profile;
    }

    public GameProfile method_7334() { return profile; }

    /**
     * Always shown here; Minecraft checks skin-part options.
     */
    public boolean method_7348(class_1664 modelPart) { return true; }

    public void method_7353(class_2561 message, boolean overlay) {}
}
