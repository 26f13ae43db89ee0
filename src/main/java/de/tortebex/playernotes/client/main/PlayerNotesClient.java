/*
 * On client start, registers the config class, loads saved player notes from a JSON file under the
 * config folder into a shared static list, then registers the command. A missing file is created
 * empty instead of read, and the list keeps its empty default.
 */
package de.tortebex.playernotes.client.main;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.tortebex.playernotes.client.commands.PlayerNotesCommand;
import de.tortebex.playernotes.client.config.Config;
import de.tortebex.playernotes.client.objects.NotePlayer;

import eu.midnightdust.lib.config.MidnightConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public class PlayerNotesClient implements ClientModInitializer {

    public static Path path = FabricLoader.getInstance().getConfigDir().resolve("PlayerNotes");
    public static Path file = path.resolve("PlayerNotes.json");

    /**
     * Read by other classes such as the note check in Utils; loading replaces the whole list, so
     * code keeping the old reference won't see loaded entries.
     */
    public static CopyOnWriteArrayList<NotePlayer> notePlayers = new CopyOnWriteArrayList<>();

    public void onInitializeClient() {
        MidnightConfig.init("playernotes", Config.class);
        iniNotePlayers();

        PlayerNotesCommand.register();
    }

    public static void iniNotePlayers() {
        try {
            Files.createDirectories(path);
            if (!Files.exists(file)) {
                Files.createFile(file);
            } else {
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                notePlayers = gson.fromJson(Files.readString(file), new TypeToken<CopyOnWriteArrayList<NotePlayer>>(){}.getType());
                // Gson returns null for blank file content, so an existing but empty file still
                // leaves a usable empty list.
                if (notePlayers == null) notePlayers = new CopyOnWriteArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
