// Stand-in for Fabric API's Screens: getButtons is the screen's own list of children (in the
// stand-ins every child is a button), so a button added there is on the screen.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;

import net.minecraft.class_339;
import net.minecraft.class_437;

public final class Screens {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<class_339> getButtons(class_437 screen) { return (List) screen.field_22786; }
}
