// Stand-in for Fabric API's FabricDataGenerator: the output dir where registered providers would
// write. It offers no providers, so nothing is written.
package net.fabricmc.fabric.api.datagen.v1;

import java.nio.file.Path;

public final class FabricDataGenerator {
    private final Path outputDir;

    public FabricDataGenerator(Path outputDir) { this.outputDir = outputDir; }
}
