// Stand-in for Minecraft: the local player, whose chat is printed to standard output.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;

public class LocalPlayer {

    public void sendSystemMessage(Component message) {
        System.out.println(message);
    }
}
