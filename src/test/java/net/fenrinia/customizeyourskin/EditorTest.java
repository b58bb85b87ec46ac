/*
 * Drives the skin editor as a player would, through Game's clicks at fixed points of the 480x400
 * scaled window. It checks the preview player's skin, its texture pixels and the profile.json that
 * Apply writes. Every test begins with Game.start, which empties the config folder, so a profile
 * or base skin written before the wardrobe opens is what the editor loads. Until a sidebar letter
 * is clicked, the slots at (80, 60) and (128, 60) are glasses g1 and g2.
 */
package net.fenrinia.customizeyourskin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_1011;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_433;
import net.minecraft.class_490;
import net.minecraft.class_8685;

class EditorTest {
    /**
     * Opaque base colour, also the expected pixel wherever nothing covers the base.
     */
    private static final int BASE = 0xFF640A14;

    /**
     * Compares parsed JSON trees, so key order and whitespace in the file do not matter.
     */
    private static void assertProfile(String expected) throws Exception {
        assertEquals(JsonParser.parseString(expected), JsonParser.parseString(Game.profile()));
    }

    /**
     * The folder must be created first, since Game.start deletes the whole config folder.
     */
    private static void saveProfile(String json) throws Exception {
        Files.createDirectories(Game.CONFIG);
        Files.writeString(Game.CONFIG.resolve("profile.json"), json);
    }

    /** Renders the editor and reads a pixel of the skin on its preview player. */
    private static int previewPixel(SkinEditorScreen editor, int x, int y) {
        return Game.image(Game.preview(editor)).method_61940(x, y);
    }

    private static int[] row(class_1011 image) {
        int[] pixels = new int[6];
        for (int x = 0; x < 6; x++) pixels[x] = image.method_61940(x, 0);
        return pixels;
    }

    @Test
    void pauseMenuGetsWardrobeButtonThatOpensTheEditor() throws Exception {
        class_310 client = Game.start("");
        class_433 pause = new class_433(true);
        client.method_1507(pause);
        class_339 wardrobe = Game.button(pause, "Wardrobe");
        // Bounds x 138, y 244, 204 by 20 contain the (140, 250) click that every test uses to open
        // the editor.
        assertEquals(List.of(138, 244, 204, 20), List.of(wardrobe.method_46426(), wardrobe.method_46427(), wardrobe.method_25368(), wardrobe.method_25364()));

        pause.method_25402(140, 250, 0);
        assertEquals(SkinEditorScreen.class, client.field_1755.getClass());
    }

    @Test
    void backReturnsToThePauseMenu() throws Exception {
        class_310 client = Game.start("");
        class_433 pause = new class_433(true);
        client.method_1507(pause);
        pause.method_25402(140, 250, 0);
        Game.press(client.field_1755, "Back");
        assertSame(pause, client.field_1755);
        // One button after the round trip means coming back did not add a second Wardrobe button.
        assertEquals(1, Screens.getButtons(pause).size());
    }

    @Test
    void restoresSavedSlimProfileAndBaseSkinAndBlendsLayersOverIt() throws Exception {
        class_310 client = Game.start("");
        saveProfile("{\"modelType\":\"slim\",\"items\":{\"GLASSES\":\"g1\"}}");
        BufferedImage base = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        base.setRGB(0, 0, 6, 1, new int[]{BASE, 0, 0x40640A14, BASE, BASE, 0}, 0, 6);
        ImageIO.write(base, "png", Game.CONFIG.resolve("base_skin.png").toFile());

        SkinEditorScreen editor = Game.wardrobe(client);
        assertNotNull(Game.button(editor, "Alex"));
        // The expected x 0 pixel below mixes the glasses' 0xC8 red at alpha 0x80 with the base's
        // 0x64: 200*128/255 + 100*127/255 ≈ 150 = 0x96.
        class_8685 skin = Game.preview(editor);
        // A slim profile gives field_41122, the model that UploadTest pairs with variant slim.
        assertEquals(class_8685.class_7920.field_41122, skin.model());
        // The base goes over a transparent canvas, so its half-transparent pixel blends to 0x40190205;
        // glasses_1 (test data) is 0x80C86432 at x 0 to 2, opaque green at 3, transparent beyond.
        assertEquals(Arrays.toString(new int[]{0xFF963723, 0x80643219, 0x8070331B, 0xFF00FF00, BASE, 0}), Arrays.toString(row(Game.image(skin))));

        // Only the base remains, and the saved profile keeps slim with an empty item map.
        Game.press(editor, "Take Everything Off");
        // 0x40190205 is 0x40640A14 with each colour scaled by 64/255: 100 to 25, 10 to 2, 20 to 5.
        assertEquals(Arrays.toString(new int[]{BASE, 0, 0x40190205, BASE, BASE, 0}), Arrays.toString(row(Game.image(Game.preview(editor)))));
        Game.apply(client, editor);
        assertProfile("{\"modelType\":\"slim\",\"items\":{}}");
    }

    @Test
    void missingEmptyCorruptOrUnknownProfileGivesDefaults() throws Exception {
        // No file, an empty file, truncated JSON, and entries the editor does not know; the
        // GLASSES entry naming g9 is dropped as well.
        for (String saved : new String[]{null, "", "{\"items\":", "{\"items\":{\"CAPES\":\"cape1\",\"GLASSES\":\"g9\"}}"}) {
            class_310 client = Game.start("");
            if (saved != null) saveProfile(saved);
            SkinEditorScreen editor = Game.wardrobe(client);
            assertNotNull(Game.button(editor, "Steve"), String.valueOf(saved));
            Game.apply(client, editor);
            assertProfile("{\"modelType\":\"wide\",\"items\":{}}");
        }
    }

