/*
 * Checks the area plane's configuration UI across both sides. A real menu is opened on the server
 * by clicking a placed plane's segment. A client copy of the UI is built by AreaPlaneUi.create on
 * a TrackedDummyWorld holding only the plane block and is connected to the server's ModularUI.
 * Client actions on elements looked up by id must reach the plane block entity's configuration on
 * the server, and server changes come back to client slots through the sync manager. open wires
 * all this together and returns the pieces as Opened.
 */
package com.cyledex.data_energistics.common.plane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEItemKey;

import com.cyledex.data_energistics.common.blockentity.plane.AreaPlaneBlockEntity;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.gui.plane.AreaPlaneUi;
import com.cyledex.data_energistics.common.plane.configuration.PlanePlacementMode;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIContainerMenu;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Scene;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.utils.virtuallevel.TrackedDummyWorld;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plane's UI opened on the server and mirrored on a client, joined by the stand-in connection. */
class AreaPlaneUiTest {
    private static final BlockPos WALL = new BlockPos(0, 64, 0);
    /**
     * Both players share one profile, so they stand for the same player on each side.
     */
    private static final GameProfile PROFILE = new GameProfile(UUID.randomUUID(), "Steve");

    /**
     * Non-static, so each test gets its own temporary directory and its own server.
     */
    @TempDir
    Path world;

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.CLIENT);
    }

    private record Opened(AreaPlaneBlockEntity plane, ServerPlayer player, ModularUI server, ModularUI client, Player clientPlayer) {
    }

    /** Places the plane facing up, opens it by a click on a segment, and builds the client's side of the UI. */
    private Opened open(ItemStack item) {
        // With the stone wall at y 64 and an upward placement, the plane's centre ends up at
        // WALL.above().
        ServerLevel level = AreaPlaneStructureTest.level(world);
        level.setBlockAndUpdate(WALL, Blocks.STONE.defaultBlockState());
        AreaPlaneStructureTest.place(level, item, WALL, Direction.UP);
        var plane = (AreaPlaneBlockEntity) level.getBlockEntity(WALL.above());
        var player = new ServerPlayer(PROFILE);
        player.setLevel(level);
        // The player stands just above the centre, within reach of the segments.
        player.setPos(0.5, 66, 0.5);
        var segment = WALL.above().relative(Direction.EAST);
        // Using the segment east of the centre, empty-handed, opens the plane's menu on the
        // server.
        level.getBlockState(segment).useWithoutItem(level, player, new BlockHitResult(segment.getCenter(), Direction.UP, segment, false));
        var menu = assertInstanceOf(ModularUIContainerMenu.class, player.containerMenu);

        var clientLevel = new TrackedDummyWorld();
        // Only the plane block is copied into the client world, so the client has a block entity
        // for AreaPlaneUi.create.
        clientLevel.setBlockAndUpdate(plane.getBlockPos(), plane.getBlockState());
        // An empty anonymous subclass, since Player cannot be created directly.
        var clientPlayer = new Player(clientLevel, WALL.relative(Direction.UP, 2), 0, PROFILE) {
        };
        var client = AreaPlaneUi.create((AreaPlaneBlockEntity) clientLevel.getBlockEntity(plane.getBlockPos()), clientPlayer);
        // After connecting, value changes on the client UI are sent to the server UI and synced
        // values come back.
        ModularUI.connect(client, menu.getModularUI());
        // The client menu reuses the server menu's container id and holder, so it is paired with
        // that menu.
        clientPlayer.containerMenu = new ModularUIContainerMenu(menu.containerId, menu.uiHolder, client);
        return new Opened(plane, player, menu.getModularUI(), client, clientPlayer);
    }

    private static UIElement find(ModularUI ui, String id) {
        return ui.getUi().rootElement().findById(id);
    }

    @Test
    void theFilterGridSetsFiltersOnTheServerAndRefusesAFarPlayer() {
        var opened = open(DEItems.LARGE_ANNIHILATION_PLANE.toStack());
        ((ItemSlot) find(opened.client(), "area_plane_filter_3")).setValue(new ItemStack(Items.STONE, 5));
        // The server stores only the key, so the stack count of 5 does not matter.
        assertEquals(AEItemKey.of(Items.STONE), opened.plane().getConfiguration().filters().get(3));

        // Twenty blocks away, the server ignores the next filter change.
        opened.player().setPos(0.5, 66, 20.5);
        ((ItemSlot) find(opened.client(), "area_plane_filter_4")).setValue(new ItemStack(Items.STONE));
        assertNull(opened.plane().getConfiguration().filters().get(4));

        // A change made on the server reaches the client's slot through the synced values.
        opened.plane().getConfiguration().setFilter(5, new ItemStack(Items.STRING));
        // Changes reach the client only when the sync manager sends them.
        opened.server().syncManager.detectAndSendChanges();
        assertTrue(((ItemSlot) find(opened.client(), "area_plane_filter_5")).getValue().is(Items.STRING));
    }

    @Test
    void theSceneSelectsACellWhoseFilterAndModeTheServerStores() {
        var opened = open(DEItems.LARGE_FORMATION_PLANE.toStack());
        // The mode button acts on the selected cell; cell 4 is the one checked throughout.
        var mode = find(opened.client(), "area_plane_placement_mode");
        // Nothing is selected yet: the mode button is off and a click sends nothing.
        mode.dispatchEvent(new UIEvent("mouseClick"));
        // Cell 4 keeps its default BLOCK mode.
        assertEquals(PlanePlacementMode.BLOCK, opened.plane().getConfiguration().mode(4));

        // The preview faces north: a ray along the plane's axis passes the body and picks the centre of layer 0.
        var scene = (Scene) find(opened.client(), "area_plane_scene").getChildren().getFirst();
        scene.pick(new Vec3(0.5, 0.5, 3), new Vec3(0.5, 0.5, -6));
        // The carried stack of 12 stone is what the selected cell's filter slot takes when
        // pressed.
        opened.clientPlayer().containerMenu.setCarried(new ItemStack(Items.STONE, 12));
        var ghost = find(opened.client(), "area_plane_filter");
        var press = new UIEvent("mouseDown");
        ghost.dispatchEvent(press);
        mode.dispatchEvent(new UIEvent("mouseClick"));

        // Filter and mode both land on cell 4, the centre the pick selected.
        assertEquals(AEItemKey.of(Items.STONE), opened.plane().getConfiguration().filters().get(4));
        assertEquals(PlanePlacementMode.ITEM, opened.plane().getConfiguration().mode(4));
        // The press was handled by the filter slot.
        assertTrue(press.hasHandler);
    }
}
