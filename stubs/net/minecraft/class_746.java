// Stand-in for Minecraft's ClientPlayerEntity (class_746), the local player: a message goes to the
// chat, printed as a "[CHAT] ..." line.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public class_746(class_638 world, GameProfile profile) { super(world, profile); }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println("[CHAT] " + message.getString());
    }
}
