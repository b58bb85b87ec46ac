// Stand-in for Minecraft's Screen (class_437): init(client, w, h) sets the fields, clears the
// children, calls init() and fires Fabric API's ScreenEvents.AFTER_INIT; a click goes to the
// child under the mouse. Drawing does nothing.
package net.minecraft;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    public class_327 field_22793;
    public final List<class_364> field_22786 = new ArrayList<>();

    protected class_437(class_2561 title) {}

    public void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22789 = width;
        field_22790 = height;
        // A new text renderer is made on each init, where Minecraft's Screen takes the client's
        // own.
        field_22793 = new class_327();
        field_22786.clear();
        method_25426();
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    protected void method_25426() {}

    protected <T extends class_364> T method_37063(T child) {
        field_22786.add(child);
        return child;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {}

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {}

    public boolean method_25421() { return true; }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : field_22786) {
            if (child.method_25402(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    /**
     * Scrolls and drags reach no child here, while Minecraft's Screen passes them on to its
     * children.
     */
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) { return false; }

    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) { return false; }
}
