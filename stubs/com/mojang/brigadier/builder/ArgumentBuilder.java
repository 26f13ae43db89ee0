// Stand-in for Brigadier, the game's command library: a node of a command tree, a literal word
// when it has no argument type.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {

    public final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    public Command<S> command;
    protected final String name;
    protected final ArgumentType<?> type;
    protected SuggestionProvider<S> suggestions;

    protected ArgumentBuilder(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return (T) this;
    }

    public T executes(Command<S> command) {
        this.command = command;
        return (T) this;
    }

    /** Reads this node at start; returns the index after it, or -1 when it does not match. */
    public int parse(String input, int start, CommandContext<S> context) {
        if (type == null) {
            int end = start + name.length();
            return input.startsWith(name, start) && (end == input.length() || input.charAt(end) == ' ') ? end : -1;
        }
        int end = type.end(input, start);
        if (end == start) return -1;
        context.arguments.put(name, type.parse(input.substring(start, end)));
        return end;
    }

    public void suggest(CommandContext<S> context, SuggestionsBuilder builder) {
        if (type == null && name.startsWith(builder.getRemaining())) builder.suggest(name);
        else if (suggestions != null) suggestions.getSuggestions(context, builder).join();
    }
}
