/*
 * Checks the PlayerNotes client mod end to end through the launcher in Main and a local HTTP
 * profile API that reads players.txt. The mod is loaded once inside this JVM over the shared
 * folder, with a prefix and notes written beforehand, so Utils can be called directly. Every
 * command test instead starts a separate JVM through play, with its own game folder: it types chat
 * lines on standard input and checks the printed output or the saved notes file. Successive play
 * calls in one test share that folder, so notes carry over between them.
 */
package de.tortebex.playernotes.client;

import com.google.gson.Gson;
import com.mojang.api.ProfileApi;
import com.mojang.authlib.GameProfile;
import de.tortebex.playernotes.client.objects.NotePlayer;
import de.tortebex.playernotes.client.utils.Utils;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mod as the stand-in launcher loads it, one game per run, against the profile API stand-in. */
class PlayerNotesTest {

    /**
     * Undashed UUIDs, as players.txt and the saved notes hold them; dashed converts them for
     * GameProfile.
     */
    static final String STEVE = "a448effb07ae45e28b5054655536caf7";
    static final String ALEX = "700562f6e9984319909aa49edb0d93d9";
    static final String JEB = "3c1f7e0e5a7a4d4f9d7d2b1e6c0a9b8f";

    /**
     * One folder for the whole class, holding players.txt and the in-process game's config.
     */
    @TempDir
    static Path shared;
    /**
     * The API handler rereads this file on each request, so a test that edits it changes later
     * lookups.
     */
    static Path players;
    static int port;

    /**
     * A fresh folder per test, so each test starts without notes.
     */
    @TempDir
    Path game;

    @BeforeAll
    static void startProfileApiAndLoadModHere() throws Exception {
        players = shared.resolve("players.txt");
        Files.writeString(players, STEVE + " Steve\n" + ALEX + " Alex\n" + JEB + " Jeb\n");
        // Port 0 takes any free port; a limit of Integer.MAX_VALUE means this server never answers
        // 429.
        port = ProfileApi.start(0, players, Integer.MAX_VALUE).getAddress().getPort();

        // Loaded once in this JVM too, for the jobs that are no command.
        Files.createDirectories(shared.resolve("config/PlayerNotes"));
        // Written before the mod loads, so the in-process config holds "&aNotes &r", which
        // settingsPrefixHasItsColourCodesDecoded expects decoded.
        Files.writeString(shared.resolve("config/playernotes.json"), "{\"prefix\": \"&aNotes &r\"}");
        // Steve has one note and Alex an empty list; hasNotesOnlyForAProfileWithANote depends on
        // both.
        Files.writeString(shared.resolve("config/PlayerNotes/PlayerNotes.json"),
                "[{\"uuid\":\"" + STEVE + "\",\"nameAtCreation\":\"Steve\",\"notes\":[{\"id\":0,\"note\":\"x\"}]},"
                        + "{\"uuid\":\"" + ALEX + "\",\"nameAtCreation\":\"Alex\",\"notes\":[]}]");
        // Empty input makes Main's chat loop read end of stream at once, so main returns once the
        // mod is loaded.
        System.setIn(new ByteArrayInputStream(new byte[0]));
        Main.main(new String[]{"--gameDir", shared.toString()});
    }

