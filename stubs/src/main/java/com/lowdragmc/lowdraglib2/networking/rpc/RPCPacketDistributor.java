// Stand-in for LDLib2's RPCPacketDistributor: remote calls by id. The stand-in connection has no server behind it: a
// client's calls to the server are kept, in order, for whoever reads them. A call to a player goes through its
// registered handler's bytes and back, is kept for that player, and on a client reaches the handler as sent by the
// server.
package com.lowdragmc.lowdraglib2.networking.rpc;

import com.lowdragmc.lowdraglib2.syncdata.rpc.RPCSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

public final class RPCPacketDistributor {
    /** The client's default view distance in chunks, within which a player tracks a chunk. */
    private static final int VIEW_DISTANCE = 10;
    private static final List<Call> SENT = new ArrayList<>();
    private static final Map<String, RPCPacketHandler> HANDLERS = new HashMap<>();
    private static final Map<UUID, List<Call>> RECEIVED = new HashMap<>();

    private RPCPacketDistributor() {
    }

    public static void registerPacket(String id, RPCPacketHandler handler) {
        HANDLERS.put(id, handler);
    }

    public static void rpcToServer(String id, Object... args) {
        SENT.add(new Call(id, List.of(args)));
    }

    public static void rpcToPlayer(ServerPlayer player, String id, Object... args) {
        var handler = HANDLERS.get(id);
        if (handler == null)
            throw new IllegalStateException("No remote call registered as " + id);
        var decoded = handler.bytes2Args(handler.args2Bytes(args));
        RECEIVED.computeIfAbsent(player.getUUID(), key -> new ArrayList<>()).add(new Call(id, List.of(decoded)));
        if (FMLEnvironment.dist == Dist.CLIENT)
            handler.handler(RPCSender.ofServer(), decoded);
    }

    public static void rpcToTracking(ServerLevel level, ChunkPos pos, String id, Object... args) {
        for (var player : List.copyOf(level.players())) {
            var at = new ChunkPos(player.blockPosition());
            if (Math.abs(at.x - pos.x) <= VIEW_DISTANCE && Math.abs(at.z - pos.z) <= VIEW_DISTANCE)
                rpcToPlayer(player, id, args);
        }
    }

    /** Stand-in only: the calls sent to the server, oldest first. */
    public static List<Call> sent() {
        return Collections.unmodifiableList(SENT);
    }

    /** Stand-in only: the calls the server sent to this player, oldest first, as the player decoded them. */
    public static List<Call> received(ServerPlayer player) {
        return Collections.unmodifiableList(RECEIVED.getOrDefault(player.getUUID(), List.of()));
    }

    public record Call(String id, List<Object> args) {
    }
}