    @Test
    void sidebarLetterSelectsCategoryWithThreeItemsARow() throws Exception {
        class_310 client = Game.start("");
        SkinEditorScreen editor = Game.wardrobe(client);
        // (20, 350) is a sidebar letter; (120, 110) then hits the second slot of the second row,
        // which with three items a row is the fifth item, shoes5.
        editor.method_25402(20, 350, 0);
        editor.method_25402(120, 110, 0);
        Game.apply(client, editor);
        assertProfile("{\"modelType\":\"wide\",\"items\":{\"SHOES\":\"shoes5\"}}");
    }

    @Test
    void scrollIsClampedHitsTheScrolledSlotsAndResetsOnSwitch() throws Exception {
        class_310 client = Game.start("");
        SkinEditorScreen editor = Game.wardrobe(client);
        editor.method_25402(20, 220, 0);
        // Ten steps down overshoots and is clamped to the end of the suits list, where (170, 300)
        // holds suit27.
        editor.method_25401(100, 100, 0, -10);
        editor.method_25402(170, 300, 0);
        assertEquals(0xFF0000FF, previewPixel(editor, 5, 5), "suit27 is on");

        // Glasses are too few to scroll, so after the same scroll (80, 60) still picks g1.
        editor.method_25402(20, 120, 0);
        editor.method_25401(100, 100, 0, -10);
        editor.method_25402(80, 60, 0);
        // Leaving suits and returning resets its scroll, so (80, 60) picks suit1, which replaces
        // suit27.
        editor.method_25402(20, 190, 0);
        editor.method_25402(20, 220, 0);
        editor.method_25402(80, 60, 0);
        Game.apply(client, editor);
        assertProfile("{\"modelType\":\"wide\",\"items\":{\"SUITS\":\"suit1\",\"GLASSES\":\"g1\"}}");
    }

    @Test
    void clickingAnItemPutsItOnTakesItOffAndReplacesItsCategory() throws Exception {
        class_310 client = Game.start("");
        SkinEditorScreen editor = Game.wardrobe(client);
        // A second click on a worn item takes it off.
        editor.method_25402(80, 60, 0);
        assertEquals(0xFF00FF00, previewPixel(editor, 3, 0));
        editor.method_25402(80, 60, 0);
        assertEquals(0, previewPixel(editor, 3, 0));

        editor.method_25402(80, 60, 0);
        // g2 replaces g1 in the same category, and g2 leaves (3, 0) transparent.
        editor.method_25402(128, 60, 0);
        assertEquals(0, previewPixel(editor, 3, 0));
        Game.apply(client, editor);
        assertProfile("{\"modelType\":\"wide\",\"items\":{\"GLASSES\":\"g2\"}}");
    }

    @Test
    void modelButtonFlipsWideAndSlim() throws Exception {
        SkinEditorScreen editor = Game.wardrobe(Game.start(""));
        // Each press flips the model: the wide default turns into field_41122, the next press goes
        // back to field_41123.
        Game.press(editor, "Steve");
        assertEquals(class_8685.class_7920.field_41122, Game.preview(editor).model());
        Game.press(editor, "Slim");
        assertEquals(class_8685.class_7920.field_41123, Game.preview(editor).model());
        assertNotNull(Game.button(editor, "Wide"));
    }

    @Test
    void previewShowsTheCompositeAndTurnsOnlyWhenDraggedRightOfThePanel() throws Exception {
        SkinEditorScreen editor = Game.wardrobe(Game.start(""));
        editor.method_25402(80, 60, 0);
        assertEquals(0xFF00FF00, previewPixel(editor, 3, 0));
        Quaternionf start = class_490.drawnRotation;

        // A drag starting at x 100, over the panel, leaves the rotation alone; Game.preview
        // renders again before each compare.
        editor.method_25403(100, 100, 0, 50, 0);
        Game.preview(editor);
        assertEquals(start, class_490.drawnRotation);
        // The same drag starting at x 300 turns the player.
        editor.method_25403(300, 100, 0, 50, 0);
        Game.preview(editor);
        assertNotEquals(start, class_490.drawnRotation);
    }

    @Test
    void loadSkinTakesTheChosenPngAndCancelChangesNothing() throws Exception {
        class_310 client = Game.start("");
        File chosen = new File("target/chosen.png");
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(4, 0, BASE);
        ImageIO.write(image, "png", chosen);
        // The path written into the file named by ZENITY_ANSWER is taken as the chosen file; with
        // that file deleted, Load Skin changes nothing.
        File answer = new File(System.getenv("ZENITY_ANSWER"));
        Files.writeString(answer.toPath(), chosen.getAbsolutePath());

        SkinEditorScreen editor = Game.wardrobe(client);
        Game.press(editor, "Load Skin");
        assertEquals(BASE, previewPixel(editor, 4, 0));
        answer.delete();
        Game.press(editor, "Load Skin");
        assertEquals(BASE, previewPixel(editor, 4, 0));
        // A legacy 64x32 skin is refused, chosen or saved, and every later composite still works.
        File legacy = new File("target/legacy.png");
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB), "png", legacy);
        Files.writeString(answer.toPath(), legacy.getAbsolutePath());
        Game.press(editor, "Load Skin");
        answer.delete();

        // Apply wrote the base: (4, 0) still holds the earlier 64x64 pick.
        Game.apply(client, editor);
        assertEquals(BASE, ImageIO.read(Game.CONFIG.resolve("base_skin.png").toFile()).getRGB(4, 0));
        // Reopening without Game.start reads the overwritten base from disk, and the preview then
        // shows (4, 0) transparent.
        Files.copy(legacy.toPath(), Game.CONFIG.resolve("base_skin.png"), StandardCopyOption.REPLACE_EXISTING);
        assertEquals(0, previewPixel(Game.wardrobe(client), 4, 0));
    }
}