    /** Starts the game with the mod, types the lines into chat and returns what it printed. */
    static String play(Path gameDir, int apiPort, String... lines) throws Exception {
        // Same classpath in a new JVM; the API's address goes in as the playernotes.mojangApi
        // property, and Steve is online besides the local player Me.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dplayernotes.mojangApi=http://127.0.0.1:" + apiPort, "-cp", System.getProperty("java.class.path"),
                Main.class.getName(), "--gameDir", gameDir.toString(), "--username", "Me", "--online", "Steve:" + STEVE)
                .redirectErrorStream(true).start();
        // Closing the stream ends Main's chat loop, so the child exits and readAllBytes below can
        // return.
        try (OutputStream chat = process.getOutputStream()) {
            chat.write((String.join("\n", lines) + "\n").getBytes(UTF_8));
        }
        // Read all output before waitFor, so a full pipe cannot stall the child.
        String printed = new String(process.getInputStream().readAllBytes(), UTF_8);
        process.waitFor();
        return printed;
    }

    String play(String... lines) throws Exception {
        return play(game, port, lines);
    }

    static void shows(String printed, String... texts) {
        for (String text : texts) assertTrue(printed.contains(text), () -> "no \"" + text + "\" in:\n" + printed);
    }

    static UUID dashed(String uuid) {
        // Puts dashes after the 8th, 12th, 16th and 20th characters:
        // a448effb07ae45e28b5054655536caf7 becomes a448effb-07ae-45e2-8b50-54655536caf7.
        return UUID.fromString(uuid.replaceFirst("(.{8})(.{4})(.{4})(.{4})", "$1-$2-$3-$4-"));
    }

    NotePlayer[] saved() throws Exception {
        return new Gson().fromJson(Files.readString(game.resolve("config/PlayerNotes/PlayerNotes.json")), NotePlayer[].class);
    }

    @Test
    void loadCreatesTheFilesAndAnEmptyFileGivesNoNotes() throws Exception {
        // The first start creates the files; the second loads the empty notes file, which must
        // still give no notes.
        for (int start = 0; start < 2; start++) {
            shows(play("/PlayerNotes search x"), "No notes found matching this keyword.");
            assertEquals("", Files.readString(game.resolve("config/PlayerNotes/PlayerNotes.json")));
            shows(Files.readString(game.resolve("config/playernotes.json")), "\"prefix\"");
        }
    }

    @Test
    void helpWithAndWithoutTheWord() throws Exception {
        String printed = play("/PlayerNotes", "/PlayerNotes help");
        // Splitting with limit -1 gives one more piece than there are matches, so 2 means the help
        // text was printed once per line.
        assertEquals(2, printed.split("/PlayerNotes help - Displays this dialog.", -1).length - 1, printed);
    }

    @Test
    void addResolvesTheNameAndRefusesAnUnknownOne() throws Exception {
        // A line ending in a tab prints the suggestions for the text before it; Steve is expected
        // alone on that line.
        String printed = play("/PlayerNotes add steve Good builder", "/PlayerNotes add Nobody x", "/PlayerNotes add St\t");
        // The lowercase "steve" is still stored as "Steve", since the API matches names ignoring
        // case.
        shows(printed, "The entry was added successfully.", "The name Nobody does not exist.", "\nSteve\n");
        NotePlayer steve = saved()[0];
        assertEquals(STEVE, steve.uuid);
        assertEquals("Steve", steve.nameAtCreation);
        assertEquals("Good builder", steve.notes.get(0).note);
        // The unknown name added nothing.
        assertEquals(1, saved().length);
    }

    @Test
    void viewShowsEachNoteAndSaysWhenThereIsNone() throws Exception {
        String printed = play("/PlayerNotes add Steve first", "/PlayerNotes add Steve second", "/PlayerNotes view Steve",
                "/PlayerNotes view Alex", "/PlayerNotes view \t");
        assertTrue(printed.matches("(?s).*\n0: first \\(hover: \\d{4}-\\d\\d-\\d\\dT[\\d:]+\\) \\[Delete] \\(click: /PlayerNotes del Steve 0\\)\n.*"), printed);
        shows(printed, "\n1: second (hover: ", "No notes were found for Alex", "\nSteve\n");
    }

    @Test
    void delRemovesByIdAndDropsThePlayerWithNoNoteLeft() throws Exception {
        shows(play("/PlayerNotes add Steve a", "/PlayerNotes add Steve b", "/PlayerNotes del Steve 5", "/PlayerNotes del Steve 0"),
                "No notes found matching id 5", "The entry was deleted successfully.");
        // Ids are not renumbered: deleting 0 leaves the other note with id 1.
        assertEquals(1, saved()[0].notes.get(0).id);
        shows(play("/PlayerNotes del Steve 1"), "The entry was deleted successfully.");
        // Deleting the last note removes the player from the file.
        assertEquals(0, saved().length);
    }

    @Test
    void listShowsEveryPlayerWithNotes() throws Exception {
        shows(play("/PlayerNotes add Steve a", "/PlayerNotes add Alex b", "/PlayerNotes list"),
                "Steve [View] (click: /PlayerNotes view Steve)", "Alex [View] (click: /PlayerNotes view Alex)");
    }

    @Test
    void listStopsWhenTheApiIsRateLimited() throws Exception {
        play("/PlayerNotes add Steve a", "/PlayerNotes add Alex b");
        // A second server over the same file with limit 0 answers 429 to every request.
        String printed = play(game, ProfileApi.start(0, players, 0).getAddress().getPort(), "/PlayerNotes list");
        // Two pieces means exactly one "rate limited" message, not one per player.
        assertEquals(2, printed.split("rate limited", -1).length, printed);
        assertFalse(printed.contains("[View]"), printed);
    }

    @Test
    void renamedPlayerShowsTheNameAtCreation() throws Exception {
        play("/PlayerNotes add Jeb a");
        // Jeb's UUID now resolves to Jeb2, while the stored nameAtCreation stays Jeb.
        Files.writeString(players, Files.readString(players).replace(" Jeb\n", " Jeb2\n"));
        shows(play("/PlayerNotes list", "/PlayerNotes view Jeb2"), "Jeb2 (Jeb) [View] (click: /PlayerNotes view Jeb2)", "\n0: a (Jeb) (hover: ");
    }

    @Test
    void listOnlineShowsOnlyPlayersOnline() throws Exception {
        String printed = play("/PlayerNotes add Steve a", "/PlayerNotes add Alex b", "/PlayerNotes listOnline");
        shows(printed, "Steve [View] (click: /PlayerNotes view Steve)");
        assertFalse(printed.contains("Alex [View]"), printed);
    }

    @Test
    void searchIgnoresCaseAndSaysWhenNothingMatches() throws Exception {
        String printed = play("/PlayerNotes add Steve Good Builder", "/PlayerNotes add Alex griefer", "/PlayerNotes search builder",
                "/PlayerNotes search nothing");
        shows(printed, "0 (Steve): Good Builder [Delete] (click: /PlayerNotes del Steve 0)", "No notes found matching this keyword.");
        assertFalse(printed.contains("griefer ["), printed);
    }

    @Test
    void searchOnlineLeavesOutPlayersOffline() throws Exception {
        // Upper-case GRIEF matching "griefer" shows the search ignores case.
        String printed = play("/PlayerNotes add Steve griefer", "/PlayerNotes add Alex griefer", "/PlayerNotes searchOnline GRIEF");
        shows(printed, "0 (Steve): griefer [Delete]");
        assertFalse(printed.contains("(Alex)"), printed);
    }

    @Test
    void settingsPrefixHasItsColourCodesDecoded() {
        assertEquals("§aNotes §r", Utils.getDecodedPrefix());
    }

    @Test
    void hasNotesOnlyForAProfileWithANote() {
        assertTrue(Utils.isNotePlayer(new GameProfile(dashed(STEVE), "Steve")));
        // Alex has an entry, but its notes list is empty.
        assertFalse(Utils.isNotePlayer(new GameProfile(dashed(ALEX), "Alex")));
    }

    @Test
    void notesAreKeptAcrossRestartsAndIdsFollowTheHighest() throws Exception {
        // Ids 0, 1 and 2 are made, then 1 is deleted. The highest left is 2, so "d" must get 3,
        // whereas a count of the notes would give 2.
        play("/PlayerNotes add Steve a", "/PlayerNotes add Steve b", "/PlayerNotes add Steve c", "/PlayerNotes del Steve 1");
        String printed = play("/PlayerNotes add Steve d", "/PlayerNotes view Steve");
        shows(printed, "\n0: a (", "\n2: c (", "\n3: d (");
        assertFalse(printed.contains("\n1: "), printed);
    }
}
