// Stand-in for Minecraft's MinecraftClient (class_310): the world, the local player, a 480x400
// scaled window and the open screen; tasks passed to execute wait for the host loop (runTasks).
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static class_310 instance;
    private final class_320 session;
    private final class_3300 resourceManager = new class_3300();
    private final class_1060 textureManager = new class_1060();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public class_638 field_1687 = new class_638();
    public class_746 field_1724;
    public class_437 field_1755;

    /** Joins a world as an offline player named username; becomes the running client. */
    public class_310(class_320 session, String username) {
        this.session = session;
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8));
        this.field_1724 = new class_746(field_1687, new GameProfile(uuid, username));
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public class_320 method_1548() { return session; }

    public class_3300 method_1478() { return resourceManager; }

    public class_1060 method_1531() { return textureManager; }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, 480, 400);
    }

    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks, as the game loop does every frame. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
