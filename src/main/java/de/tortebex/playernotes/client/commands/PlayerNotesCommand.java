/*
 * Registers the client-side /PlayerNotes command tree and its helpers, which keep notes on players
 * keyed by account UUID in PlayerNotesClient.notePlayers. Subcommands that may need the profile
 * API (getUUID, getName) do that work on new threads. Changes to the note list and the saveToFile
 * call that follows are queued onto the client thread with Minecraft.execute. Resolved names and
 * UUIDs are memoised in two static caches, and getName returns the sentinel
 * "RECEIVED_CRITICAL_ERROR" so loops can stop after the first failed lookup. All chat output goes
 * through displayPlayerMessage, which also posts to the client thread, so background threads can
 * report safely through it.
 */
package de.tortebex.playernotes.client.commands;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import de.tortebex.playernotes.client.main.PlayerNotesClient;
import de.tortebex.playernotes.client.objects.Note;
import de.tortebex.playernotes.client.objects.NotePlayer;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;
import static com.mojang.brigadier.arguments.IntegerArgumentType.integer;
import static com.mojang.brigadier.arguments.StringArgumentType.getString;
import static com.mojang.brigadier.arguments.StringArgumentType.greedyString;
import static com.mojang.brigadier.arguments.StringArgumentType.word;
import static net.fabricmc.fabric.api.client.command.v2.ClientCommands.argument;
import static net.fabricmc.fabric.api.client.command.v2.ClientCommands.literal;

public class PlayerNotesCommand {

    /**
     * Maps a name, exactly as it was passed to getUUID, to the id the profile API returned; only
     * successful lookups are stored, and entries are never removed.
     */
    public static ConcurrentHashMap<String, String> nameToUUIDCache = new ConcurrentHashMap<>();
    /**
     * Maps a stored UUID to the current name reported by the profile API; like the other cache, it
     * is filled only on a 200 response and lives for the whole session.
     */
    public static ConcurrentHashMap<String, String> uuidToNameCache = new ConcurrentHashMap<>();

    // Base of Mojang's profile API; the setting points it at another server, such as a stand-in.
    public static String mojangApi = System.getProperty("playernotes.mojangApi", "https://api.mojang.com");

