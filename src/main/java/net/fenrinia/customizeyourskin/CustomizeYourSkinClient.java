/*
 * Adds a "Wardrobe" button to each class_433 screen once it finishes initializing, and the button
 * opens a SkinEditorScreen that keeps that screen as its parent. The two static fields hold the
 * skin id and model that PlayerSkinMixin reads.
 */
package net.fenrinia.customizeyourskin;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_8685;

public class CustomizeYourSkinClient implements ClientModInitializer {
    /**
     * Null means no override, and PlayerSkinMixin then lets the original method run.
     */
    public static class_2960 customSkinId = null;
    public static class_8685.class_7920 customSkinModel = class_8685.class_7920.field_41123;

    @Override
    public void onInitializeClient() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (screen instanceof class_433) {
                // The button is 204 wide and centred horizontally: at a scaled width of 400 its
                // left edge is 200 - 102 = 98. Its y sits 144 below a quarter of the height.
                Screens.getButtons(screen).add(
                        class_4185.method_46430(class_2561.method_30163("Wardrobe"), button ->
                                client.method_1507(new SkinEditorScreen(screen))
                        ).method_46434(scaledWidth / 2 - 102, scaledHeight / 4 + 144, 204, 20).method_46431()
                );
            }
        });
    }
}
