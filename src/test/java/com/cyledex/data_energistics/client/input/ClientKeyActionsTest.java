/*
 * Drives the client key handlers directly: screen key events, mouse button events and pairs of
 * client ticks are fed to SyncedKeyMapping, and the results are read from the events' cancel
 * flags, the payloads PacketDistributor has recorded, the classes on plan tree node elements and
 * the client HUD states. All tests share one client with one level and player, made once; each
 * test that opens a screen or holds an item puts back no screen or an empty hand at its end, so
 * later tests start from the same state.
 */
package com.cyledex.data_energistics.client.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.client.crafting.confirm.presentation.TrinityCraftConfirmPresentationState;
import com.cyledex.data_energistics.client.hud.orbital.OrbitalControlHudClientState;
import com.cyledex.data_energistics.client.hud.weapon_platform.TacticalHudInteractionScreen;
import com.cyledex.data_energistics.client.screen.crafting.CraftingPlanTreeScreen;
import com.cyledex.data_energistics.client.screen.powered.MatterConvergingCrossbowConfigScreen;
import com.cyledex.data_energistics.client.weapon.platform.PlatformClientState;
import com.cyledex.data_energistics.common.crafting.tree.model.CraftingPlanGraph.Cycle;
import com.cyledex.data_energistics.common.crafting.tree.model.CraftingPlanGraph.Edge;
import com.cyledex.data_energistics.common.crafting.tree.model.CraftingPlanGraph.Kind;
import com.cyledex.data_energistics.common.crafting.tree.model.CraftingPlanGraph.Node;
import com.cyledex.data_energistics.common.crafting.tree.model.CraftingPlanGraph;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.item.powered.MatterConvergingCrossbowMode;
import com.cyledex.data_energistics.common.network.packets.action.MatterConvergingCrossbowModePayload;
import com.cyledex.data_energistics.common.network.packets.crafting.tree.action.CraftingPlanTreeActionPayload;
import com.cyledex.data_energistics.common.network.packets.crafting.tree.protocol.CraftingPlanGraphPayload;
import com.cyledex.data_energistics.common.network.packets.orbital.control.OrbitalControlHudSnapshotPayload;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.protocol.PlatformSnapshot;
import com.cyledex.data_energistics.util.input.KeyChordMapping;
import com.cyledex.data_energistics.util.input.SyncedKeyMapping;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The client key actions as a client start binds them: the page keys on the plan tree and the confirm screen, the HUD, rally and crossbow keys. */
class ClientKeyActionsTest {
    /**
     * Shared by every test; the screen and held item are reset by the tests that change them.
     */
    static Minecraft minecraft;

    @BeforeAll
    static void start() throws Exception {
        // Run once for all tests; the player is needed for the payload delivery context and for
        // holding the crossbow.
        StandInLoader.start(Dist.CLIENT);
        minecraft = Minecraft.getInstance();
        minecraft.level = new ClientLevel(Level.OVERWORLD);
        minecraft.player = new LocalPlayer(minecraft.level, new GameProfile(UUID.randomUUID(), "owner"));
    }

    /** A key press the open screen left unhandled; true when a key action took it. */
    static boolean pressInScreen(int key) {
        // A key action that takes the key cancels the event, which is what this reports.
        var event = new ScreenEvent.KeyPressed.Post(minecraft.screen, key, 0, 0);
        SyncedKeyMapping.onScreenKeyPressed(event);
        return event.isCanceled();
    }

    static void pressInGame(int key) {
        // Two ticks, key down then key up, so the handler sees one press and the key is not left
        // held for the next test.
        KeyMapping.set(InputConstants.Type.KEYSYM.getOrCreate(key), true);
        SyncedKeyMapping.onClientTick(new ClientTickEvent.Post());
        KeyMapping.set(InputConstants.Type.KEYSYM.getOrCreate(key), false);
        SyncedKeyMapping.onClientTick(new ClientTickEvent.Post());
    }

    /** The ids of the nodes marked with the class, in node order (node i is the i-th node element). */
    static List<Integer> marked(List<UIElement> nodes, String name) {
        // Positions stand for node ids because the walk below meets node elements in node order.
        // Example: with node 4 alone carrying the class, this gives [4].
        return IntStream.range(0, nodes.size()).filter(i -> nodes.get(i).hasClass(name)).boxed().toList();
    }

    static Stream<UIElement> tree(UIElement element) {
        // Depth first, each element before its children.
        return Stream.concat(Stream.of(element), element.getChildren().stream().flatMap(ClientKeyActionsTest::tree));
    }

