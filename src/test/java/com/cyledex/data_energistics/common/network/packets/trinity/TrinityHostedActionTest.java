/*
 * Checks that hosted-action payloads reach the player's open menu through their handlers once
 * their stream codecs have round-tripped them. The menu must implement TrinityHostedActionHost and
 * have the container id the payload names. Each performed action sends one
 * TrinityHostedActionResponsePayload back to the player, holding the action's type id and the
 * Outcome the host returned. Handling that response passes it to the open menu's receive method.
 * PacketDistributor's sent queue is static and shared, so drain empties it after every test.
 */
package com.cyledex.data_energistics.common.network.packets.trinity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TrinityHostedActionTest {
    /**
     * JUnit builds a new test instance per test method by default, so each test gets its own
     * player.
     */
    private final ServerPlayer player = new ServerPlayer(new GameProfile(UUID.randomUUID(), "Alex"));

    /** A host menu that accepts priorities up to 100 and records what reaches it. */
    private static final class HostMenu extends AbstractContainerMenu implements TrinityHostedActionHost {
        private final List<TrinityHostedAction> performed = new ArrayList<>();
        private final List<TrinityHostedActionResponsePayload> responses = new ArrayList<>();

        HostMenu(int containerId) {
            // A null menu type is enough, because the handlers only compare the payload's
            // container id with the open menu's id.
            super(null, containerId);
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            return ItemStack.EMPTY;
        }

        @Override
        public TrinityHostedActionResponsePayload.Outcome data_energistics$performHostedAction(ServerPlayer player,
                TrinityHostedAction action) {
            performed.add(action);
            // Only priority actions can be refused. 250 gives accepted false with "too_high",
            // while 100 or less, and any other action, gives true with "ok".
            boolean accepted = !(action instanceof TrinityHostedPriorityPayload priority) || priority.priority() <= 100;
            return new TrinityHostedActionResponsePayload.Outcome(accepted, accepted ? "ok" : "too_high");
        }

        @Override
        public void data_energistics$receiveHostedActionResponse(TrinityHostedActionResponsePayload response) {
            responses.add(response);
        }
    }

    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        // Every payload is encoded and then decoded from a new buffer, so the handlers under test
        // see codec output, not the original object.
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
        codec.encode(buffer, payload);
        return codec.decode(buffer);
    }

    @AfterEach
    void drain() {
        // Whatever a test leaves queued, including responses it never read, is discarded so the
        // next test starts from an empty queue.
        PacketDistributor.drainSent();
    }

    @Test
    void hostedActionsReachTheHostAndItsAnswerComesBack() {
        var menu = new HostMenu(3);
        player.containerMenu = menu;
        var context = PayloadRegistrar.directContext(player);
        // Container id 3 matches HostMenu(3), so the action is performed even though the host then
        // refuses priority 250.
        TrinityHostedPriorityPayload.handle(roundTrip(TrinityHostedPriorityPayload.STREAM_CODEC, new TrinityHostedPriorityPayload(3, 250)), context);
        TrinityHostedPatternSlotPayload.handle(roundTrip(TrinityHostedPatternSlotPayload.STREAM_CODEC,
                new TrinityHostedPatternSlotPayload(3, 7, 1)), context);
        TrinityHostedPatternMigrationPayload.handle(roundTrip(TrinityHostedPatternMigrationPayload.STREAM_CODEC,
                new TrinityHostedPatternMigrationPayload(3, true)), context);
        // This payload skips the codec round trip but still reaches the host like the others.
        TrinityOpenCpuStatusPayload.handle(new TrinityOpenCpuStatusPayload(3), context);
        assertEquals(List.of(new TrinityHostedPriorityPayload(3, 250), new TrinityHostedPatternSlotPayload(3, 7, 1),
                new TrinityHostedPatternMigrationPayload(3, true), new TrinityOpenCpuStatusPayload(3)), menu.performed);

        var sent = PacketDistributor.drainSent();
        // One response is sent per performed action, in order, so the first one answers the
        // priority payload.
        assertEquals(4, sent.size());
        var first = roundTrip(TrinityHostedActionResponsePayload.STREAM_CODEC, (TrinityHostedActionResponsePayload) sent.getFirst().payload());
        // The response names the action by its payload TYPE id rather than by repeating the
        // action.
        assertEquals(new TrinityHostedActionResponsePayload(3, TrinityHostedPriorityPayload.TYPE.id(),
                new TrinityHostedActionResponsePayload.Outcome(false, "too_high")), first);
        // The response handler is run with the server player's context here, yet it still reaches
        // the open menu's receive method.
        TrinityHostedActionResponsePayload.handle(first, context);
        assertEquals(List.of(first), menu.responses);
    }

    @Test
    void actionsForAClosedMenuAreDroppedUnanswered() {
        var menu = new HostMenu(3);
        player.containerMenu = menu;
        // The payload names container 2 while the open menu is 3, so the action is neither
        // performed nor answered.
        TrinityRefundPatternsPayload.handle(new TrinityRefundPatternsPayload(2), PayloadRegistrar.directContext(player));
        assertEquals(List.of(), menu.performed);
        assertEquals(List.of(), PacketDistributor.drainSent());
    }
}
