/*
 * Carries a research station action from client to server and runs it on the server thread. Once
 * the open menu has been checked, any action whose name starts with "team_" goes to the team
 * handler. Every other action must name a node ID and runs only when the client's station revision
 * and definitions revision both match the server's. After any action that is handled without
 * error, the menu sends a fresh snapshot back. If an action throws, the error is logged and the
 * player sees a generic fault message instead.
 */
package com.cyledex.data_energistics.common.network.packets.research;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.menu.research.ResearchStationMenu;
import com.cyledex.data_energistics.common.research.progression.ResearchExecution;
import com.cyledex.data_energistics.common.research.team.ResearchTeams;
import com.cyledex.data_energistics.data.research.ResearchDefinitions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ResearchActionPayload(int containerId, long revision, long definitionsRevision, String action, String argument) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ResearchActionPayload> TYPE = new CustomPacketPayload.Type<>(Data_Energistics.id("research_action"));
    /**
     * The 64 and 256 character caps on decode match the constructor's limits, so a string that is
     * too long fails while the packet is being read.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ResearchActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ResearchActionPayload::containerId,
            ByteBufCodecs.VAR_LONG, ResearchActionPayload::revision,
            ByteBufCodecs.VAR_LONG, ResearchActionPayload::definitionsRevision,
            ByteBufCodecs.stringUtf8(64), ResearchActionPayload::action,
            ByteBufCodecs.stringUtf8(256), ResearchActionPayload::argument,
            ResearchActionPayload::new);

    /**
     * Decoding also builds the record through this constructor, so a negative container ID or a
     * string over its cap rejects the packet.
     */
    public ResearchActionPayload {
        if (containerId < 0 || action.length() > 64 || argument.length() > 256) {
            throw new IllegalArgumentException("Invalid research action envelope");
        }
    }

    @Override public Type<ResearchActionPayload> type() { return TYPE; }
    public static void handle(ResearchActionPayload payload, IPayloadContext context) {
        // The work runs on the main server thread, where reading the menu and the station state is
        // in step with the game.
        context.enqueueWork(() -> {
            // A packet is silently dropped unless the sender is a server player with this exact
            // station menu open, the menu is still valid, and the player may interact at the
            // station's position.
            if (!(context.player() instanceof ServerPlayer player) ||
                    !(player.containerMenu instanceof ResearchStationMenu menu) ||
                    menu.containerId != payload.containerId ||
                    !menu.stillValid(player) ||
                    !player.mayInteract(player.serverLevel(), menu.host().getBlockPos())) {
                return;
            }
            try {
                // For example, "team_join" loses its first five characters and is sent as "join"
                // with the raw argument; team actions skip the revision check.
                if (payload.action.startsWith("team_")) {
                    player.sendSystemMessage(ResearchTeams.execute(player, payload.action.substring(5), payload.argument));
                } else if (payload.revision != menu.host().state().revision ||
                        payload.definitionsRevision != ResearchDefinitions.revision()) {
                    player.sendSystemMessage(Component.translatable("research.data_energistics.stale"));
                } else {
                    ResourceLocation id = ResourceLocation.tryParse(payload.argument);
                    if (id == null) {
                        // This is thrown inside the try block, so a bad ID produces the fault
                        // message rather than escaping the handler.
                        throw new IllegalArgumentException("Invalid research node ID");
                    }
                    player.sendSystemMessage(ResearchExecution.action(menu.host(), player, payload.action, id));
                }
                // This also runs after team actions and stale notices, so the client always
                // resyncs unless an exception was thrown.
                menu.sendSnapshot(true);
            } catch (RuntimeException error) {
                Data_Energistics.LOGGER.error("Research action {} failed for station {} and player {}",
                        payload.action, menu.host().stationId(), player.getUUID(), error);
                player.sendSystemMessage(Component.translatable("research.data_energistics.faulted"));
            }
        });
    }
}
