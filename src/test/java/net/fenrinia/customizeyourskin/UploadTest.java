/*
 * Checks Apply's upload against a local SkinService whose address the mod reads from the
 * customizeyourskin.skinApiUrl property, cleared after each test. A good upload sends the
 * composite with its variant, closes the screen and dresses the local player in the texture under
 * CustomizeYourSkinClient.customSkinId. Failures keep the editor open with an Error! button and
 * leave customSkinId null.
 */
package net.fenrinia.customizeyourskin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.net.ServerSocket;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.class_1011;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_745;
import net.minecraft.class_8685;
import standin.SkinService;

class UploadTest {
    /**
     * Serves as both the service's expected token and the session token, so the two match.
     */
    private static final String TOKEN = "test-token-0123456789";
    private SkinService service;

    private SkinEditorScreen editorUploadingTo(String serviceToken, String sessionToken) throws Exception {
        service = new SkinService(serviceToken);
        System.setProperty("customizeyourskin.skinApiUrl", service.url());
        return Game.wardrobe(Game.start(sessionToken));
    }

    @AfterEach
    void stop() {
        // service is null in a test that never started one; the failure test closes its first
        // service itself because the field is then overwritten.
        if (service != null) service.close();
        System.clearProperty("customizeyourskin.skinApiUrl");
    }

    @Test
    void applyUploadsTheCompositeAndWearsIt() throws Exception {
        SkinEditorScreen editor = editorUploadingTo(TOKEN, TOKEN);
        class_310 client = class_310.method_1551();
        editor.method_25402(80, 60, 0);
        Game.apply(client, editor);

        assertEquals("classic", service.acceptedVariant);
        // Chat is read from captured standard output; §a is the green formatting code, §c below
        // the red one.
        assertTrue(Game.chat().contains("[CHAT] \u00a7aSkin updated and saved!"), Game.chat());
        assertNull(client.field_1755);
        class_8685 skin = client.field_1724.method_52814();
        assertSame(CustomizeYourSkinClient.customSkinId, skin.texture());
        class_1011 worn = Game.image(skin);
        // All 64x64 pixels of the worn texture must equal the uploaded image.
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) assertEquals(worn.method_61940(x, y), service.acceptedSkin.getRGB(x, y), x + "," + y);
        }
        assertEquals(0xFF00FF00, worn.method_61940(3, 0));
    }

    @Test
    void slimModelUploadsVariantSlim() throws Exception {
        SkinEditorScreen editor = editorUploadingTo(TOKEN, TOKEN);
        Game.press(editor, "Steve");
        Game.apply(class_310.method_1551(), editor);
        assertEquals("slim", service.acceptedVariant);
        // Variant slim goes with model field_41122 on the local player.
        assertEquals(class_8685.class_7920.field_41122, class_310.method_1551().field_1724.method_52814().model());
    }

    @Test
    void failedUploadsShowErrorAndKeepTheSkin() throws Exception {
        // No token: the session check refuses before any request; the profile is saved all the same.
        SkinEditorScreen editor = editorUploadingTo(TOKEN, "");
        Game.apply(class_310.method_1551(), editor);
        assertNotNull(Game.button(editor, "Error!"));
        assertTrue(Game.chat().contains("[CHAT] \u00a7c[SkinUploader] "), Game.chat());
        // An empty session token is refused before any request reaches the service.
        assertEquals(0, service.requests.get());
        assertTrue(Game.profile().contains("\"wide\""));
        service.close();

        // Refused by the service (another token), then no service at all.
        int closedPort;
        // Binds a free port and closes it again, so the second URL points at a port with nothing
        // listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        editorUploadingTo("another-token-0123456789", TOKEN);
        for (String url : new String[]{service.url(), "http://127.0.0.1:" + closedPort + "/minecraft/profile/skins"}) {
            System.setProperty("customizeyourskin.skinApiUrl", url);
            // A fresh wardrobe for each URL, opened after the property changes.
            editor = Game.wardrobe(class_310.method_1551());
            Game.apply(class_310.method_1551(), editor);
            assertNotNull(Game.button(editor, "Error!"), url);
            assertSame(editor, class_310.method_1551().field_1755);
            assertNull(CustomizeYourSkinClient.customSkinId);
        }
        assertNull(service.acceptedVariant);
        // Only the refusing service counts requests: it got one and accepted none.
        assertEquals(1, service.requests.get());
    }

    @Test
    void onlyTheLocalPlayerWearsTheCustomSkinAndOnlyWhileItIsSet() throws Exception {
        class_310 client = Game.start("");
        class_745 other = new class_745(client.field_1687, new GameProfile(UUID.randomUUID(), "Other"));
        class_8685 ownSkin = client.field_1724.method_52814();
        class_2960 custom = class_2960.method_60655("customizeyourskin", "combined_1");

        CustomizeYourSkinClient.customSkinId = custom;
        assertEquals(custom, client.field_1724.method_52814().texture());
        // The other player's skin stays equal to the local player's own skin, untouched by
        // customSkinId.
        assertEquals(other.method_52814(), ownSkin);
        CustomizeYourSkinClient.customSkinId = null;
        assertEquals(ownSkin, client.field_1724.method_52814());
    }
}
