// Stand-in for the game's start, net.minecraft.client.main.Main: joins a world as --username
// (game dir --gameDir, default run) with a session that holds no access token, calls every
// "client" entrypoint, then plays the lines read from standard input:
//   esc | click X Y | scroll X Y AMOUNT | drag X Y DX DY | quit
// Like the game loop it runs the queued tasks every tick (50 ms), takes one line a tick, renders
// the open screen after each line (quit too) and prints it with its buttons. With -Dfabric-api.datagen it
// runs every "fabric-datagen" entrypoint instead (output: -Dfabric-api.datagen.output-dir).
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_433;
import net.minecraft.class_437;

public class Main {
    public static void main(String[] args) throws Exception {
        String gameDir = "run";
        String username = "Player";
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) gameDir = args[++i];
            else if (args[i].equals("--username")) username = args[++i];
        }
        FabricLoader loader = FabricLoader.getInstance();
        loader.setGameDir(Path.of(gameDir));

        if (System.getProperty("fabric-api.datagen") != null) {
            FabricDataGenerator generator = new FabricDataGenerator(Path.of(System.getProperty("fabric-api.datagen.output-dir", gameDir + "/generated")));
            loader.getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class).forEach(entrypoint -> entrypoint.onInitializeDataGenerator(generator));
            return;
        }

        class_310 client = new class_310(new class_320(""), username);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);

        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = lines.readLine()) != null; ) input.add(line);
            } catch (Exception ignored) {
            }
            input.add("quit");
        });
        reader.setDaemon(true);
        reader.start();

        while (true) {
            Thread.sleep(50);
            client.runTasks();
            String line = input.poll();
            if (line == null || line.isBlank()) continue;
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("quit")) break;
            class_437 screen = client.field_1755;
            double[] numbers = new double[words.length];
            for (int i = 1; i < words.length; i++) numbers[i] = Double.parseDouble(words[i]);
            switch (words[0]) {
                case "esc" -> client.method_1507(screen == null ? new class_433(true) : null);
                case "click" -> { if (screen != null) screen.method_25402(numbers[1], numbers[2], 0); }
                case "scroll" -> { if (screen != null) screen.method_25401(numbers[1], numbers[2], 0, numbers[3]); }
                case "drag" -> { if (screen != null) screen.method_25403(numbers[1], numbers[2], 0, numbers[3], numbers[4]); }
                default -> System.out.println("Unknown line: " + line);
            }
            print(client.field_1755);
        }
        client.runTasks();
        print(client.field_1755);
    }

    private static void print(class_437 screen) {
        if (screen == null) {
            System.out.println("Screen: none");
            return;
        }
        screen.method_25394(new class_332(), 0, 0, 0);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (class_339 button : Screens.getButtons(screen)) {
            System.out.println("  [" + button.method_25369().getString() + "] x=" + button.method_46426() + " y=" + button.method_46427()
                    + " " + button.method_25368() + "x" + button.method_25364());
        }
    }
}
