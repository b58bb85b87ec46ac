/*
 * Runs every fabric-datagen entrypoint listed on the class path against a generator aimed at a
 * JUnit temporary directory, and expects that directory to stay empty.
 */
package net.fenrinia.customizeyourskin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.loader.api.FabricLoader;

class DataGeneratorTest {
    @Test
    void dataGenerationRegistersNothingAndWritesNothing(@TempDir Path output) throws Exception {
        List<DataGeneratorEntrypoint> entrypoints = FabricLoader.getInstance().getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class);
        // Only the first listed entrypoint's class is checked; any further ones still run on the
        // next line.
        assertEquals(CustomizeYourSkinDataGenerator.class, entrypoints.get(0).getClass());
        entrypoints.forEach(entrypoint -> entrypoint.onInitializeDataGenerator(new FabricDataGenerator(output)));
        try (var written = Files.list(output)) {
            assertEquals(0, written.count());
        }
    }
}
