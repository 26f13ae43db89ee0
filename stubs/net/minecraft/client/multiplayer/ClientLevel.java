// Stand-in for Minecraft: the world the client has joined.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
