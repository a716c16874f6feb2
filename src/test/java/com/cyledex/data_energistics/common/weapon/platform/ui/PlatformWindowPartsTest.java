/*
 * Drives the platform window's client parts with one client player built for the whole class. The
 * gun target panel and the ore filter rows turn clicks and key presses into RPC calls, which the
 * tests read back from the distributor's sent list by id and arguments. One test routes a row's
 * call through a running server as this player and checks the gun stack changed there; the last
 * checks how the heat bar sizes and offsets its reveal child for a heat value.
 */
package com.cyledex.data_energistics.common.weapon.platform.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;
import com.cyledex.data_energistics.common.weapon.platform.network.PlatformRpc;
import com.cyledex.data_energistics.common.weapon.platform.prospecting.ProspectingFilters;
import com.cyledex.data_energistics.common.weapon.platform.protocol.GunSnapshot;
import com.cyledex.data_energistics.common.weapon.platform.storage.GunSettings;
import com.cyledex.data_energistics.common.weapon.platform.storage.WeaponPlatformInventory;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketDistributor;
import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Parts of the platform window on the client: what the gun target rows and the ore filter rows ask the server (a call
 * reaching a running server as the client's player), and the heat bar.
 */
class PlatformWindowPartsTest {
    static final String REQUEST = "data_energistics:weapon_platform_request";
    static final String ORE_FILTER = "data_energistics:weapon_platform_ore_filter";
    /**
     * Built once and shared by all tests, so a stack left carried in its menu stays there for
     * later tests.
     */
    static LocalPlayer player;

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.CLIENT);
        player = new LocalPlayer(new ClientLevel(Level.OVERWORLD), new GameProfile(UUID.randomUUID(), "owner"));
        // A bare menu whose job is to hold the carried stack that the ore filter's block button
        // reads; quick move moves nothing and the menu always stays valid.
        player.containerMenu = new AbstractContainerMenu(null, 0) {
            @Override
            public ItemStack quickMoveStack(Player player, int index) {
                return ItemStack.EMPTY;
            }

            @Override
            public boolean stillValid(Player player) {
                return true;
            }
        };
    }

    static UIEvent click(int button) {
        var event = new UIEvent("mouseClick");
        event.button = button;
        return event;
    }

    /**
     * The sent list keeps every call, so only the newest one is checked: its id must match, and
     * its arguments are returned.
     */
    static List<Object> lastCall(String id) {
        var calls = RPCPacketDistributor.sent();
        var call = calls.getLast();
        assertEquals(id, call.id());
        return call.args();
    }

    static GunSnapshot gun(ItemStack item, GunSettings settings) {
        // Gun index 3 matches the selected gun the first test's panel supplier returns.
        return new GunSnapshot(3, item, settings, 0, false, 0, -1, "ready", 0, Vec3.ZERO, Vec3.ZERO);
    }

    @Test
    void gunTargetRowsSendTheInheritToggleAndOneTargetBitForTheSelectedGun() {
        // The supplier gives the selected gun index, which every row sends as its second argument.
        var panel = new GunTargetSettingsPanel(player, () -> 3);
        List<UIElement> rows = panel.getChildren();
        assertEquals(6, rows.size());
        rows.get(0).dispatchEvent(click(0));
        // Row 0 is the inherit toggle: op 10, gun 3, value 0.
        assertEquals(List.of(10, 3, 0), lastCall(REQUEST));
        rows.get(3).dispatchEvent(click(0));
        // Rows 1..5 are players, hostile, friendly, neutral, other: bits 1, 2, 4, 8, 16.
        assertEquals(List.of(11, 3, 4), lastCall(REQUEST));
        // The count is recorded so a click that sends nothing shows up as an unchanged size.
        int sent = RPCPacketDistributor.sent().size();
        rows.get(3).dispatchEvent(click(1));
        assertEquals(sent, RPCPacketDistributor.sent().size(), "only the left button toggles");

        // A gun that inherits shows the platform's mask, and its own target rows are locked.
        var inheriting = GunSettings.DEFAULT.toBuilder().inheritTargets(true).build();
        // The mask 1 | 16 = 17 sets the players and other bits, so the players row is on and the
        // hostile row, bit 2, is off.
        panel.bind(gun(new ItemStack(DEItems.DIGITAL_FLOATING_GUN), inheriting), 1 | 16);
        var players = (WeaponPlatformToggleRow) rows.get(1);
        assertTrue(players.toggle.isOn());
        assertFalse(players.isActive());
        assertFalse(((WeaponPlatformToggleRow) rows.get(2)).toggle.isOn());
        // Binding does not echo back to the server.
        assertEquals(sent, RPCPacketDistributor.sent().size());
        // Medical guns have no targets.
        var medical = new ItemStack(DEItems.DIGITAL_FLOATING_GUN);
        medical.set(DEDataComponents.RESEARCH_UPGRADES, new ItemResearchUpgrades(ObjectList.of(GunForm.MEDICAL.researchId)));
        panel.bind(gun(medical, GunSettings.DEFAULT), 2);
        // A medical gun hides the whole panel, whatever mask is passed.
        assertFalse(panel.isDisplayed());
    }

    @Test
    void aRowsCallReachesTheServerAsThisClientsPlayerAndChangesTheGunThere(@TempDir Path world) {
        var server = new MinecraftServer(world);
        var owner = new ServerPlayer(server, server.overworld(), player.getGameProfile(), null);
        server.getPlayerList().placeNewPlayer(owner);
        var platform = new ItemStack(DEItems.DIGITAL_WEAPON_PLATFORM);
        var contents = new WeaponPlatformInventory(platform);
        contents.insertItem(WeaponPlatformInventory.CHIP_SLOT, new ItemStack(DEItems.COMPLEXIFIED_BIOCHIPS), false);
        contents.insertItem(0, new ItemStack(DEItems.DIGITAL_FLOATING_GUN), false);
        owner.setItemSlot(EquipmentSlot.HEAD, platform);
        // The client player is set so rpcToServer sends as this player; the server player shares
        // its game profile, so the call is handled as owner.
        Minecraft.getInstance().player = player;

        // The HUD's open button, then gun 0's row that stops it inheriting the platform's targets.
        RPCPacketDistributor.rpcToServer(REQUEST, PlatformRpc.OPEN, 0, 0);
        // The open request is checked before the row is clicked, so the row's call runs against an
        // open platform menu.
        assertTrue(WeaponPlatformMenu.isOpen(owner));
        new GunTargetSettingsPanel(player, () -> 0).getChildren().get(0).dispatchEvent(click(0));
        // The gun is read back from the worn stack, so the row's change must have been written to
        // the item itself.
        var gun = new WeaponPlatformInventory(owner.getItemBySlot(EquipmentSlot.HEAD)).getStackInSlot(0);
        assertFalse(gun.getOrDefault(DEDataComponents.GUN_SETTINGS, GunSettings.DEFAULT).inheritTargets());
        server.stopServer();
    }

    @Test
    void oreFilterRowsSendSetTagSetBlockAndRemoveForTheirIndex() {
        // Row for filter index 2, built from an empty entry; every call it sends starts with that
        // index.
        var row = new ProspectingFilterRow(player, 2, ProspectingFilters.EMPTY);
        row.available(true);
        var block = row.getChildren().get(0);
        var tag = (TextField) row.getChildren().get(1);
        var remove = row.getChildren().get(2);

        // Setting a tag locks the block button, so a row holds either a tag or a block.
        tag.setValue("#c:ores/iron", true);
        assertFalse(block.isActive(), "a row with a tag takes no block");
        var enter = new UIEvent("keyDown");
        // Key code 257 is Enter; the tag is sent with op 3 and its leading # removed.
        enter.keyCode = 257;
        tag.dispatchEvent(enter);
        assertEquals(List.of(2, 3, "c:ores/iron"), lastCall(ORE_FILTER));

        tag.setValue("", true);
        // Clearing the tag frees the block button, which takes its block from the stack carried in
        // the menu.
        player.containerMenu.setCarried(new ItemStack(new BlockItem(Blocks.IRON_ORE, new Item.Properties())));
        block.dispatchEvent(click(0));
        assertEquals(List.of(2, 2, "minecraft:iron_ore"), lastCall(ORE_FILTER));
        var rightPress = new UIEvent("mouseDown");
        rightPress.button = 1;
        // A right mouse press on the block button sends op 2 with an empty id, clearing the block.
        block.dispatchEvent(rightPress);
        assertEquals(List.of(2, 2, ""), lastCall(ORE_FILTER));
        remove.dispatchEvent(click(0));
        // The remove button sends op 1 with an empty value.
        assertEquals(List.of(2, 1, ""), lastCall(ORE_FILTER));

        // A row that holds a block keeps its tag field locked; without the research nothing can be edited.
        var blockRow = new ProspectingFilterRow(player, 0, new ProspectingFilters.Entry(Optional.of(net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(Blocks.IRON_ORE)), Optional.empty()));
        blockRow.available(true);
        assertFalse(blockRow.getChildren().get(1).isActive());
        // available(false) locks even the remove button.
        row.available(false);
        assertFalse(remove.isActive());
    }

    @Test
    void heatBarRevealsEighteenRowsFromTheBottomAndMarksOverheating() {
        var bar = new GunHeatBar();
        // Heat 50 of 100 reveals 9 of the 18 rows from the bottom: the reveal child starts 9 down
        // with height 9, and its inner child sits at -9 so that 9 + -9 lines it up with the bar's
        // top.
        bar.setHeat(50, false);
        var reveal = bar.getChildren().getFirst();
        assertEquals(9, reveal.getLayout().top());
        assertEquals(9, reveal.getLayout().getHeight());
        assertEquals(-9, reveal.getChildren().getFirst().getLayout().top());
        bar.setHeat(100, true);
        // At 100 the reveal covers all 18 rows from the top.
        assertEquals(0, reveal.getLayout().top());
        assertEquals(18, reveal.getLayout().getHeight());
        // A true overheated flag adds the overheated class and a false one removes it.
        assertTrue(bar.hasClass("overheated"));
        bar.setHeat(0, false);
        assertFalse(bar.hasClass("overheated"));
    }
}