    /**
     * The listener builds the whole tree each time the dispatcher is set up. Root alone shows
     * help, and the subcommands built below are attached to root just before the single
     * dispatcher.register call.
     */
    public static void register(){



        ClientCommandRegistrationCallback.EVENT.register((commandDispatcher, commandBuildContext) -> {

            LiteralArgumentBuilder<FabricClientCommandSource> root = literal("PlayerNotes").executes(PlayerNotesCommand::displayCommandHelp);

            root.then(literal("help").executes(PlayerNotesCommand::displayCommandHelp));

            root.then(literal("listOnline").executes((commandContext -> {

                displayPlayerMessage("§b§nList of all players with notes who are currently online:");
                displayPlayerMessage(" ");

                // With no world loaded this returns 0 after the header has already been printed;
                // getConnection is only dereferenced past this check.
                if(Minecraft.getInstance().level == null) return 0;

                for(PlayerInfo player: Minecraft.getInstance().getConnection().getOnlinePlayers()){

                    // Profile ids print with dashes while stored UUIDs have none, so the dashes
                    // are stripped before comparing; the 8-4-4-4-12 hex groups become one
                    // 32-character string. Entries with an empty note list are skipped, and the
                    // first match wins.
                    Optional<NotePlayer> n = PlayerNotesClient.notePlayers.stream().filter((notePlayer -> !notePlayer.notes.isEmpty() && notePlayer.uuid.equals(player.getProfile().id().toString().replace("-","")))).findFirst();
                    // Uses the live profile name plus the stored nameAtCreation, so this listing
                    // needs no network lookup.
                    n.ifPresent(notePlayer -> displayListPlayer(player.getProfile().name(), notePlayer.nameAtCreation));

                }

                return 1;
            })));

            root.then(literal("list").executes(commandContext -> {

                displayPlayerMessage("§b§nList of all players with notes:");
                displayPlayerMessage(" ");

                // Runs on its own thread because each uncached getName call is a blocking HTTP
                // request with 5-second connect and read timeouts.
                new Thread(() -> {

                    for(NotePlayer n: PlayerNotesClient.notePlayers){

                        if(n.notes.isEmpty()) continue;
                        String name = getName(n.uuid);

                        // The sentinel means the API refused or answered unexpectedly, and getName
                        // has already printed why; breaking here avoids one error message per
                        // remaining player.
                        if(name != null && name.equals("RECEIVED_CRITICAL_ERROR")) break;
                        // A null name comes from an exception in getName; that player is skipped,
                        // but the loop goes on.
                        if(name != null)displayListPlayer(name, n.nameAtCreation);

                    }

                }).start();



                return 1;
            }));

            LiteralArgumentBuilder<FabricClientCommandSource> add = literal("add");
            add.then(argument("name", word()).suggests(PlayerNotesCommand::suggestOnlinePlayers)
                    .then(argument("note", greedyString()).executes((commandContext) -> {

                        // Held in an AtomicReference so the background lambda can replace the
                        // typed name with the API's spelling, which the queued lambda then reads.
                        AtomicReference<String> receivedName = new AtomicReference<>(getString(commandContext, "name"));

                        new Thread(() -> {


                            // getUUID prints its own message on 404, 429 or other failures and
                            // returns null, so this thread can end quietly.
                            String uuid = getUUID(receivedName.get());

                            // getName(null) returns null without a request, so calling it before
                            // the null check does no network work; the check on the next line then
                            // stops the thread.
                            String correctName = getName(uuid);
                            if(uuid == null) return;
                            // On success the typed name is replaced by the API's spelling, so a
                            // note added for "steve" is stored under the current capitalisation.
                            if(correctName != null && !correctName.equals("RECEIVED_CRITICAL_ERROR")) receivedName.set(correctName);

                            // The lookup and any mutation of notePlayers happen on the client
                            // thread, so they are serialised with the other queued changes.
                            Minecraft.getInstance().execute(() -> {


                                NotePlayer nP = getExistingNotePlayerByUUID(uuid);

                                if(nP == null){
                                    nP = new NotePlayer(new CopyOnWriteArrayList<>(), uuid, receivedName.get());
                                    PlayerNotesClient.notePlayers.add(nP);
                                }

                                // New id is one past the current highest: ids 0, 1 and 4 give 5,
                                // and an empty list gives -1 + 1 = 0. Gaps left by deletions are
                                // not reused while a higher id remains.
                                int id = nP.notes.stream().mapToInt(value -> value.id).max().orElse(-1) + 1;
                                nP.notes.add(new Note(id, getString(commandContext, "note"), receivedName.get()));

                                // Success is reported only after the file write succeeds; on
                                // failure saveToFile has already told the player.
                                if(saveToFile()) displayPlayerMessage("§aThe entry was added successfully.");

                            });


                        }).start();



                        return 1;



                    })));

            LiteralArgumentBuilder<FabricClientCommandSource> view = literal("view");
            view.then(argument("name", word()).suggests(PlayerNotesCommand::suggestNotedPlayers).executes((commandContext) -> {

                String receivedName = getString(commandContext, "name");

                new Thread(() -> {


                    // Resolves the typed name to a UUID so notes are found even if the player has
                    // renamed since they were written.
                    String uuid = getUUID(receivedName);

                    if(uuid == null) return;

                    NotePlayer nP = getExistingNotePlayerByUUID(uuid);

                    // An entry with no notes is reported the same way as a missing one.
                    if(nP == null || nP.notes.isEmpty()){
                        displayPlayerMessage("§cNo notes were found for §3"+receivedName);
                        return;
                    }

                    displayPlayerMessage("§b§nNotes for §3§n"+receivedName+":");
                    displayPlayerMessage(" ");

                    for(Note note: nP.notes){

                        MutableComponent message;

                        // The creation-time name is appended only when it differs exactly, case
                        // included, from the name that was typed.
                        if(receivedName.equals(note.nameAtCreation)) message = Component.literal("§b"+note.id+"§8:§7 "+note.note);
                        else message = Component.literal("§b"+note.id+"§8:§7 "+note.note+" (§7§o"+note.nameAtCreation+")");


                        Instant instant = Instant.ofEpochMilli(note.timestamp);

                        // Formats in the system time zone with fractional seconds dropped, so only
                        // whole seconds appear in the hover text.
                        LocalDateTime date = LocalDateTime.ofInstant(instant, ZoneId.systemDefault()).truncatedTo(ChronoUnit.SECONDS);

                        Style hoverStyle = Style.EMPTY.withHoverEvent(new HoverEvent.ShowText(Component.literal("§8" + date)));
                        // withStyle changes this component in place, so its return value can be
                        // ignored.
                        message.withStyle(hoverStyle);

                        // Clicking runs the del subcommand with the name as typed here and this
                        // note's id, which re-resolves the UUID before deleting.
                        Style deleteStyle = Style.EMPTY.withClickEvent(new ClickEvent.RunCommand("/PlayerNotes del "+receivedName+" "+note.id));

                        Component deleteButton = Component.literal("§c§l [Delete]").withStyle(deleteStyle);

                        message.append(deleteButton);

                        displayPlayerMessage(message);

                    }


                }).start();



                return 1;
            }));


            LiteralArgumentBuilder<FabricClientCommandSource> search = literal("search");
            search.then(argument("keyword", greedyString()).executes((commandContext) -> {


                String keyword = getString(commandContext, "keyword");

                new Thread(() -> {

                    boolean found = false;

                    for(NotePlayer nP : PlayerNotesClient.notePlayers){

                        for(Note note: nP.notes){

                            // Case-insensitive substring match: the keyword "ban" matches "Banned
                            // for spam". Every matching note is printed, not just the first per
                            // player.
                            if(note.note.toLowerCase().contains(keyword.toLowerCase())){

                                found = true;
                                printKeywordNote(note, nP);

                            }

                        }

                    }

                    if(!found) displayPlayerMessage("§cNo notes found matching this keyword.");


                }).start();




                return 1;
            }));

            LiteralArgumentBuilder<FabricClientCommandSource> searchOnline = literal("searchOnline");
            searchOnline.then(argument("keyword", greedyString()).executes((commandContext) -> {


                String keyword = getString(commandContext, "keyword");

                // Checked on the command thread before starting the background thread, so
                // getConnection is not reached without a world.
                if(Minecraft.getInstance().level == null) return 0;

                new Thread(() -> {

                    boolean found = false;

                    for(PlayerInfo p : Minecraft.getInstance().getConnection().getOnlinePlayers()){

                        // Same dash stripping as listOnline, so stored UUIDs match live profile
                        // ids.
                        NotePlayer n = getExistingNotePlayerByUUID(p.getProfile().id().toString().replace("-",""));

                        if(n == null) continue;

                        for(Note note: n.notes){

                            if(note.note.toLowerCase().contains(keyword.toLowerCase())){

                                found = true;
                                printKeywordNote(note, n);

                            }

                        }

                    }



                    if(!found){
                        displayPlayerMessage("§cNo notes found matching this keyword under currently online players.");
                    }



                }).start();



                return 1;
            }));

            LiteralArgumentBuilder<FabricClientCommandSource> del = literal("del");
            del.then(argument("name", word()).suggests(PlayerNotesCommand::suggestNotedPlayers).then(argument("id", integer()).executes((commandContext -> {

                String receivedName = getString(commandContext, "name");
                int id = getInteger(commandContext, "id");



                new Thread(() -> {


                    String uuid = getUUID(receivedName);

                    if(uuid == null) return;

                    // The list is read and changed on the client thread, the same one that runs
                    // add's changes.
                    Minecraft.getInstance().execute(() -> {


                        NotePlayer nP = getExistingNotePlayerByUUID(uuid);
                        if(nP == null){

                            displayPlayerMessage("§cNo notes were found for §3"+receivedName);
                            return;

                        }

                        // removeIf returns false when no note has this id, which leads to the "no
                        // notes found" branch below.
                        if(nP.notes.removeIf(note -> note.id == id)){


                            // A player whose last note was deleted is dropped from the list, so
                            // the saved file holds no empty entries.
                            if(nP.notes.isEmpty()) PlayerNotesClient.notePlayers.remove(nP);
                            if(saveToFile()) displayPlayerMessage("§aThe entry was deleted successfully.");

                        }else{

                            displayPlayerMessage("§cNo notes found matching id §3"+id);
                        }


                    });



                }).start();


                return 1;
            }))));


            root.then(add);
            root.then(del);
            root.then(view);
            root.then(search);
            root.then(searchOnline);

            commandDispatcher.register(root);

        });




    }

