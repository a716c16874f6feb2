/*
 * Carries a container id and an action from the client to the server. On REQUEST_GRAPH, the server
 * answers the sender with a CraftingPlanGraphPayload built from its open menu. The codec is
 * written by hand and sends the action as its enum ordinal. handle checks the sender, the open
 * menu and its id, then asks the menu, as a CraftingPlanTreeHost, for its graph.
 */
package com.cyledex.data_energistics.common.network.packets.crafting.tree.action;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.network.packets.crafting.tree.protocol.CraftingPlanGraphPayload;

import io.netty.handler.codec.DecoderException;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * An action the client's plan tree asks of the menu it belongs to, named by container id so a
 * late packet for a closed menu is dropped.
 */
public record CraftingPlanTreeActionPayload(int containerId, Action action) implements CustomPacketPayload {
    public static final Type<CraftingPlanTreeActionPayload> TYPE = new Type<>(Data_Energistics.id("crafting_plan_tree_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CraftingPlanTreeActionPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public CraftingPlanTreeActionPayload decode(RegistryFriendlyByteBuf buffer) {
            int containerId = buffer.readVarInt();
            // The action arrives as an ordinal and is checked against the enum's size before
            // indexing, so an unknown value fails decoding instead of throwing out of bounds.
            int ordinal = buffer.readVarInt();
            var actions = Action.values();
            if (ordinal < 0 || ordinal >= actions.length) {
                throw new DecoderException("Unknown crafting plan tree action " + ordinal);
            }
            return new CraftingPlanTreeActionPayload(containerId, actions[ordinal]);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, CraftingPlanTreeActionPayload payload) {
            buffer.writeVarInt(payload.containerId);
            buffer.writeVarInt(payload.action.ordinal());
        }
    };

    /**
     * Constants are sent by ordinal, so their order is the wire format: reordering them changes
     * what a number means.
     */
    public enum Action {
        /** Send the plan's graph, on opening the tree or to refresh it. */
        REQUEST_GRAPH
    }

    @Override
    public Type<CraftingPlanTreeActionPayload> type() {
        return TYPE;
    }

    public static void handle(CraftingPlanTreeActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Each test drops the request: a player that is not a server player, no open menu, an
            // id from an earlier menu, or a menu that is not a plan tree host.
            if (!(context.player() instanceof ServerPlayer player)
                    || player.containerMenu == null
                    || player.containerMenu.containerId != payload.containerId
                    || !(player.containerMenu instanceof CraftingPlanTreeHost host)) {
                return;
            }
            switch (payload.action) {
                case REQUEST_GRAPH -> {
                    var graph = host.data_energistics$craftingPlanGraph();
                    // No reply is sent while the graph is null.
                    if (graph != null) {
                        PacketDistributor.sendToPlayer(player, new CraftingPlanGraphPayload(graph));
                    }
                }
            }
        });
    }
}
