// Stand-in for Fabric Loader: the client entrypoint of a mod, named in its fabric.mod.json.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