    /**
     * Shared by the bare root command and "help"; it prints one line per subcommand plus two hints
     * and always returns 1.
     */
    public static int displayCommandHelp(CommandContext ctx){
        displayPlayerMessage("§6/PlayerNotes help§7 - §3Displays this dialog.");
        displayPlayerMessage("§6/PlayerNotes listOnline§7 - §3Lists all players that are currently online and have notes, including a view button.");
        displayPlayerMessage("§6/PlayerNotes list§7 - §3Lists all players that have notes, including a view button.");
        displayPlayerMessage("§6/PlayerNotes view <name>§7 - §3Shows the notes of that player.");
        displayPlayerMessage("§6/PlayerNotes add <name> <Note>§7 - §3Adds a note for the given player.");
        displayPlayerMessage("§6/PlayerNotes del <name> <id>§7 - §3Deletes the note of that player with the given ID.");
        displayPlayerMessage("§6/PlayerNotes search <keyword>§7 - §3Shows all notes containing this keywords.");
        displayPlayerMessage("§6/PlayerNotes searchOnline <keyword>§7 - §3Shows all notes of players who are online containing this keywords.");
        displayPlayerMessage("§6Hint: To create a personal note, just create a note for own username.");
        displayPlayerMessage("§6Hint: To view the creation date of a note, hover over it!");

        return 1;
    }

