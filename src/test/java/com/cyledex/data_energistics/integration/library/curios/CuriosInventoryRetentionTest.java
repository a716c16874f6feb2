/*
 * Checks, with a dedicated server started alongside Curios, that the mod's equipment lookups see
 * items worn in curio slots and that its drop-rule listener keeps curios while a player's
 * inventory is retained. The first test fills a head slot with the weapon platform and the second
 * ring slot with a singularity whose id is 7, registers a grid under that id in the overworld, and
 * expects both EquippedWeaponPlatform.find and TerminalQuantumAccess.resolve to reach them. The
 * second test posts DropRulesEvent before and after setting the PLATFORM_RETAINED_INVENTORY
 * attachment and compares the overrides it collects.
 */
package com.cyledex.data_energistics.integration.library.curios;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.ids.AEComponents;
import appeng.core.definitions.AEItems;
import appeng.me.Grid;

import com.cyledex.data_energistics.QuantumBridges;
import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalQuantumAccess;
import com.cyledex.data_energistics.common.weapon.platform.equipment.EquippedWeaponPlatform;
import com.cyledex.data_energistics.common.weapon.platform.retention.RetainedInventoryState;
import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.event.DropRulesEvent;
import top.theillusivec4.curios.api.type.capability.ICurio;

/**
 * Started beside Curios, the mod finds the weapon platform and the entangled singularities worn in curio slots, and keeps
 * every curio of a player whose inventory the weapon platform retains.
 */
class CuriosInventoryRetentionTest {
    @BeforeAll
    static void start() throws Exception {
        // Passing "curios" loads that mod beside this one, so the Curios capability and its events
        // are present.
        StandInLoader.start(Dist.DEDICATED_SERVER, "curios");
    }

    @Test
    void platformInTheHeadSlotAndSingularityInAnotherAreFound(@TempDir Path world) {
        var server = new MinecraftServer(world);
        var player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "wearer"), null);
        var grid = new Grid(Long.MAX_VALUE, 1000);
        // The id 7 matches the singularity's ENTANGLED_SINGULARITY_ID set below, which is how the
        // access lookup links the worn item to this grid.
        QuantumBridges.register(server.overworld(), 7, grid);
        var platform = new ItemStack(DEItems.DIGITAL_WEAPON_PLATFORM);
        var singularity = AEItems.QUANTUM_ENTANGLED_SINGULARITY.stack();
        singularity.set(AEComponents.ENTANGLED_SINGULARITY_ID, 7L);
        var curios = CuriosApi.getCuriosInventory(player).orElseThrow();
        // Slots must be grown before setStackInSlot can fill them; the ring type gets two so that
        // index 1 exists.
        curios.growSlotType("head", 1);
        curios.growSlotType("ring", 2);
        curios.getCurios().get("head").getStacks().setStackInSlot(0, platform);
        // Placed at index 1 rather than 0, so the lookup has to look past the first ring slot.
        curios.getCurios().get("ring").getStacks().setStackInSlot(1, singularity);

        // assertSame requires the exact worn stack instance, not an equal copy.
        assertSame(platform, EquippedWeaponPlatform.find(player));
        var link = TerminalQuantumAccess.resolve(player);
        assertNotNull(link);
        // The resolved link must carry the very grid registered under id 7.
        assertSame(grid, link.grid());
    }

    @Test
    void curiosAreKeptOnlyWhileTheInventoryIsRetained(@TempDir Path world) {
        var server = new MinecraftServer(world);
        var player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "wearer"), null);
        // Without the attachment the listener adds no overrides.
        assertTrue(NeoForge.EVENT_BUS.post(new DropRulesEvent(player)).getOverrides().isEmpty());

        // The true flag marks the inventory as retained; the list passed is empty.
        player.setData(DEAttachments.PLATFORM_RETAINED_INVENTORY, new RetainedInventoryState(true, ObjectList.of()));
        var overrides = NeoForge.EVENT_BUS.post(new DropRulesEvent(player)).getOverrides();
        assertEquals(1, overrides.size());
        // A single override that always keeps the matched curios.
        assertEquals(ICurio.DropRule.ALWAYS_KEEP, overrides.getFirst().getB());
        // Its predicate accepts a plain book, so the rule is not confined to platform items.
        assertTrue(overrides.getFirst().getA().test(new ItemStack(Items.BOOK)));
    }
}
