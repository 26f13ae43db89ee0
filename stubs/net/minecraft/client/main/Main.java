// Stand-in for the game and Fabric Loader: loads the mods named by each fabric.mod.json on the
// classpath, joins a world as --username/--uuid with the --online NAME:UUID players, and reads
// chat from standard input: "/..." runs a client command, a line ending in a tab prints the
// suggestions for the text before it. After each line it waits until the threads the mods started
// from the client thread have ended and their messages are printed.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Main {

    private static ThreadGroup clientThreads;

    public static void main(String[] args) throws Exception {
        String username = "Player";
        String uuid = null;
        List<PlayerInfo> players = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--gameDir" -> FabricLoader.gameDir = Path.of(args[i + 1]);
                case "--username" -> username = args[i + 1];
                case "--uuid" -> uuid = args[i + 1];
                case "--online" -> players.add(playerInfo(args[i + 1].split(":")[1], args[i + 1].split(":")[0]));
            }
        }

        for (URL modJson : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(modJson.openStream(), UTF_8)) {
                for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                    ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
                }
            }
        }
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.listeners.forEach(listener -> listener.register(dispatcher, null));

        Minecraft minecraft = Minecraft.getInstance();
        if (uuid == null) uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(UTF_8)).toString();
        players.add(0, playerInfo(uuid, username));
        minecraft.connection = new ClientPacketListener(players);
        minecraft.player = new LocalPlayer();
        minecraft.level = new ClientLevel();
        clientThreads = CompletableFuture.supplyAsync(() -> Thread.currentThread().getThreadGroup(), minecraft::execute).join();

        FabricClientCommandSource source = new FabricClientCommandSource() {};
        BufferedReader chat = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = chat.readLine()) != null; settle()) {
            if (line.endsWith("\t")) {
                String partial = line.substring(line.startsWith("/") ? 1 : 0, line.length() - 1);
                System.out.println(String.join(" ", dispatcher.getCompletionSuggestions(partial, source).join().list()));
            } else if (line.startsWith("/")) {
                String command = line.substring(1);
                minecraft.execute(() -> {
                    try {
                        dispatcher.execute(command, source);
                    } catch (RuntimeException e) {
                        System.out.println(e.getMessage());
                    }
                });
            }
        }
    }

    /** Takes the UUID with or without dashes. */
    private static PlayerInfo playerInfo(String uuid, String name) {
        return new PlayerInfo(new GameProfile(UUID.fromString(uuid.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5")), name));
    }

    /**
     * Waits until only the client thread is left in its group and it has run all it was handed,
     * with no thread made meanwhile (thread ids count up with each thread made).
     */
    private static void settle() throws InterruptedException {
        long lastThreadId = new Thread().getId();
        while (true) {
            boolean busy = clientThreads.activeCount() > 1;
            CompletableFuture.runAsync(() -> {}, Minecraft.getInstance()::execute).join();
            long threadId = new Thread().getId();
            if (!busy && threadId == lastThreadId + 1) return;
            lastThreadId = threadId;
            Thread.sleep(10);
        }
    }
}