    public static CompletableFuture<Suggestions> suggestOnlinePlayers(CommandContext<FabricClientCommandSource> ctx, SuggestionsBuilder builder) {



        // Without a connection this returns an empty suggestion set rather than dereferencing null
        // below.
        if(Minecraft.getInstance().getConnection() == null) return builder.buildFuture();

        for (PlayerInfo player : Minecraft.getInstance().getConnection().getListedOnlinePlayers()) {
            // Case-insensitive prefix match on what has been typed so far, e.g. "no" suggests
            // "Notch".
            if (player.getProfile().name().toLowerCase().startsWith(builder.getRemaining().toLowerCase())) {
                builder.suggest(player.getProfile().name());
            }
        }

        return builder.buildFuture();
    }

    public static CompletableFuture<Suggestions> suggestNotedPlayers(CommandContext<FabricClientCommandSource> ctx, SuggestionsBuilder builder) {



        // Runs on the common fork-join pool because getName may block on HTTP for every uncached
        // UUID.
        return CompletableFuture.supplyAsync(() -> {

            for (NotePlayer n : PlayerNotesClient.notePlayers) {

                String name = getName(n.uuid);

                // Same early stop as the list command, so a rate limit yields a single message and
                // the suggestions gathered so far.
                if (name != null && name.equals("RECEIVED_CRITICAL_ERROR")) break;

                // A null name from an exception skips that entry, as do players whose note list is
                // empty.
                if (name != null && !n.notes.isEmpty()) {
                    if (name.toLowerCase().startsWith(builder.getRemaining().toLowerCase())) {

                        builder.suggest(name);

                    }
                }

            }

            return builder.build();

        });



    }

    /**
     * Returns the cached or fetched name, null for a null UUID or when an exception occurs, or the
     * sentinel for any non-200 status. Callers must check for both null and the sentinel.
     */
    public static String getName(String uuid){

        String name = null;

        if(uuid == null) return name;

        // A cache hit skips the request entirely, so repeated listings only reach the network for
        // UUIDs not seen this session.
        if(uuidToNameCache.containsKey(uuid)) return uuidToNameCache.get(uuid);

        try{


            URL url = new URL(mojangApi + "/user/profile/" + uuid);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            int response = conn.getResponseCode();

            switch (response) {
                case 200 -> {
                    InputStreamReader reader = new InputStreamReader(conn.getInputStream());
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    // Reads the "name" field of the profile response; only this successful path
                    // stores to the cache.
                    name = json.get("name").getAsString();
                    uuidToNameCache.put(uuid, name);
                    reader.close();
                    conn.disconnect();

                    return name;
                } //response is ok
                // A 429 is reported to the player, and the sentinel tells loops to stop making
                // further requests.
                case 429 -> {
                    displayPlayerMessage("§cMojang API is currently rate limited. Please try again later (max. 10 min).");
                    return "RECEIVED_CRITICAL_ERROR";
                }
                default ->
                        displayPlayerMessage("§cError: Received response " + response + ". If this error persists, Mojang API might have changed. Please check for newer versions of this plugin or report to notes-mod.example/discord .");
            }
            // Reached only through the default branch, so any other status also yields the
            // sentinel instead of null.
            return "RECEIVED_CRITICAL_ERROR";

        }catch (Exception e){

            // The exception message is shown in chat in red, and the stack trace goes to the log.
            displayPlayerMessage("§c"+e.getMessage());
            e.printStackTrace();

        }

        return null;
    }


