/*
 * Drives the research station across both sides: a server world with a powered station supplies a
 * snapshot, a client level and menu rebuild the UI from it, and UI clicks are checked against the
 * payloads queued on PacketDistributor. The second test renders the client copy of the station
 * before and after the server starts a research, counting vertices per render type through a
 * recording buffer source. Both tests rely on the client dist and the default research definitions
 * that start sets up once for the class.
 */
package com.cyledex.data_energistics.common.gui.research;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;

import com.cyledex.data_energistics.client.render.research.ResearchStationRenderer;
import com.cyledex.data_energistics.client.screen.research.ResearchStationScreen;
import com.cyledex.data_energistics.common.blockentity.research.ResearchStationBlockEntity;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.data.DEMenus;
import com.cyledex.data_energistics.common.menu.research.ResearchStationMenu;
import com.cyledex.data_energistics.common.network.packets.research.ResearchActionPayload;
import com.cyledex.data_energistics.common.research.progression.ResearchExecution;
import com.cyledex.data_energistics.common.research.synchronization.ResearchSnapshots;
import com.cyledex.data_energistics.data.research.PlayerTerminalResearch;
import com.cyledex.data_energistics.data.research.ResearchDefinitions;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataKey;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.connection.ConnectionType;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The station UI on the client: built from the server's snapshot, its buttons send actions back. */
class ResearchStationUiTest {
    @BeforeAll
    static void start() throws Exception {
        // The client dist must be up before any registry entry is read; every DEBlocks, DEMenus
        // and renderer lookup below comes after this.
        StandInLoader.start(Dist.CLIENT);
        // Published once for every test, so the player graph and the TERMINAL research looked up
        // below come from these defaults.
        ResearchDefinitions.publish(ResearchDefinitions.defaults());
    }

    /**
     * Depth-first walk, root before its children, collecting every element of the type, the root
     * included; an empty result makes the callers' orElseThrow or getFirst throw instead of
     * passing silently.
     */
    private static <T extends UIElement> List<T> find(UIElement root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        root.getChildren().forEach(child -> found.addAll(find(child, type)));
        return found;
    }

    /**
     * Reads a button's translation key; the cast throws ClassCastException if the label is not a
     * MutableComponent.
     */
    private static String text(Button button) {
        return ((MutableComponent) button.text.getText()).getKey();
    }

    @Test
    void snapshotBuildsThePlayerGraphAndButtonsSendActions(@TempDir Path world) {
        var server = new MinecraftServer(world);
        var serverPlayer = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Alice"), null);
        server.getPlayerList().placeNewPlayer(serverPlayer);
        var pos = new BlockPos(0, 64, 0);
        server.overworld().setBlock(pos, DEBlocks.RESEARCH_STATION.get().defaultBlockState(), 3);
        // The cast relies on the station block having created a ResearchStationBlockEntity at pos
        // during setBlock.
        var serverStation = (ResearchStationBlockEntity) server.overworld().getBlockEntity(pos);
        // MODULATE stores the 10 units in the station's grid rather than only simulating the
        // injection.
        serverStation.getMainNode().getGrid().getEnergyService().injectPower(10, Actionable.MODULATE);

        // The client's copy of the station and player; the menu finds the station where the server said.
        var level = new ClientLevel(Level.OVERWORLD);
        level.setBlock(pos, DEBlocks.RESEARCH_STATION.get().defaultBlockState(), 3);
        var player = new LocalPlayer(serverPlayer.getGameProfile());
        player.setLevel(level);
        // RegistryAccess.EMPTY is enough because only a BlockPos is written, which needs no
        // registry lookup.
        var data = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
        data.writeBlockPos(pos);
        // Container id 3 is what the start payload must carry back at the end of the test.
        ResearchStationMenu menu = DEMenus.RESEARCH_STATION.get().create(3, player.getInventory(), data);
        player.containerMenu = menu;
        assertEquals(37, menu.slots.size());

        // The snapshot is built from the server player and server station and handed straight to
        // the client menu, so no network is involved.
        menu.receive(ResearchSnapshots.station(serverPlayer, serverStation, true));
        var ui = menu.getModularUI();
        // The screen takes its size and place from the mounted UI, and hands it the input.
        var screen = new ResearchStationScreen(menu, player.getInventory(), Component.literal("Research"));
        // Math.round turns the UI's fractional left position into the whole number the screen
        // keeps.
        screen.init(Minecraft.getInstance(), 960, 540);
        assertEquals(Math.round(ui.getLeftPos()), screen.getGuiLeft());
        assertSame(ui.getWidget(), screen.getFocused());
        var root = ui.getUi().rootElement();
        // The scope button cycles technology -> item upgrade -> player upgrade.
        var scope = find(root, Button.class).stream().filter(button -> "gui.data_energistics.research.technology".equals(text(button))).findFirst().orElseThrow();
        // The scope button is found by its first key, technology, before any click; two clicks
        // then move it on to player upgrade.
        for (int i = 0; i < 2; i++) {
            var click = new UIEvent("mouseClick");
            scope.dispatchEvent(click);
        }
        // The graph view is read only after one UI tick, once the clicks have been handled.
        ui.tick();
        // getFirst takes the first graph view in tree order and throws if the tree holds none.
        var graph = find(root, ResearchGraphView.class).getFirst().getGraph();
        // The player root plus the six player-terminal nodes, wired from their prerequisites.
        assertEquals(7, graph.graphModel.getNodeModels().size());
        assertEquals(6, graph.graphModel.getWireModels().size());

        // Selecting the terminal shows its details; its start button sends the action.
        var terminal = (ResearchGraphNode) graph.graphModel.getNodeModels().stream()
                .filter(node -> ((ResearchGraphNode) node).researchId().equals(PlayerTerminalResearch.TERMINAL)).findFirst().orElseThrow();
        // The node's element is matched by identity with its model, because the graph model and
        // the element tree are separate objects.
        var element = find(root, UIElement.class).stream().filter(candidate -> candidate instanceof com.lowdragmc.lowdraglib2.nodegraphtookit.gui.node.NodeElement node
                && node.getModel() == terminal).findFirst().orElseThrow();
        element.dispatchEvent(new UIEvent("mouseClick"));
        ui.tick();
        // Empties the sent queue so the one payload read after the click is the start action, not
        // something sent while selecting the node.
        PacketDistributor.drainSent();
        // The search is limited to the selected node's element, so a start button elsewhere in the
        // UI cannot match.
        var start = find(element, Button.class).stream().filter(button -> "gui.data_energistics.research.start".equals(text(button))).findFirst().orElseThrow();
        assertTrue(start.isActive());
        var click = new UIEvent("mouseClick");
        start.dispatchEvent(click);
        // getFirst takes the earliest payload sent since the drain; the cast fails if the click
        // sent another payload type first.
        var action = (ResearchActionPayload) PacketDistributor.drainSent().getFirst().payload();
        assertEquals("start", action.action());
        assertEquals(PlayerTerminalResearch.TERMINAL.toString(), action.argument());
        // The container id sent back is the 3 the menu was created with.
        assertEquals(menu.containerId, action.containerId());
    }

