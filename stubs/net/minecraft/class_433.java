// Stand-in for Minecraft's GameMenuScreen (class_433), the pause menu, with none of its own buttons.
package net.minecraft;

public class class_433 extends class_437 {
    public class_433(boolean showMenu) { super(class_2561.method_30163("Game Menu")); }
}
