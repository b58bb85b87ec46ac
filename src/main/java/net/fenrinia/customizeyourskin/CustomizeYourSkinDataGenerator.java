/*
 * Fabric data-generation entry point with an empty hook, so running data generation for this mod
 * writes nothing.
 */
package net.fenrinia.customizeyourskin;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

public class CustomizeYourSkinDataGenerator implements DataGeneratorEntrypoint {
    @Override
    public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {

    }
}
