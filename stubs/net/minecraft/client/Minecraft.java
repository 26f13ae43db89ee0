// Stand-in for Minecraft: the client, with the joined world and one client thread that runs the
// tasks handed to execute in order.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Minecraft {

    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public LocalPlayer player;
    public ClientPacketListener connection;
    private Thread clientThread;
    // The client thread, and every thread started from it, belongs to this group.
    private final ThreadGroup threads = new ThreadGroup("Client");
    private final ExecutorService tasks = Executors.newSingleThreadExecutor(task -> {
        clientThread = new Thread(threads, task, "Render thread");
        clientThread.setDaemon(true);
        return clientThread;
    });

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Runs the task on the client thread: at once when called there, else after the tasks before it. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == clientThread) task.run();
        else tasks.execute(task);
    }
}