    @Test
    void pageKeysPageThePlanTreesCyclesRelatedToTheSelectedNode() {
        // Drains earlier packets so only this screen's request is checked.
        PacketDistributor.drainSent();
        var screen = new CraftingPlanTreeScreen(null, 4);
        minecraft.setScreen(screen);
        screen.init(minecraft, 427, 240);
        assertEquals(List.of(new CraftingPlanTreeActionPayload(4, CraftingPlanTreeActionPayload.Action.REQUEST_GRAPH)),
                PacketDistributor.drainSent().stream().map(PacketDistributor.Sent::payload).toList());
        // With no graph there are no cycles to page, so the event stays uncancelled.
        assertFalse(pressInScreen(GLFW.GLFW_KEY_RIGHT_BRACKET), "no graph yet, so the key is left to others");

        // The root (0) takes 1 and 2; 1 and 3 feed each other, and so do 2 and 4.
        var key = AEItemKey.of(Items.BOOK);
        var one = BigInteger.ONE;
        // Five nodes: 0 feeds 1 and 2, 1 and 3 feed each other, 2 and 4 feed each other, and the
        // two cycles are [1, 3] and [2, 4].
        var graph = new CraftingPlanGraph(new CraftingPlanGraph.Header(1, key, one), 0,
                ObjectArrayList.of(new Node(0, key, Kind.CRAFTED, one), new Node(1, key, Kind.CRAFTED, one), new Node(2, key, Kind.CRAFTED, one),
                        new Node(3, key, Kind.STORED, one), new Node(4, key, Kind.MISSING, one)),
                ObjectArrayList.of(new Edge(0, 1, one), new Edge(0, 2, one), new Edge(1, 3, one), new Edge(3, 1, one), new Edge(2, 4, one),
                        new Edge(4, 2, one)),
                ObjectArrayList.of(new Cycle(0, IntArrayList.of(1, 3)), new Cycle(1, IntArrayList.of(2, 4))));
        // The graph comes over the payload the start registers.
        PayloadRegistrar.deliver(new CraftingPlanGraphPayload(graph), false, PayloadRegistrar.directContext(minecraft.player), RegistryAccess.EMPTY);
        var nodes = tree(screen.getModularUI().getUi().rootElement()).filter(element -> element.hasClass("crafting-plan-node")).toList();
        // Node 4 is the only MISSING node.
        assertEquals(List.of(4), marked(nodes, "crafting-plan-node-missing"));
        // Node 3 is an input of node 1, so it is laid out further right.
        assertTrue(nodes.get(3).getPositionX() > nodes.get(1).getPositionX(), "inputs grow to the right");

        // Nothing selected: every cycle of the plan is a page; the next key wraps, the previous goes back.
        assertTrue(pressInScreen(GLFW.GLFW_KEY_RIGHT_BRACKET));
        // The first next-key press shows the first cycle.
        assertEquals(List.of(1, 3), marked(nodes, "crafting-plan-node-cycle"));
        assertTrue(pressInScreen(GLFW.GLFW_KEY_RIGHT_BRACKET));
        assertTrue(pressInScreen(GLFW.GLFW_KEY_RIGHT_BRACKET));
        // Two more next presses go to the second cycle and wrap back to the first.
        assertEquals(List.of(1, 3), marked(nodes, "crafting-plan-node-cycle"));
        assertTrue(pressInScreen(GLFW.GLFW_KEY_LEFT_BRACKET));
        // The previous key steps back from the first cycle to the last one, [2, 4].
        assertEquals(List.of(2, 4), marked(nodes, "crafting-plan-node-cycle"));

        // Clicking node 4 selects it and clears the page; its only related cycle is 2 and 4's. The root is in none.
        var four = nodes.get(4);
        // Press and release inside the node's element counts as a click on it.
        screen.mouseClicked(four.getPositionX() + 1, four.getPositionY() + 1, 0);
        screen.mouseReleased(four.getPositionX() + 1, four.getPositionY() + 1, 0);
        assertEquals(List.of(4), marked(nodes, "crafting-plan-node-selected"));
        assertEquals(List.of(), marked(nodes, "crafting-plan-node-cycle"));
        assertTrue(pressInScreen(GLFW.GLFW_KEY_LEFT_BRACKET));
        // With node 4 selected, paging only offers cycles containing it, and [2, 4] is the only
        // one.
        assertEquals(List.of(2, 4), marked(nodes, "crafting-plan-node-cycle"));
        var root = nodes.get(0);
        screen.mouseClicked(root.getPositionX() + 1, root.getPositionY() + 1, 0);
        screen.mouseReleased(root.getPositionX() + 1, root.getPositionY() + 1, 0);
        // The root is in no cycle, so with it selected the key finds no page and is left
        // unhandled.
        assertFalse(pressInScreen(GLFW.GLFW_KEY_RIGHT_BRACKET));
        minecraft.setScreen(null);
    }

    @Test
    void noTwoOfTheModsMappingsShareADefaultChord() {
        // Only the mod's own chord mappings are compared, every pair in both orders; a mapping is
        // skipped only against itself.
        var chords = Arrays.stream(minecraft.options.keyMappings).filter(KeyChordMapping.class::isInstance).toList();
        for (var one : chords) {
            for (var other : chords) {
                assertTrue(one == other || !one.same(other), one.getName() + " and " + other.getName());
            }
        }
    }

