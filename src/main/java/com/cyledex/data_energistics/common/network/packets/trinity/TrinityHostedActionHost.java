/*
 * Defines the menu-side contract for Trinity host actions. Each action payload's handler calls
 * perform, which runs on the server's main thread, finds the sender's open menu, lets it carry the
 * action out and sends the outcome back. On the client, that same menu receives the answer.
 */
package com.cyledex.data_energistics.common.network.packets.trinity;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The menu of a Trinity host: on the server it carries out the hosted actions, on the client it
 * takes the server's answers. The prefixed names avoid member clashes.
 */
public interface TrinityHostedActionHost {
    /** Server: carries out the action for the player and says how it went. */
    TrinityHostedActionResponsePayload.Outcome data_energistics$performHostedAction(ServerPlayer player, TrinityHostedAction action);

    /** Client: the server's answer to an action of this menu. */
    void data_energistics$receiveHostedActionResponse(TrinityHostedActionResponsePayload response);

    /**
     * Runs the action on the player's open host menu and answers with its outcome. An action for
     * a menu that is no longer open, or for a menu that hosts nothing, is dropped unanswered.
     */
    static void perform(TrinityHostedAction action, IPayloadContext context) {
        context.enqueueWork(() -> {
            // All four checks must hold: a server player, an open menu, the container id the
            // action names, and a menu implementing this interface. A stale id from a screen that
            // has since closed fails the third check.
            if (context.player() instanceof ServerPlayer player
                    && player.containerMenu != null
                    && player.containerMenu.containerId == action.containerId()
                    && player.containerMenu instanceof TrinityHostedActionHost host) {
                var outcome = host.data_energistics$performHostedAction(player, action);
                // The payload type id tells the client which action this answer belongs to.
                PacketDistributor.sendToPlayer(player,
                        new TrinityHostedActionResponsePayload(action.containerId(), action.type().id(), outcome));
            }
        });
    }
}
