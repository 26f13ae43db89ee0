// Stand-in for Fabric API: who runs a client command; the game hands it in.
package net.fabricmc.fabric.api.client.command.v2;

public interface FabricClientCommandSource {
}
