/*
 * Follows a crafting-plan graph from the server to the client. The client sends a `REQUEST_GRAPH`
 * action for its open menu. The server asks the menu, through `CraftingPlanTreeHost`, for its
 * graph and sends it back as a `CraftingPlanGraphPayload`. The client handler passes the payload
 * to the current screen when that screen is a `CraftingPlanGraphReceiver`, and
 * `CraftingPlanTreeLayout` then places the nodes. Payloads go through their stream codecs,
 * `PacketDistributor.drainSent` collects the packets sent, and `reset` clears the screen and that
 * queue after each test.
 */
package com.cyledex.data_energistics.common.crafting.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import appeng.api.stacks.AEItemKey;

import com.cyledex.data_energistics.common.crafting.tree.layout.CraftingPlanTreeLayout;
import com.cyledex.data_energistics.common.crafting.tree.layout.CraftingPlanTreeLayout.Placement;
import com.cyledex.data_energistics.common.crafting.tree.model.CraftingPlanGraph;
import com.cyledex.data_energistics.common.crafting.tree.model.CraftingPlanGraph.Edge;
import com.cyledex.data_energistics.common.crafting.tree.model.CraftingPlanGraph.Kind;
import com.cyledex.data_energistics.common.crafting.tree.model.CraftingPlanGraph.Node;
import com.cyledex.data_energistics.common.network.packets.crafting.tree.action.CraftingPlanTreeActionPayload;
import com.cyledex.data_energistics.common.network.packets.crafting.tree.action.CraftingPlanTreeHost;
import com.cyledex.data_energistics.common.network.packets.crafting.tree.protocol.CraftingPlanGraphPayload;
import com.cyledex.data_energistics.common.network.packets.crafting.tree.protocol.CraftingPlanGraphReceiver;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CraftingPlanTreeTest {
    /**
     * 10^30 does not fit in a long, so the codecs must carry amounts as full `BigInteger` values.
     */
    private static final BigInteger HUGE = BigInteger.TEN.pow(30);

    private final ServerPlayer player = new ServerPlayer(new GameProfile(UUID.randomUUID(), "Alex"));

    /** gear (0) takes ingots (1) and sticks (2); ingots take ore (3), which loops back to ingots. */
    private static CraftingPlanGraph graph() {
        var gear = AEItemKey.of(Items.BOOK);
        // Root index 0 is the gear. The one cycle lists nodes 1 and 3, which matches the edges 1→3
        // and 3→1.
        return new CraftingPlanGraph(new CraftingPlanGraph.Header(7, gear, HUGE), 0,
                ObjectArrayList.of(new Node(0, gear, Kind.CRAFTED, HUGE), new Node(1, AEItemKey.of(Items.STRING), Kind.CRAFTED, BigInteger.TWO),
                        new Node(2, AEItemKey.of(Items.STONECUTTER), Kind.STORED, BigInteger.ONE),
                        new Node(3, AEItemKey.of(Items.DROPPER), Kind.MISSING, BigInteger.valueOf(3))),
                ObjectArrayList.of(new Edge(0, 1, BigInteger.TWO), new Edge(0, 2, BigInteger.ONE), new Edge(1, 3, BigInteger.valueOf(3)),
                        new Edge(3, 1, BigInteger.ONE)),
                ObjectArrayList.of(new CraftingPlanGraph.Cycle(0, IntArrayList.of(1, 3))));
    }

    /**
     * Encodes and then decodes from the same new buffer, so the handlers get the payload as it
     * would come off the wire, not the object that was built.
     */
    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
        codec.encode(buffer, payload);
        return codec.decode(buffer);
    }

    /**
     * Records every graph it receives, so the test can check the client handler delivered exactly
     * one.
     */
    private static final class TreeScreen extends Screen implements CraftingPlanGraphReceiver {
        private final List<CraftingPlanGraphPayload> received = new ArrayList<>();

        TreeScreen() {
            super(Component.literal("Plan"));
        }

        @Override
        public void receiveCraftingPlanGraph(CraftingPlanGraphPayload payload) {
            received.add(payload);
        }
    }

    /**
     * Gives back the same fixed graph as the test, so the server reply can be compared with
     * `graph()`.
     */
    private static final class ConfirmMenu extends AbstractContainerMenu implements CraftingPlanTreeHost {
        ConfirmMenu(int containerId) {
            super(null, containerId);
        }

        @Override
        public CraftingPlanGraph data_energistics$craftingPlanGraph() {
            return graph();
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

    @AfterEach
    void reset() {
        // Without this, a receiver screen or unsent packets from one test would carry over into
        // the next.
        Minecraft.getInstance().setScreen(null);
        PacketDistributor.drainSent();
    }

    @Test
    void treeActionAnswersWithTheGraphThatTheClientLaysOut() {
        // Container id 4 matches the id in the action below, so the server answers.
        player.containerMenu = new ConfirmMenu(4);
        CraftingPlanTreeActionPayload.handle(roundTrip(CraftingPlanTreeActionPayload.STREAM_CODEC,
                new CraftingPlanTreeActionPayload(4, CraftingPlanTreeActionPayload.Action.REQUEST_GRAPH)), PayloadRegistrar.directContext(player));
        var sent = PacketDistributor.drainSent();
        assertEquals(1, sent.size());
        // The reply goes only to the player who asked for it.
        assertEquals(player, sent.getFirst().target());

        var screen = new TreeScreen();
        Minecraft.getInstance().setScreen(screen);
        var payload = roundTrip(CraftingPlanGraphPayload.STREAM_CODEC, (CraftingPlanGraphPayload) sent.getFirst().payload());
        // The payload is delivered to the screen that is open, set on the line above.
        CraftingPlanGraphPayload.handle(payload, PayloadRegistrar.directContext(player));
        // Exactly one payload arrives, and its graph equals the one the server built, `BigInteger`
        // amounts and cycle included.
        assertEquals(List.of(new CraftingPlanGraphPayload(graph())), screen.received);

        // Ingots and sticks share column 1 around the root; ore sits beside the ingots it feeds,
        // and its edge back to the ingots does not move them.
        assertEquals(Map.of(0, new Placement(0, 0), 1, new Placement(1, -7), 2, new Placement(1, 7), 3, new Placement(2, -7)),
                CraftingPlanTreeLayout.layout(payload.graph(), 10, 4));
    }

    @Test
    void treeActionsForAnotherMenuAreDropped() {
        // The open menu has id 5 but the action names 4, so the handler drops it and sends
        // nothing.
        player.containerMenu = new ConfirmMenu(5);
        CraftingPlanTreeActionPayload.handle(new CraftingPlanTreeActionPayload(4, CraftingPlanTreeActionPayload.Action.REQUEST_GRAPH),
                PayloadRegistrar.directContext(player));
        assertEquals(List.of(), PacketDistributor.drainSent());
    }

    @Test
    void malformedGraphsAreRefused() {
        var graph = graph();
        // Root index 9 is outside the four nodes.
        assertThrows(IllegalArgumentException.class, () -> new CraftingPlanGraph(graph.header(), 9, graph.nodes(), graph.edges(), graph.cycles()));
        // An edge that points to node 8, which does not exist, is refused at construction.
        assertThrows(IllegalArgumentException.class, () -> new CraftingPlanGraph(graph.header(), 0, graph.nodes(),
                ObjectArrayList.of(new Edge(0, 8, BigInteger.ONE)), graph.cycles()));

        // A record run that does not start with its header fails decoding.
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
        CraftingPlanGraphPayload.STREAM_CODEC.encode(buffer, new CraftingPlanGraphPayload(graph));
        // Overwrites one byte near the start of the encoded data in place. Decoding then reads the
        // same buffer from its beginning.
        buffer.setByte(1, 2);
        assertThrows(DecoderException.class, () -> CraftingPlanGraphPayload.STREAM_CODEC.decode(buffer));
    }
}
