// Stand-in for NeoForge's IPayloadContext: what a payload handler gets besides the payload, namely
// the player on this side and a way to run work on the main thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Runs task on the main thread; the future completes when it has run. */
    CompletableFuture<Void> enqueueWork(Runnable task);

    /** The sending player on the server, or the local player on the client. */
    Player player();
}
