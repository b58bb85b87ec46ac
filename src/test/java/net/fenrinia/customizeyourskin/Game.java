package net.fenrinia.customizeyourskin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_742;
import net.minecraft.class_8685;

/** The game as the host starts it (game dir target/game, the mod's client entrypoint), driven as a player would. */
final class Game {
    static final Path CONFIG = Path.of("target/game/config/customizeyourskin");
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    static {
        FabricLoader.getInstance().setGameDir(Path.of("target/game"));
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        System.setOut(new PrintStream(OUT, true));
    }

    /** A fresh client with no saved profile, no custom skin and an empty chat. */
    static class_310 start(String token) throws Exception {
        if (Files.exists(CONFIG)) {
            try (Stream<Path> files = Files.walk(CONFIG)) {
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(file);
            }
        }
        CustomizeYourSkinClient.customSkinId = null;
        OUT.reset();
        return new class_310(new class_320(token), "Player");
    }

    /** Esc, then the pause menu's Wardrobe button. */
    static SkinEditorScreen wardrobe(class_310 client) {
        client.method_1507(new class_433(true));
        client.field_1755.method_25402(140, 250, 0);
        return (SkinEditorScreen) client.field_1755;
    }

    static class_339 button(class_437 screen, String label) {
        return Screens.getButtons(screen).stream().filter(b -> b.method_25369().getString().endsWith(label)).findFirst().orElse(null);
    }

    static void press(class_437 screen, String label) {
        class_339 button = button(screen, label);
        screen.method_25402(button.method_46426() + 1, button.method_46427() + 1, 0);
    }

    /** Presses Apply and runs the game loop until the upload has answered. */
    static void apply(class_310 client, class_437 screen) throws InterruptedException {
        press(screen, "Apply");
        for (int tick = 0; tick < 500 && client.field_1755 == screen && button(screen, "Saving...") != null; tick++) {
            client.runTasks();
            Thread.sleep(20);
        }
        client.runTasks();
    }

    /** Renders the screen and returns the skin of the player it drew. */
    static class_8685 preview(class_437 screen) {
        screen.method_25394(new class_332(), 0, 0, 0);
        return ((class_742) class_490.drawnEntity).method_52814();
    }

    static class_1011 image(class_8685 skin) {
        return ((class_1043) class_310.method_1551().method_1531().method_4619(skin.texture())).method_4525();
    }

    static String chat() { return OUT.toString(); }

    static String profile() throws Exception { return Files.readString(CONFIG.resolve("profile.json")); }
}
