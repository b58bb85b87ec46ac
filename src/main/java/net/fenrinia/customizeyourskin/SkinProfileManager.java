/*
 * Persists skin-editor state under the Fabric config directory in a subfolder named
 * customizeyourskin. It keeps a pretty-printed JSON profile with a model type and a
 * string-to-string item map, plus a copied base skin PNG. The load and save methods create the
 * folder when it is missing. Methods that catch I/O errors print the trace and then return a
 * default ProfileData or null, or do nothing, so those callers never receive the exception.
 */
package net.fenrinia.customizeyourskin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_8685;

public class SkinProfileManager {
    private static final Path CONFIG_DIR = FabricLoader.getInstance().getConfigDir().resolve("customizeyourskin");
    private static final Path PROFILE_FILE = CONFIG_DIR.resolve("profile.json");
    private static final Path BASE_SKIN_FILE = CONFIG_DIR.resolve("base_skin.png");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static class ProfileData {
        /**
         * saveProfile only ever writes "wide" or "slim", but a loaded file keeps whatever string
         * it holds here.
         */
        public String modelType = "wide";

        public Map<String, String> items = new HashMap<>();
    }

    public static ProfileData loadProfile() {
        try {
            if (!Files.exists(CONFIG_DIR)) Files.createDirectories(CONFIG_DIR);
            if (!Files.exists(PROFILE_FILE)) return new ProfileData();

            try (Reader reader = Files.newBufferedReader(PROFILE_FILE)) {
                ProfileData data = GSON.fromJson(reader, ProfileData.class);
                // Gson returns null for an empty file, so a blank profile.json also falls back to
                // defaults.
                return data != null ? data : new ProfileData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ProfileData();
        }
    }

    public static void saveProfile(class_8685.class_7920 model, Map<String, String> currentItems) {
        try {
            if (!Files.exists(CONFIG_DIR)) Files.createDirectories(CONFIG_DIR);

            ProfileData data = new ProfileData();
            // Any model other than field_41123 is stored as "slim", so the stored value has only
            // two outcomes.
            data.modelType = model == class_8685.class_7920.field_41123 ? "wide" : "slim";
            data.items = new HashMap<>(currentItems);

            try (Writer writer = Files.newBufferedWriter(PROFILE_FILE)) {
                GSON.toJson(data, writer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveBaseSkin(File sourceFile) {
        try {
            if (!Files.exists(CONFIG_DIR)) Files.createDirectories(CONFIG_DIR);
            // REPLACE_EXISTING lets a newly chosen file overwrite the previous base skin. Without
            // it, a second save would throw FileAlreadyExistsException and be swallowed by the
            // catch.
            Files.copy(sourceFile.toPath(), BASE_SKIN_FILE, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no base skin exists or opening fails. Otherwise the caller owns the stream
     * and must close it.
     */
    public static InputStream getBaseSkinStream() {
        try {
            if (!Files.exists(BASE_SKIN_FILE)) return null;
            return Files.newInputStream(BASE_SKIN_FILE);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the other methods, this only checks the file and never creates the folder.
     */
    public static boolean hasBaseSkin() {
        return Files.exists(BASE_SKIN_FILE);
    }
}