    /**
     * Returns the API's id, or null on any non-200 status or exception; each failure kind prints
     * its own chat message first.
     */
    public static String getUUID(String name){


        String uuid = null;

        // The cache key is the name exactly as given, so "Steve" and "steve" are looked up and
        // stored separately.
        if(nameToUUIDCache.containsKey(name)) return nameToUUIDCache.get(name);

        try{


            URL url = new URL(mojangApi + "/users/profiles/minecraft/"+name);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            int response = conn.getResponseCode();

            switch (response) {
                case 200 -> {
                    InputStreamReader reader = new InputStreamReader(conn.getInputStream());
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    uuid = json.get("id").getAsString();
                    nameToUUIDCache.put(name, uuid);
                    reader.close();
                } //response is ok
                // A 404 means no account has this name; uuid stays null and the caller stops.
                case 404 -> displayPlayerMessage("§cThe name §3" + name + "§c does not exist.");
                case 429 ->
                        displayPlayerMessage("§cMojang API is currently rate limited. Please try again later (max. 10 min).");
                default ->
                        displayPlayerMessage("§cError: Received response " + response + ". If this error persists, Mojang API might have changed. Please check for newer versions of this plugin or report to notes-mod.example/discord .");
            }
            // Runs for every status code; an exception thrown earlier skips it and goes to the
            // catch.
            conn.disconnect();


        }catch (Exception e){

            displayPlayerMessage("§c"+e.getMessage());
            e.printStackTrace();

        }

        return uuid;

    }

    /**
     * Linear scan that returns the first entry with an equal UUID, or null if none matches; it
     * does not check whether the entry has notes.
     */
    public static NotePlayer getExistingNotePlayerByUUID(String uuid){

        NotePlayer nP = null;

        for(NotePlayer n : PlayerNotesClient.notePlayers){

            if(n.uuid.equals(uuid)){

                nP = n;
                break;
            }



        }

        return nP;
    }

    /**
     * Synchronized so overlapping saves cannot interleave their writes. The whole list is
     * rewritten each time. Returns false when the write failed, after printing the error and
     * telling the player.
     */
    public synchronized static boolean saveToFile() {

        try {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            // Serialises the entire notePlayers list as pretty-printed JSON and replaces the
            // file's contents with it.
            Files.writeString(PlayerNotesClient.file, gson.toJson(PlayerNotesClient.notePlayers));
            return true;
        }catch (Exception e){e.printStackTrace();}
        // Reached only after an exception, since the successful path has already returned true.
        displayPlayerMessage("§cThe notes could not be saved.");
        return false;

    }

    public static void displayListPlayer(String playerName, String nameAtCreation){

        MutableComponent message;

        // Shows the creation-time name in grey italics when it differs exactly from the current
        // one, e.g. "NewName (OldName)".
        if(nameAtCreation.equals(playerName)) message = Component.literal("§3"+playerName);
        else message = Component.literal("§3"+playerName+" §7§o("+nameAtCreation+")");

        // The View button reruns the view subcommand with the current name, which view resolves to
        // the same UUID.
        Style viewStyle = Style.EMPTY.withClickEvent(new ClickEvent.RunCommand("/PlayerNotes view "+playerName));

        Component viewButton = Component.literal("§2§l [View]").withStyle(viewStyle);

        message.append(viewButton);

        displayPlayerMessage(message);

    }

    public static void displayPlayerMessage(Component message){

        // Queued onto the client thread, so background threads can call this; the message appears
        // when the client next runs its queued tasks.
        Minecraft.getInstance().execute(() -> Minecraft.getInstance().player.sendSystemMessage(message));

    }

    public static void displayPlayerMessage(String message){

        // String overload that wraps the text as a literal component, so § colour codes in it take
        // effect.
        Minecraft.getInstance().execute(() -> Minecraft.getInstance().player.sendSystemMessage(Component.literal(message)));

    }

    public static void printKeywordNote(Note note, NotePlayer nP){

        // May block on HTTP when the UUID is not cached; a null or sentinel result is printed into
        // the line and into the delete command as it stands.
        String name = getName(nP.uuid);

        MutableComponent message = Component.literal("§b"+note.id+" ("+name+")§8:§7 "+note.note);

        // The delete button runs del with the resolved current name and this note's id.
        Style deleteStyle = Style.EMPTY.withClickEvent(new ClickEvent.RunCommand("/PlayerNotes del "+name+" "+note.id));

        Component deleteButton = Component.literal("§c§l [Delete]").withStyle(deleteStyle);

        message.append(deleteButton);

        displayPlayerMessage(message);


    }

}
