// Stand-in for Brigadier, the game's command library: how an argument is read from a line.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {

    /** The index after the argument that starts at start: by default, one word. */
    default int end(String input, int start) {
        int space = input.indexOf(' ', start);
        return space < 0 ? input.length() : space;
    }

    T parse(String text);
}
