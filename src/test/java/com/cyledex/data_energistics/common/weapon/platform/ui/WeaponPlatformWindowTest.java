/*
 * Drives the platform's OPEN request through PlatformRpc on a running dedicated server and checks
 * which menu the player is left with. The request replaces player.containerMenu only while the
 * platform item is worn in the head slot. The window it opens is a ModularUIContainerMenu whose
 * stillValid check stays true only for the exact stack that was worn and only while the player is
 * not spectating.
 */
package com.cyledex.data_energistics.common.weapon.platform.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.weapon.platform.network.PlatformRpc;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIContainerMenu;
import com.lowdragmc.lowdraglib2.syncdata.rpc.RPCSender;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The platform window, opened on the started server by the platform's open request (the K key and the HUD's open button). */
class WeaponPlatformWindowTest {
    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    @Test
    void openRequestShowsTheGunAndChipSlotsWhileThePlatformIsWorn(@TempDir Path world) {
        var server = new MinecraftServer(world);
        var player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "owner"), null);
        // Kept so the first request can be checked by identity: a refused request must leave this
        // very menu open.
        var inventoryMenu = player.containerMenu;
        // Sent as if from the player's own client, with two zero arguments, while the head slot is
        // still empty.
        PlatformRpc.request(RPCSender.ofClient(player), PlatformRpc.OPEN, 0, 0);
        assertSame(inventoryMenu, player.containerMenu, "no platform, no window");

        var platform = new ItemStack(DEItems.DIGITAL_WEAPON_PLATFORM);
        // This exact instance is worn and kept in a local, because the menu's validity follows
        // this object, not an equal stack.
        player.setItemSlot(EquipmentSlot.HEAD, platform);
        PlatformRpc.request(RPCSender.ofClient(player), PlatformRpc.OPEN, 0, 0);
        var menu = assertInstanceOf(ModularUIContainerMenu.class, player.containerMenu);
        assertTrue(WeaponPlatformMenu.isOpen(player));
        // Eight gun slots and the chip slot of the platform, then the player's backpack.
        assertEquals(9 + 36, menu.getModularUI().itemSlots().size());
        // The opening stack is still worn and the game mode is unchanged since the player was
        // created, so the window stays valid.
        assertTrue(menu.stillValid(player));

        // Another platform stack in the head slot, or spectating, closes it.
        player.setItemSlot(EquipmentSlot.HEAD, platform.copy());
        // The copy is equal in content but is a different object, and that alone turns stillValid
        // false.
        assertFalse(menu.stillValid(player));
        // Putting the original instance back leaves the game mode as the only cause of the next
        // false.
        player.setItemSlot(EquipmentSlot.HEAD, platform);
        player.setGameMode(GameType.SPECTATOR);
        assertFalse(menu.stillValid(player));
        PlatformRpc.request(RPCSender.ofClient(player), PlatformRpc.OPEN, 0, 0);
    }
}
