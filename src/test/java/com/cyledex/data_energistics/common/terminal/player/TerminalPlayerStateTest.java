/*
 * Tests the per-player terminal state and the server operations that use it: saving, pins, magnet
 * filters, incremental storage snapshots, stowing, cursor clicks, container transfer, bench
 * ingredient supply, restock, stock-keeping crafts and the return ledger. Every network test goes
 * through link. link registers a grid under a fresh frequency, gives the player a singularity
 * bound to that frequency, powers the grid and resolves the connection through the mod's quantum
 * access. TerminalBenchTest shares the item keys, the server field and the link and player
 * helpers. Many tests end by checking that the return ledger is empty, which shows that no
 * extracted amount was left unaccounted for.
 */
package com.cyledex.data_energistics.common.terminal.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.core.definitions.AEItems;
import appeng.helpers.InventoryAction;
import appeng.me.Grid;

import com.cyledex.data_energistics.QuantumBridges;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalQuantumAccess;
import com.cyledex.data_energistics.common.terminal.player.magnet.TerminalMagnetSettings;
import com.cyledex.data_energistics.common.terminal.player.magnet.TerminalRestockSupply;
import com.cyledex.data_energistics.common.terminal.player.maintenance.TerminalMaintenanceTicker;
import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalPlayerState;
import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalSavedData;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalNetworkStorage;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalStorageActions;
import com.cyledex.data_energistics.common.terminal.player.transfer.TerminalContainerTransfer;
import com.cyledex.data_energistics.common.terminal.player.transfer.TerminalIngredientSupply;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalStorageView;
import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The player terminal's server state on a stand-in grid that a carried singularity links to. */
class TerminalPlayerStateTest {
    static final AEItemKey STONE = AEItemKey.of(Items.STONE);
    static final AEItemKey STRING = AEItemKey.of(Items.STRING);
    static final AEItemKey BOOK = AEItemKey.of(Items.BOOK);
    @TempDir
    static Path world;
    static MinecraftServer server;
    /**
     * Each link takes the next value, starting at 600, so no two links in a run register on the
     * same frequency.
     */
    static long nextFrequency = 600;

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        server = new MinecraftServer(world);
    }

    /** A player carrying a singularity whose bridge is on the grid; the link comes through the mod's quantum access. */
    static TerminalConnection link(ServerPlayer player, Grid grid) {
        long frequency = nextFrequency++;
        QuantumBridges.register(server.overworld(), frequency, grid);
        var singularity = AEItems.QUANTUM_ENTANGLED_SINGULARITY.stack();
        singularity.set(AEComponents.ENTANGLED_SINGULARITY_ID, frequency);
        // The singularity goes into main-inventory slot 35, which is away from the low slots the
        // tests fill or expect shift-clicks to reach.
        player.getInventory().items.set(35, singularity);
        // The grid is powered before resolving. assertNotNull then fails the test at once if no
        // connection comes back.
        grid.getEnergyService().injectPower(1_000_000, Actionable.MODULATE);
        var connection = TerminalQuantumAccess.resolve(player);
        assertNotNull(connection);
        return connection;
    }

    static ServerPlayer player() {
        // A random UUID on each call gives every test a distinct player, so no state carries over
        // between them.
        return new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "terminal"), null);
    }

    @Test
    void savedStateSurvivesSaveAndLoad() {
        var id = UUID.randomUUID();
        var state = TerminalSavedData.get(server).player(id);
        state.pins().set(3, STONE);
        state.magnet().mode(TerminalMagnetSettings.Mode.NETWORK);
        state.magnet().pickupWhitelist(true);
        state.magnet().pickup.set(0, new GenericStack(STONE, 1));
        state.maintenance().add();
        state.maintenance().resource(0, STRING);
        state.returns().extracted(7, BOOK, 5);
        var registries = server.registryAccess();
        // The whole saved tag is captured so it can be compared for equality with the reloaded
        // state's tag, not just field by field.
        CompoundTag before = state.save(registries);

        server.saveEverything(true, true, true);
        // saveEverything writes to the temporary world directory, and a new server on that same
        // directory reads it back, so the reloaded state comes from disk.
        var reloaded = TerminalSavedData.get(new MinecraftServer(world)).player(id);

        assertEquals(before, reloaded.save(registries));
        assertTrue(reloaded.magnet().pickupAllows(STONE));
        assertFalse(reloaded.magnet().pickupAllows(BOOK));
        assertEquals(STRING, reloaded.maintenance().entry(0).resource());
    }

    @Test
    void pinsStayWithinTheirRowsAndSlotsAndUnpinWithNoKey() {
        var changes = new int[1];
        var state = new TerminalPlayerState(() -> changes[0]++);
        var pins = state.pins();
        pins.rows(2);
        pins.set(0, STONE);
        pins.set(379, BOOK);
        pins.set(0, null);
        // rows, both sets and the unpin each notify the change callback once, giving 4.
        assertEquals(4, changes[0]);
        var saved = pins.save(server.registryAccess());
        assertEquals(2, saved.getInt("rows"));
        // Only occupied slots are saved: slot 0 was cleared, so the single entry is slot 379.
        assertEquals(1, saved.getList("slots", Tag.TAG_COMPOUND).size());
        assertEquals(379, saved.getList("slots", Tag.TAG_COMPOUND).getCompound(0).getInt("slot"));
        assertThrows(IllegalArgumentException.class, () -> pins.rows(20));
        // Slot 379 is accepted even with 2 rows, while 380 and -1 are rejected, so the valid slot
        // range is 0 to 379 whatever the row count.
        assertThrows(IllegalArgumentException.class, () -> pins.set(380, STONE));
        assertThrows(IllegalArgumentException.class, () -> pins.set(-1, STONE));
    }

    @Test
    void magnetAllowAndDenyListsAndWhenItRuns() {
        var magnet = new TerminalPlayerState(() -> {}).magnet();
        // An empty deny list lets everything in; a listed key is kept out.
        assertTrue(magnet.insertAllows(BOOK));
        magnet.insert.set(2, new GenericStack(BOOK, 1));
        assertFalse(magnet.insertAllows(BOOK));
        assertTrue(magnet.insertAllows(STONE));
        // An empty allow list lets nothing in.
        magnet.pickupWhitelist(true);
        assertFalse(magnet.pickupAllows(STONE));

        magnet.mode(TerminalMagnetSettings.Mode.PICKUP_NETWORK);
        // In PICKUP_NETWORK mode items are not attracted but picked-up items are inserted into the
        // network.
        assertFalse(magnet.mode().attract());
        assertTrue(magnet.mode().insert());
        assertFalse(magnet.active(false));
        // In this mode, whether the magnet is active depends on the flag passed to active.
        assertTrue(magnet.active(true));
        magnet.mode(TerminalMagnetSettings.Mode.OFF);
        magnet.restock(true);
        // With the mode OFF, restock alone makes the magnet active even when false is passed.
        assertTrue(magnet.active(false));
    }

    @Test
    void storageViewSendsOnlyWhatChanged() {
        var grid = new Grid();
        var connection = link(player(), grid);
        connection.storage().insert(STONE, 10, Actionable.MODULATE, connection.source());
        var bookInputs = new KeyCounter();
        bookInputs.add(STRING, 3);
        // The pattern makes BOOK craftable, so the first snapshot lists two entries: stored stone
        // and craftable book.
        grid.addPattern(BOOK, bookInputs);
        var view = new TerminalStorageView();
        var registries = server.registryAccess();

        var first = new CompoundTag();
        view.snapshot(first, connection, registries);
        // A view's first snapshot is a full reset, and storage_total counts both entries.
        assertTrue(first.getBoolean("storage_reset"));
        assertEquals(2, first.getList("storage", Tag.TAG_COMPOUND).size());
        assertEquals(2, first.getInt("storage_total"));

        connection.storage().extract(STONE, 4, Actionable.MODULATE, connection.source());
        var second = new CompoundTag();
        view.snapshot(second, connection, registries);
        assertFalse(second.getBoolean("storage_reset"));
        var changed = second.getList("storage", Tag.TAG_COMPOUND);
        assertEquals(1, changed.size());
        // After extracting 4 of 10, only the changed stone entry is sent, now at 6.
        assertEquals(new GenericStack(STONE, 6), GenericStack.readTag(registries, changed.getCompound(0).getCompound("stack")));

        connection.storage().extract(STONE, 6, Actionable.MODULATE, connection.source());
        var third = new CompoundTag();
        view.snapshot(third, connection, registries);
        assertEquals(1, third.getList("storage_removed", Tag.TAG_COMPOUND).size());
        assertEquals(0, third.getList("storage", Tag.TAG_COMPOUND).size());
        // Stone dropping to 0 is reported in storage_removed, not storage, and each snapshot
        // raises the revision by exactly one.
        assertEquals(second.getLong("storage_revision") + 1, third.getLong("storage_revision"));

        // Without a connection everything is withdrawn at once.
        var offline = new CompoundTag();
        view.snapshot(offline, null, registries);
        assertTrue(offline.getBoolean("storage_reset"));
        assertEquals(0, offline.getInt("storage_total"));
    }

    @Test
    void stowingAMenuSlotMovesItIntoTheNetwork() {
        var player = player();
        var connection = link(player, new Grid());
        var state = new TerminalPlayerState(() -> {});
        player.getInventory().items.set(12, new ItemStack(Items.STONE, 20));

        // A key that no longer matches the slot leaves it alone.
        TerminalNetworkStorage.stowSlot(player, state, connection, 12, BOOK);
        assertEquals(20, player.getInventory().items.get(12).getCount());

        TerminalNetworkStorage.stowSlot(player, state, connection, 12, STONE);
        assertTrue(player.getInventory().items.get(12).isEmpty());
        assertEquals(20, connection.storage().getAvailableStacks().get(STONE));
        // A completed stow leaves nothing owed in the return ledger.
        assertTrue(state.returns().frequencies().isEmpty());
        // Slot 99 is outside the player's slots and is rejected rather than ignored.
        assertThrows(IllegalArgumentException.class, () -> TerminalNetworkStorage.stowSlot(player, state, connection, 99, STONE));
    }

    @Test
    void storageClicksMoveStacksBetweenCursorInventoryAndNetwork() {
        var player = player();
        var connection = link(player, new Grid());
        var state = new TerminalPlayerState(() -> {});
        var cursor = player.containerMenu;
        connection.storage().insert(STONE, 100, Actionable.MODULATE, connection.source());

        TerminalStorageActions.interact(player, state, connection, STONE, InventoryAction.PICKUP_OR_SET_DOWN);
        // Pickup takes at most one stack's worth, 64 of the 100 stored.
        assertEquals(64, cursor.getCarried().getCount());
        TerminalStorageActions.interact(player, state, connection, null, InventoryAction.SPLIT_OR_PLACE_SINGLE);
        // With a stack already carried, the null key and split-or-place-single puts a single item
        // back: 64 - 1 = 63.
        assertEquals(63, cursor.getCarried().getCount());
        // A carried stack is set down whatever entry is clicked.
        TerminalStorageActions.interact(player, state, connection, BOOK, InventoryAction.PICKUP_OR_SET_DOWN);
        assertTrue(cursor.getCarried().isEmpty());
        // Setting down returns all 63 carried, so the network is back at 100.
        assertEquals(100, connection.storage().getAvailableStacks().get(STONE));
        // Split takes half of a stack's worth, rounded up.
        TerminalStorageActions.interact(player, state, connection, STONE, InventoryAction.SPLIT_OR_PLACE_SINGLE);
        // Half of 64 is 32.
        assertEquals(32, cursor.getCarried().getCount());
        // Clearing the cursor discards those 32, so the network keeps 68.
        cursor.setCarried(ItemStack.EMPTY);

        // Shift-click fills the first inventory slot with room and tells the client that slot.
        TerminalStorageActions.interact(player, state, connection, STONE, InventoryAction.SHIFT_CLICK);
        assertEquals(64, player.getInventory().items.get(0).getCount());
        var sent = (ClientboundContainerSetSlotPacket) player.connection.sent().getLast();
        // Container id -2 addresses the player's inventory directly, and slot 0 is the one
        // shift-click filled.
        assertEquals(-2, sent.getContainerId());
        assertEquals(0, sent.getSlot());
        // 100 - 32 for the split - 64 for the shift-click = 4 left.
        assertEquals(4, connection.storage().getAvailableStacks().get(STONE));
        assertThrows(IllegalArgumentException.class,
                () -> TerminalStorageActions.interact(player, state, connection, STONE, InventoryAction.AUTO_CRAFT));
    }

    @Test
    void containerTransferMovesTheInputGridIntoTheOpenContainerAllOrNothing() {
        var player = player();
        var connection = link(player, new Grid());
        var state = new TerminalPlayerState(() -> {});
        state.work().patternInputs.set(0, new GenericStack(STONE, 40));
        state.work().patternInputs.set(4, new GenericStack(STRING, 10));
        connection.storage().insert(STONE, 100, Actionable.MODULATE, connection.source());
        connection.storage().insert(STRING, 5, Actionable.MODULATE, connection.source());
        // The player's own inventory menu is open, which transfer does not accept as a target.
        assertEquals("unsupported_container", TerminalContainerTransfer.transfer(player, connection, state));

        var chest = new SimpleContainer(27);
        player.containerMenu = ChestMenu.threeRows(1, player.getInventory(), chest);
        // The grid asks for 10 string but the network has 5. The whole transfer is refused, the
        // chest stays empty and the stone stays at 100.
        assertEquals("missing_inputs", TerminalContainerTransfer.transfer(player, connection, state));
        assertTrue(chest.getItem(0).isEmpty());
        assertEquals(100, connection.storage().getAvailableStacks().get(STONE));

        connection.storage().insert(STRING, 5, Actionable.MODULATE, connection.source());
        assertEquals("transferred", TerminalContainerTransfer.transfer(player, connection, state));
        assertEquals(40, chest.getItem(0).getCount());
        // Pattern inputs 0 and 4 land in chest slots 0 and 1, so filled inputs are packed in order
        // into the first free slots.
        assertEquals(10, chest.getItem(1).getCount());
        // 100 stone - 40 moved = 60.
        assertEquals(60, connection.storage().getAvailableStacks().get(STONE));
        assertTrue(state.returns().frequencies().isEmpty());

        // A hopper with no room takes nothing and the network keeps everything.
        var hopper = new SimpleContainer(5);
        for (int slot = 0; slot < 5; slot++) hopper.setItem(slot, new ItemStack(Items.BOOK));
        player.containerMenu = new HopperMenu(2, player.getInventory(), hopper);
        connection.storage().insert(STRING, 10, Actionable.MODULATE, connection.source());
        // Every hopper slot holds an unstackable-by-this book, so nothing fits. The stone stays at
        // 60 because nothing was extracted.
        assertEquals("container_full", TerminalContainerTransfer.transfer(player, connection, state));
        assertEquals(60, connection.storage().getAvailableStacks().get(STONE));
    }

    @Test
    void benchIngredientsComeFromTheInventoryThenTheNetworkAndShortagesAskForCrafts() {
        var player = player();
        var connection = link(player, new Grid());
        var state = new TerminalPlayerState(() -> {});
        var grid = new SimpleContainer(9);
        player.getInventory().items.set(3, new ItemStack(Items.STONE, 2));
        connection.storage().insert(STONE, 5, Actionable.MODULATE, connection.source());
        var stoneSlot = new Slot(grid, 0, 0, 0);
        ObjectList<TerminalIngredientSupply.Target> targets = new ObjectArrayList<>();
        // Target asks for 3 stone in grid slot 0.
        targets.add(new TerminalIngredientSupply.Target(stoneSlot, STONE, 3));

        var supplied = TerminalIngredientSupply.supply(player, state, connection, targets);
        assertEquals("", supplied.message());
        assertEquals(3, grid.getItem(0).getCount());
        assertTrue(player.getInventory().items.get(3).isEmpty());
        // The 2 stones come from inventory slot 3 first, then 1 from the network: 5 - 1 = 4.
        assertEquals(4, connection.storage().getAvailableStacks().get(STONE));

        // A shortfall changes nothing and names what to craft.
        grid.setItem(1, new ItemStack(Items.BOOK));
        targets.add(new TerminalIngredientSupply.Target(new Slot(grid, 1, 0, 0), STRING, 2));
        var short_ = TerminalIngredientSupply.supplyFromNetwork(player, state, connection, targets);
        assertEquals("missing_inputs", short_.message());
        assertEquals(STRING, short_.missing().getFirst().what());
        assertEquals(2, short_.missing().getFirst().slots().size());
        // Slot 1 keeps its book and the stone count is unchanged, so a shortfall takes nothing
        // from the network.
        assertEquals(Items.BOOK, grid.getItem(1).getItem());
        assertEquals(4, connection.storage().getAvailableStacks().get(STONE));
    }

    @Test
    void restockRepaysUsedItemsFromTheNetworkAsFarAsItHolds() {
        var connection = link(player(), new Grid());
        connection.storage().insert(STONE, 2, Actionable.MODULATE, connection.source());

        var repaid = TerminalRestockSupply.pay(new ItemStack(Items.STONE, 16), new ItemStack(Items.STONE, 13), connection);
        // 16 - 13 = 3 were used, but the network holds only 2, so the slot is repaid to 15 and the
        // network is emptied.
        assertEquals(15, repaid.getCount());
        assertEquals(0, connection.storage().getAvailableStacks().get(STONE));
        // A different item in the slot, or an unstackable one, is not repaid.
        var other = new ItemStack(Items.BOOK, 1);
        // A different item in the slot comes back as the same stack, untouched.
        assertEquals(other, TerminalRestockSupply.pay(new ItemStack(Items.STONE, 4), other, connection));
        assertEquals(0, TerminalRestockSupply.consumed(new ItemStack(Items.DIAMOND_PICKAXE), ItemStack.EMPTY));
    }

    @Test
    void stockKeepingPlansAndSubmitsACraftBelowTheLowerBound() {
        var player = player();
        var grid = new Grid();
        var connection = link(player, grid);
        var inputs = new KeyCounter();
        inputs.add(STRING, 1);
        grid.addPattern(BOOK, inputs);
        connection.storage().insert(STRING, 100, Actionable.MODULATE, connection.source());
        var state = new TerminalPlayerState(() -> {});
        var rows = state.maintenance();
        rows.add();
        rows.resource(0, BOOK);
        rows.upper(0, 20);
        rows.lower(0, 5);
        // Row 0 keeps BOOK between 5 and 20, crafting 8 at a time. Zero stock is below the lower
        // bound, so a craft is due.
        rows.batch(0, 8);
        var ticker = new TerminalMaintenanceTicker();
        var registries = server.registryAccess();

        // Planned on a check tick, submitted once the plan is done; without a CPU none can run it.
        ticker.tick(player, rows, connection);
        ticker.tick(player, rows, connection);
        assertEquals("no_cpu", status(ticker, state, registries));

        grid.addCpu();
        // Moving tickCount to 40 puts the next tick on another check tick, so a new plan is made
        // now that a CPU exists.
        player.tickCount = 40;
        ticker.tick(player, rows, connection);
        ticker.tick(player, rows, connection);
        assertEquals("synthesizing", status(ticker, state, registries));
        // Eight books at one string each take 8 from 100, leaving 92.
        assertEquals(92, connection.storage().getAvailableStacks().get(STRING));
        assertEquals(8, grid.getCraftingService().getRequestedAmount(BOOK));

        // Offline, an active row lacks.
        ticker.tick(player, rows, null);
        assertEquals("lacking", status(ticker, state, registries));
        // A lower bound of 21 above the upper bound of 20 is rejected.
        assertThrows(IllegalArgumentException.class, () -> rows.lower(0, 21));
    }

    static String status(TerminalMaintenanceTicker ticker, TerminalPlayerState state, net.minecraft.core.HolderLookup.Provider registries) {
        // Reads the status string of the first maintenance entry from the ticker's snapshot.
        return ticker.snapshot(state.maintenance(), registries).getList("entries", Tag.TAG_COMPOUND).getCompound(0).getString("status");
    }

    @Test
    void returnLedgerRefundsWhatWasTakenAndNotDelivered() {
        var connection = link(player(), new Grid());
        var state = new TerminalPlayerState(() -> {});
        var ledger = state.returns();
        ledger.extracted(connection.frequency(), STONE, 5);
        ledger.delivered(connection.frequency(), STONE, 2);
        // 5 extracted - 2 delivered leaves 3 outstanding, so delivering 4 is refused.
        assertThrows(IllegalStateException.class, () -> ledger.delivered(connection.frequency(), STONE, 4));
        // A zero amount is rejected.
        assertThrows(IllegalArgumentException.class, () -> ledger.extracted(connection.frequency(), STONE, 0));

        TerminalNetworkStorage.refund(connection, state);
        // Refund returns the 3 outstanding stone to the network and clears that frequency from the
        // ledger.
        assertEquals(3, connection.storage().getAvailableStacks().get(STONE));
        assertTrue(ledger.frequencies().isEmpty());
    }
}
