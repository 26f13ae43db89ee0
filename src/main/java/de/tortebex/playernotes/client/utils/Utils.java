/*
 * Turns the configured prefix's & codes into § formatting codes and checks whether a game profile
 * has stored notes.
 */
package de.tortebex.playernotes.client.utils;

import com.mojang.authlib.GameProfile;

import de.tortebex.playernotes.client.config.Config;
import de.tortebex.playernotes.client.main.PlayerNotesClient;

public class Utils {


    public static String getDecodedPrefix() {
        return Config.prefix.replace("&", "§");
    }

    public static boolean isNotePlayer(GameProfile gp) {
        // The profile UUID has its dashes stripped before comparing, and entries with an empty
        // note list don't count.
        return PlayerNotesClient.notePlayers.stream().anyMatch(notePlayer -> !notePlayer.notes.isEmpty() && notePlayer.uuid.equals(gp.id().toString().replace("-", "")));
    }

}