    @Test
    void crossbowKeysPickTheirModeInTheConfigScreen() {
        var crossbow = DEItems.MATTER_CONVERGING_CROSSBOW.toStack();
        // Only the rail mode's research is on the stack.
        crossbow.set(DEDataComponents.RESEARCH_UPGRADES.get(), ItemResearchUpgrades.EMPTY.with(MatterConvergingCrossbowMode.RAIL.researchId()));
        minecraft.player.setItemInHand(InteractionHand.MAIN_HAND, crossbow);
        minecraft.setScreen(new MatterConvergingCrossbowConfigScreen());
        // Drained after opening the screen, so only payloads sent by the key presses remain.
        PacketDistributor.drainSent();
        assertTrue(pressInScreen(GLFW.GLFW_KEY_V));
        // B picks the crossbow mode, which this stack lacks, so nothing is sent and the key is not
        // taken.
        assertFalse(pressInScreen(GLFW.GLFW_KEY_B), "the crossbow mode is not researched");
        // Exactly one payload was sent, for the rail mode.
        assertEquals(List.of(new MatterConvergingCrossbowModePayload(MatterConvergingCrossbowMode.RAIL)),
                PacketDistributor.drainSent().stream().map(PacketDistributor.Sent::payload).toList());
        minecraft.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        minecraft.setScreen(null);
    }

    static final class ConfirmScreen extends Screen implements TrinityCraftConfirmPresentationState {
        final List<Integer> steps = new ArrayList<>();

        ConfirmScreen() {
            super(Component.literal("Confirm"));
        }

        @Override
        public int data_energistics$selectedCycleOrdinal(AEKey key) {
            // No cycle ordinal for any key.
            return -1;
        }

        @Override
        public boolean data_energistics$cycleRelatedPage(int step) {
            // Records each step; only a positive step reports a page change, so the next key (+1)
            // is taken and the previous key (-1) is not.
            steps.add(step);
            return step > 0;
        }
    }

    @Test
    void confirmScreenAnswersThePageKeysItself() {
        var screen = new ConfirmScreen();
        minecraft.setScreen(screen);
        assertTrue(pressInScreen(GLFW.GLFW_KEY_RIGHT_BRACKET));
        assertFalse(pressInScreen(GLFW.GLFW_KEY_LEFT_BRACKET), "its false stands");
        // Both keys reached the screen, in order, and the false returned for -1 was reported as
        // unhandled.
        assertEquals(List.of(1, -1), screen.steps);
        minecraft.setScreen(null);
    }

    @Test
    void hudKeysOpenTheTacticalScreenAndToggleTheOrbitalHud() {
        var empty = PlatformSnapshot.EMPTY;
        // A snapshot that differs from EMPTY in its flags and counts and reuses EMPTY's other
        // parts; with it, the J key opens the tactical screen.
        PlatformClientState.accept(new PlatformSnapshot(true, false, true, true, true, true, false, 2, empty.locks(), 2, empty.chip(),
                empty.guns(), empty.targets(), empty.network(), empty.systems(), empty.effects()));
        pressInGame(GLFW.GLFW_KEY_J);
        assertInstanceOf(TacticalHudInteractionScreen.class, minecraft.screen);
        // Inside the open tactical screen, J is taken and closes it.
        assertTrue(pressInScreen(GLFW.GLFW_KEY_J), "the same key closes it");
        assertNull(minecraft.screen);
        // With a platform present, the rally button is kept from the game; without one it is not.
        var rally = new InputEvent.MouseButton.Pre(GLFW.GLFW_MOUSE_BUTTON_5, GLFW.GLFW_PRESS, 0);
        SyncedKeyMapping.onMouseButton(rally);
        assertTrue(rally.isCanceled());
        // The matching release is sent so the rally button is not left held for the check below.
        SyncedKeyMapping.onMouseButton(new InputEvent.MouseButton.Pre(GLFW.GLFW_MOUSE_BUTTON_5, GLFW.GLFW_RELEASE, 0));
        PlatformClientState.accept(empty);
        rally = new InputEvent.MouseButton.Pre(GLFW.GLFW_MOUSE_BUTTON_5, GLFW.GLFW_PRESS, 0);
        SyncedKeyMapping.onMouseButton(rally);
        // After EMPTY is accepted the same press passes through uncancelled.
        assertFalse(rally.isCanceled());

        OrbitalControlHudClientState.accept(new OrbitalControlHudSnapshotPayload(true, BlockPos.ZERO, 1, true, 0));
        assertTrue(OrbitalControlHudClientState.visible());
        // With the orbital HUD shown, H hides it.
        pressInGame(GLFW.GLFW_KEY_H);
        assertFalse(OrbitalControlHudClientState.visible());
    }
}
