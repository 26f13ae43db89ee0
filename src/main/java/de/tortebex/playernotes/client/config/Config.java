package de.tortebex.playernotes.client.config;

import eu.midnightdust.lib.config.MidnightConfig;

public class Config extends MidnightConfig {

    // "&" formatting codes, turned into "§" by Utils.getDecodedPrefix.
    @Entry public static String prefix = "&8[&bPlayerNotes&8] ";

}
