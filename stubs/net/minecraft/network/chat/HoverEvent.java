// Stand-in for Minecraft: the text shown while hovering over a chat text.
package net.minecraft.network.chat;

public interface HoverEvent {

    record ShowText(Component value) implements HoverEvent {
    }
}
