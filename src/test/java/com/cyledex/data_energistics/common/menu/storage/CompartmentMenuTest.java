/*
 * Tests the compartment block menus by placing each block at POS, right-clicking it as a player
 * and checking the menu that opens: its slot count, shift-click moves and the host block entity's
 * contents. Every menu lists the block's own slots first and the player's 36 inventory slots
 * after, the last 9 of them being the hotbar, which is why slot numbers such as 18 + 27 point at
 * hotbar slot 0. The two ME warehouse tests join the host's main node to a powered Grid and tick
 * the level, since items only move while the node is connected. The loader is started on the
 * client side so the last test can also build a client level, a local player and a screen.
 */
package com.cyledex.data_energistics.common.menu.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.AECapabilities;
import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.core.definitions.AEItems;
import appeng.me.Grid;
import appeng.me.ManagedGridNode;

import com.cyledex.data_energistics.common.blockentity.storage.CompartmentBlockEntity;
import com.cyledex.data_energistics.common.blockentity.storage.CompositeWarehouseBlockEntity;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.data.DEMenus;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The warehouses and the pattern buffer of the started client, placed in a level, opened and tied to a grid. */
class CompartmentMenuTest {
    /**
     * Every test places its block here; drops and the client level are checked at the same spot.
     */
    static final BlockPos POS = new BlockPos(0, 1, 0);

    /**
     * One directory for the whole class; newLevel builds a new server in it before each test.
     */
    @TempDir
    static Path world;

