// Stand-in for Brigadier, the game's command library: holds the command trees, runs a typed line
// through them and lists the suggestions for a partial line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {

    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) {
        CommandContext<S> context = new CommandContext<>();
        ArgumentBuilder<S, ?> node = parse(input, context);
        if (node == null || node.command == null) throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        return node.command.run(context);
    }

    /** Suggests for the last word of the input, after the words before it are parsed. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        CommandContext<S> context = new CommandContext<>();
        ArgumentBuilder<S, ?> node = parse(input.substring(0, Math.max(start - 1, 0)), context);
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        for (ArgumentBuilder<S, ?> child : node == null ? roots : node.children) child.suggest(context, builder);
        return builder.buildFuture();
    }

    /** Returns the node that the whole input leads to, or null for empty input. */
    private ArgumentBuilder<S, ?> parse(String input, CommandContext<S> context) {
        ArgumentBuilder<S, ?> node = null;
        int position = 0;
        while (position < input.length()) {
            if (node != null) position++; // the space after the node before
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : node == null ? roots : node.children) {
                int end = child.parse(input, position, context);
                if (end > position) {
                    next = child;
                    position = end;
                    break;
                }
            }
            if (next == null) throw new IllegalArgumentException("Unknown or incomplete command: " + input);
            node = next;
        }
        return node;
    }
}
