package com.cyledex.data_energistics.api.gui.host.window;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.gui.host.protocol.HostUiKey;
import com.cyledex.data_energistics.api.gui.host.protocol.HostUiOperation;
import com.cyledex.data_energistics.common.network.packets.ui.HostUiRequestPayload;
import com.cyledex.data_energistics.common.network.packets.ui.HostUiResponsePayload;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A host menu's sub UI, opened and closed through the request and response payloads. */
class HostUiCoordinatorTest {
    private static final HostUiKey KEY = new HostUiKey(Data_Energistics.id("test_window"));

    /** A host menu as the client and the server each hold it. */
    private static final class HostMenu extends AbstractContainerMenu implements HostUiCoordinatorHolder {
        private final HostUiCoordinator coordinator;
        private boolean available = true;

        HostMenu(HostSubUiProvider provider) {
            super(null, 7);
            coordinator = new HostUiCoordinator(containerId, List.of(provider));
        }

        @Override
        public HostUiCoordinator getHostUiCoordinator() {
            return coordinator;
        }

        @Override
        public boolean isHostUiAvailable(Player player) {
            return available;
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            return ItemStack.EMPTY;
        }
    }

    private final List<String> events = new ArrayList<>();
    private final List<HostSubUiContext> contexts = new ArrayList<>();
    private boolean failCreate;
    private final HostSubUiProvider provider = new HostSubUiProvider() {
        @Override
        public HostUiKey key() {
            return KEY;
        }

        @Override
        public HostSubUi create(HostSubUiContext context) {
            contexts.add(context);
            context.onClose(() -> events.add("closed " + context.generation()));
            context.onCreationRollback(() -> events.add("rolled back " + context.generation()));
            if (failCreate) throw new IllegalStateException("broken window");
            events.add("opened " + context.generation());
            return new HostSubUi(context.createRoot());
        }
    };

    private final ServerPlayer serverPlayer = new ServerPlayer(new GameProfile(UUID.randomUUID(), "Steve"));
    private final LocalPlayer clientPlayer = new LocalPlayer(serverPlayer.getGameProfile());
    private final HostMenu serverMenu = new HostMenu(provider);
    private final HostMenu clientMenu = new HostMenu(provider);

    @BeforeEach
    void openHostMenus() {
        PacketDistributor.drainSent();
        serverPlayer.containerMenu = serverMenu;
        clientPlayer.containerMenu = clientMenu;
    }

    private static RegistryFriendlyByteBuf buffer() {
        return new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
    }

    /** Carries every sent payload over the wire and hands it to the handler DEPayloads registers; returns the responses. */
    private List<HostUiResponsePayload> deliver() {
        List<HostUiResponsePayload> responses = new ArrayList<>();
        for (var sent = PacketDistributor.drainSent(); !sent.isEmpty(); sent = PacketDistributor.drainSent()) {
            for (var each : sent) {
                var buffer = buffer();
                if (each.payload() instanceof HostUiRequestPayload request) {
                    HostUiRequestPayload.STREAM_CODEC.encode(buffer, request);
                    HostUiRequestPayload.handle(HostUiRequestPayload.STREAM_CODEC.decode(buffer), PayloadRegistrar.directContext(serverPlayer));
                } else {
                    assertSame(serverPlayer, each.target());
                    var response = (HostUiResponsePayload) each.payload();
                    responses.add(response);
                    HostUiResponsePayload.STREAM_CODEC.encode(buffer, response);
                    HostUiResponsePayload.handle(HostUiResponsePayload.STREAM_CODEC.decode(buffer), PayloadRegistrar.directContext(clientPlayer));
                }
            }
        }
        return responses;
    }

    @Test
    void subUiOpensAndClosesForThePlayerWhoAsked() {
        assertTrue(clientMenu.getHostUiCoordinator().requestOpen(KEY));
        deliver();
        assertEquals(1, clientMenu.getHostUiCoordinator().openUis().size());
        assertTrue(contexts.get(0).canSendServerAction());

        assertTrue(contexts.get(0).requestClose());
        deliver();
        assertEquals(List.of("opened 1", "closed 1"), events);
        assertTrue(clientMenu.getHostUiCoordinator().openUis().isEmpty());
        assertFalse(contexts.get(0).canSendServerAction());
    }

    @Test
    void staleGenerationsAndUnavailableHostsAreIgnored() {
        var client = clientMenu.getHostUiCoordinator();
        client.requestOpen(KEY);
        var first = deliver().get(0);
        client.requestOpen(KEY);
        deliver();
        // The second open replaced the first window; a late copy of the first OPEN is stale.
        client.handleResponse(HostUiOperation.OPEN, KEY, first.generation());
        assertEquals(List.of("opened 1", "closed 1", "opened 2"), events);

        // The server only closes the generation it has open.
        serverMenu.getHostUiCoordinator().handleRequest(serverPlayer, HostUiOperation.CLOSE, KEY, 1L);
        assertTrue(deliver().isEmpty());
        client.handleResponse(HostUiOperation.CLOSE, KEY, 1L);
        assertEquals(1, client.openUis().size());

        serverMenu.available = false;
        assertTrue(client.requestClose(KEY));
        assertTrue(deliver().isEmpty());
        assertEquals(1, client.openUis().size());
        assertFalse(client.requestOpen(new HostUiKey(Data_Energistics.id("other"))));
    }

    @Test
    void failedCreationRollsBackAndClosesOnTheServer() {
        failCreate = true;
        clientMenu.getHostUiCoordinator().requestOpen(KEY);
        var responses = deliver();
        assertEquals(List.of(HostUiOperation.OPEN, HostUiOperation.CLOSE), responses.stream().map(HostUiResponsePayload::operation).toList());
        assertEquals(List.of("rolled back 1"), events);
        assertTrue(clientMenu.getHostUiCoordinator().openUis().isEmpty());
    }

    @Test
    void unknownOperationIdFailsDecoding() {
        var buffer = buffer();
        buffer.writeVarInt(7).writeVarInt(2).writeResourceLocation(KEY.id()).writeVarLong(0L);
        assertThrows(IllegalArgumentException.class, () -> HostUiRequestPayload.STREAM_CODEC.decode(buffer));
    }
}
