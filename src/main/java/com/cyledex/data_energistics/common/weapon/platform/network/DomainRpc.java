/*
 * Broadcasts stasis domain state to clients over a named lowdraglib2 RPC packet. register binds
 * the packet name to a handler that serializes one DomainVisualSnapshot with its stream codec and,
 * on the receiving client, hands it to DomainClientState. push builds that snapshot once and sends
 * the same object to each online player, relying on the handler register installs to encode it.
 */
package com.cyledex.data_energistics.common.weapon.platform.network;

import com.cyledex.data_energistics.client.weapon.platform.DomainClientState;
import com.cyledex.data_energistics.common.weapon.platform.domain.DomainVisualSnapshot;
import com.cyledex.data_energistics.common.weapon.platform.domain.StasisDomain;
import com.lowdragmc.lowdraglib2.Platform;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketDistributor;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketHandler;
import com.lowdragmc.lowdraglib2.syncdata.rpc.RPCSender;
import com.lowdragmc.lowdraglib2.utils.ByteBufUtil;

import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Sends the full stasis domain snapshot to every online player. Creative, spectator and operator players are listed as exempt.
 */
public final class DomainRpc {
    private static final String SNAPSHOT = "data_energistics:stasis_domains";

    public static void register() {
        RPCPacketDistributor.registerPacket(SNAPSHOT, new RPCPacketHandler() {
            @Override
            public byte[] args2Bytes(Object... args) {
                return ByteBufUtil.writeCustomData(buffer -> DomainVisualSnapshot.STREAM_CODEC.encode(buffer, (DomainVisualSnapshot) args[0]),
                        Platform.getFrozenRegistry());
            }

            @Override
            public Object[] bytes2Args(byte[] bytes) {
                // The decode lambda cannot assign a local variable, so it writes into this
                // one-slot array, which becomes the argument list.
                var result = new Object[1];
                ByteBufUtil.readCustomData(bytes, buffer -> result[0] = DomainVisualSnapshot.STREAM_CODEC.decode(buffer),
                        Platform.getFrozenRegistry());
                return result;
            }

            @Override
            public void handler(RPCSender sender, Object... args) {
                // Only packets coming from the server are applied; a copy sent by a client is
                // ignored.
                if (sender.isServer())
                    DomainClientState.accept((DomainVisualSnapshot) args[0]);
            }
        });
    }

    public static void push(MinecraftServer server, ObjectList<StasisDomain> domains) {
        var exempt = new ObjectOpenHashSet<UUID>();
        // Exemptions are gathered in a full first pass so that one snapshot, built once, carries
        // every exempt UUID to all players. Permission level 2 or above counts as exempt.
        for (var player : server.getPlayerList().getPlayers())
            if (player.isCreative() || player.isSpectator() || player.hasPermissions(2))
                exempt.add(player.getUUID());
        var snapshot = new DomainVisualSnapshot(domains, exempt);
        for (var player : server.getPlayerList().getPlayers())
            RPCPacketDistributor.rpcToPlayer(player, SNAPSHOT, snapshot);
    }
}
