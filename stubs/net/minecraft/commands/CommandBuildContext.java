// Stand-in for Minecraft: the game's registries that commands may look up.
package net.minecraft.commands;

public interface CommandBuildContext {
}