    ServerLevel level;
    ServerPlayer player;

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.CLIENT);
    }

    @BeforeEach
    void newLevel() {
        var server = new MinecraftServer(world);
        level = server.overworld();
        player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Steve"), null);
    }

    /** Places the block at POS, right-clicks it and returns the menu that opened. */
    <M extends CompartmentMenu> M open(Block block, Class<M> menuType) {
        // Flag 3 is Block.UPDATE_ALL, which updates neighbours and sends the change to clients.
        level.setBlock(POS, block.defaultBlockState(), 3);
        // An empty-handed right-click on the top face, which makes the block open its menu for the
        // player.
        level.getBlockState(POS).useWithoutItem(level, player, new BlockHitResult(POS.getCenter(), Direction.UP, POS, false));
        // Fails the test if a different menu or no menu opened, and returns the menu cast to the
        // asked type.
        return assertInstanceOf(menuType, player.containerMenu);
    }

    static Grid poweredGrid(CompartmentBlockEntity host) {
        var grid = new Grid();
        // 10,000 AE of stored power so the grid counts as powered and can move items.
        grid.getEnergyService().injectPower(10_000, Actionable.MODULATE);
        ((ManagedGridNode) host.getMainNode()).connect(grid);
        return grid;
    }

    @Test
    void theInputWarehouseFeedsItsNetwork() {
        var menu = open(DEBlocks.ME_COMPOSITE_INPUT_WAREHOUSE.get(), MeCompositeInputWarehouseMenu.class);
        // 18 warehouse slots followed by the 36 player slots.
        assertEquals(18 + 36, menu.slots.size());
        // A shift-click moves the stack from the hotbar (the last 9 slots) into the warehouse.
        player.getInventory().setItem(0, new ItemStack(Items.STRING, 40));
        // Slot 45 is 18 warehouse slots plus 27 main inventory slots, that is, hotbar slot 0 where
        // the 40 strings were put.
        menu.quickMoveStack(player, 18 + 27);
        assertEquals(40, menu.host().getItem(0).getCount());
        assertTrue(player.getInventory().getItem(0).isEmpty());

        // Offline, it keeps the stack; online, the stack goes into the grid.
        level.tick(() -> true);
        assertEquals(40, menu.host().getItem(0).getCount());
        var grid = poweredGrid(menu.host());
        level.tick(() -> true);
        assertTrue(menu.host().getItem(0).isEmpty());
        // A SIMULATE extract reports the 40 strings now in the grid without taking them out.
        assertEquals(40, grid.getStorageService().getInventory().extract(AEItemKey.of(Items.STRING), 100, Actionable.SIMULATE, IActionSource.empty()));
    }

    @Test
    void theOutputWarehouseTakesFromTheNetworkAndOnlyGivesToPlayers() {
        var menu = open(DEBlocks.ME_COMPOSITE_OUTPUT_WAREHOUSE.get(), MeCompositeOutputWarehouseMenu.class);
        // The output warehouse exposes ME storage on its side, which is how the network fills it.
        var storage = AECapabilities.ME_STORAGE.getCapability(level, POS, null, null, Direction.NORTH);
        assertNotNull(storage);
        // 100 strings fill one stack of 64 and start a second; 18 stacks hold no more than 1152.
        assertEquals(100, storage.insert(AEItemKey.of(Items.STRING), 100, Actionable.MODULATE, IActionSource.empty()));
        assertEquals(64, menu.host().getItem(0).getCount());
        assertEquals(36, menu.host().getItem(1).getCount());
        // 18 stacks of 64 hold 1152; with 100 already stored, a simulated insert of 10,000 accepts
        // 1052.
        assertEquals(18 * 64 - 100, storage.insert(AEItemKey.of(Items.STRING), 10_000, Actionable.SIMULATE, IActionSource.empty()));
        // Extracting 70 empties slot 0 first: 64 from slot 0 and 6 from slot 1, leaving 30.
        assertEquals(70, storage.extract(AEItemKey.of(Items.STRING), 70, Actionable.MODULATE, IActionSource.empty()));
        assertTrue(menu.host().getItem(0).isEmpty());
        assertEquals(30, menu.host().getItem(1).getCount());

        // A player takes out but cannot put in.
        menu.quickMoveStack(player, 1);
        assertEquals(30, player.getInventory().getItem(8).getCount());
        assertTrue(menu.host().getItem(1).isEmpty());
        // One book inserted through storage goes into slot 0, now empty again.
        storage.insert(AEItemKey.of(Items.BOOK), 1, Actionable.MODULATE, IActionSource.empty());
        player.getInventory().setItem(0, new ItemStack(Items.BOOK, 1));
        // A shift-click of a book from hotbar slot 0 returns empty because the warehouse refuses
        // it; slot 0 still holds only the stored book.
        assertTrue(menu.quickMoveStack(player, 18 + 27).isEmpty());
        assertEquals(1, menu.host().getItem(0).getCount());
        // Putting a carried book down on slot 5 with a pickup click is refused too.
        menu.setCarried(new ItemStack(Items.BOOK));
        menu.clicked(5, 0, ClickType.PICKUP, player);
        assertTrue(menu.host().getItem(5).isEmpty());
    }

    @Test
    void thePatternBufferHoldsOnePatternPerSlotAndNothingElse() {
        var menu = open(DEBlocks.ME_PATTERN_BUFFER.get(), MePatternBufferMenu.class);
        // 9 buffer slots followed by the 36 player slots.
        assertEquals(9 + 36, menu.slots.size());
        player.getInventory().setItem(0, new ItemStack(AEItems.CRAFTING_PATTERN, 2));
        player.getInventory().setItem(1, new ItemStack(Items.STRING, 5));
        // Shift-clicks hotbar slot 0, the two patterns, and hotbar slot 1, the five strings.
        menu.quickMoveStack(player, 9 + 27);
        menu.quickMoveStack(player, 9 + 28);
        assertTrue(AEItems.CRAFTING_PATTERN.is(menu.host().getItem(0)));
        // The two patterns are split one per slot into slots 0 and 1, while the strings stay with
        // the player.
        assertEquals(1, menu.host().getItem(0).getCount());
        assertEquals(1, menu.host().getItem(1).getCount());
        assertEquals(5, player.getInventory().getItem(1).getCount());
        // The first slot is a CompartmentSlotLabel with texture column 3.
        assertTrue(menu.slots.get(0) instanceof CompartmentSlotLabel label && label.slotTextureColumn() == 3);
    }

    @Test
    void theWarehouseKeepsItsStacksSavedDropsThemAndOpensOnTheClient() {
        var menu = open(DEBlocks.COMPOSITE_WAREHOUSE.get(), CompositeWarehouseMenu.class);
        // 27 warehouse slots followed by the 36 player slots.
        assertEquals(27 + 36, menu.slots.size());
        menu.host().setItem(26, new ItemStack(Items.BOOK, 3));
        // Saving and loading into a new block entity at the same POS must bring back the 3 books
        // in the last slot, 26.
        var saved = menu.host().saveWithoutMetadata(RegistryAccess.EMPTY);
        var copy = new CompositeWarehouseBlockEntity(POS, DEBlocks.COMPOSITE_WAREHOUSE.get().defaultBlockState());
        copy.loadWithComponents(saved, RegistryAccess.EMPTY);
        assertEquals(3, copy.getItem(26).getCount());
        assertTrue(menu.stillValid(player));
        // Moved 40 blocks away, the player is too far for the menu to stay valid.
        player.setPos(40, 1, 0);
        assertFalse(menu.stillValid(player));

        // The client's menu is made from the position the server wrote, and its screen from the registered factory.
        var clientLevel = new ClientLevel(net.minecraft.world.level.Level.OVERWORLD);
        clientLevel.setBlock(POS, DEBlocks.COMPOSITE_WAREHOUSE.get().defaultBlockState(), 3);
        var client = new LocalPlayer(clientLevel, player.getGameProfile());
        // The client menu is built from the data the server wrote when it opened the menu.
        var clientMenu = DEMenus.COMPOSITE_WAREHOUSE.get().create(menu.containerId, client.getInventory(), player.lastMenuData());
        var screen = MenuScreens.getConstructor(DEMenus.COMPOSITE_WAREHOUSE.get()).create(clientMenu, client.getInventory(), Component.empty());
        // Opens the screen at a 427 by 240 window size.
        screen.init(Minecraft.getInstance(), 427, 240);
        assertSame(clientMenu, screen.getMenu());
        assertNotNull(MenuScreens.getConstructor(DEMenus.ME_COMPOSITE_INPUT_WAREHOUSE.get()));

        // Broken, it drops what it held.
        level.setBlock(POS, Blocks.AIR.defaultBlockState(), 3);
        // Looks one block around POS, where the dropped items spawn.
        var drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(1), entity -> true);
        assertEquals(1, drops.size());
        assertEquals(3, drops.getFirst().getItem().getCount());
    }
}