    @Test
    void stationRendersBeamsOnlyWhileWorking(@TempDir Path world) {
        var server = new MinecraftServer(world);
        var player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Alice"), ClientInformation.createDefault());
        server.getPlayerList().placeNewPlayer(player);
        var pos = new BlockPos(0, 64, 0);
        server.overworld().setBlock(pos, DEBlocks.RESEARCH_STATION.get().defaultBlockState(), 3);
        var station = (ResearchStationBlockEntity) server.overworld().getBlockEntity(pos);
        var grid = station.getMainNode().getGrid();
        // The grid gets 100,000 power and stocked storage so the TERMINAL research can start;
        // every insert uses MODULATE, so the amounts are really stored.
        grid.getEnergyService().injectPower(100_000, Actionable.MODULATE);
        var inventory = grid.getStorageService().getInventory();
        inventory.insert(DataKey.of(), 16, Actionable.MODULATE, IActionSource.empty());
        inventory.insert(AEItemKey.of(DEItems.DATA_PROCESSOR.get()), 8, Actionable.MODULATE, IActionSource.empty());
        inventory.insert(AEItemKey.of(DEItems.DIGISIDIAN_MEMORIZE_INGOT.get()), 4, Actionable.MODULATE, IActionSource.empty());

        var level = new ClientLevel(Level.OVERWORLD);
        level.setBlock(pos, DEBlocks.RESEARCH_STATION.get().defaultBlockState(), 3);
        // The client block entity is a separate object from the server station and stays idle
        // until receiveUpdate copies the server's state into it.
        var copy = (ResearchStationBlockEntity) level.getBlockEntity(pos);
        var renderer = new ResearchStationRenderer(new BlockEntityRendererProvider.Context(new BlockRenderDispatcher(), new ItemRenderer()));
        // Every addVertex adds one to the count of the render type the consumer was made for;
        // setColor returns the same consumer so the chain continues without counting.
        Map<RenderType, Integer> vertices = new HashMap<>();
        MultiBufferSource buffers = type -> new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
                vertices.merge(type, 1, Integer::sum);
                return this;
            }

            @Override
            public VertexConsumer setColor(int color) {
                return this;
            }
        };
        // Partial tick 0, packed light 0 and no overlay; an idle station must draw nothing, so the
        // map has to stay empty.
        renderer.render(copy, 0, new PoseStack(), buffers, 0, OverlayTexture.NO_OVERLAY);
        assertEquals(Map.of(), vertices);

        // Starts TERMINAL for the player at the server station; the server tick that follows lets
        // the station begin working.
        ResearchExecution.action(station, player, "start", PlayerTerminalResearch.TERMINAL);
        server.tickServer(() -> true);
        // The client learns the station works from the update the server built.
        copy.receiveUpdate(station);
        assertTrue(copy.working());
        // The map is reused without clearing; it was shown empty above, so every count below comes
        // from this render alone.
        renderer.render(copy, 0, new PoseStack(), buffers, 0, OverlayTexture.NO_OVERLAY);
        // Three heads, each beam a four-sided tube of quads.
        assertEquals(Map.of(RenderType.lightning(), 3 * 16), vertices);
    }
}
