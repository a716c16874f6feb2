/*
 * Tests three server-side rules of the player terminal on one shared server with a temporary
 * world: a drag of the carried stack over the workspace input grid, the return ledger's refunds
 * into a linked grid, and the magnet's pickup filter, plus an AE2 screen opened from a session.
 * Players, linked connections and the STONE and BOOK keys come from TerminalPlayerStateTest's
 * static helpers, and researched and craftBook come from TerminalSessionTest. Those helpers read
 * their own classes' server fields, so start must run first and write this class's server into
 * both.
 */
package com.cyledex.data_energistics.common.terminal.player;

import static com.cyledex.data_energistics.common.terminal.player.TerminalPlayerStateTest.BOOK;
import static com.cyledex.data_energistics.common.terminal.player.TerminalPlayerStateTest.STONE;
import static com.cyledex.data_energistics.common.terminal.player.TerminalPlayerStateTest.link;
import static com.cyledex.data_energistics.common.terminal.player.TerminalPlayerStateTest.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.GenericStack;
import appeng.me.Grid;

import com.cyledex.data_energistics.common.terminal.player.connection.TerminalQuantumAccess;
import com.cyledex.data_energistics.common.terminal.player.magnet.TerminalMagnetSettings;
import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalPlayerState;
import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalReturnLedger;
import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalSavedData;
import com.cyledex.data_energistics.common.terminal.player.session.TerminalAeNavigation;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalNetworkStorage;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalInputDistribution;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalWorkspace;
import com.cyledex.data_energistics.data.research.PlayerTerminalResearch;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules under the terminal's jobs: a drag over the input grid, the return ledger's refunds, the magnet's pull. */
class TerminalRulesTest {
    /**
     * One directory for the whole class, because the server built in start is static and outlives
     * each test.
     */
    @TempDir
    static Path world;
    static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        // Each sibling test class assigns these fields in its own start as well, so they point at
        // the server of whichever class set up last.
        server = TerminalSessionTest.server = TerminalPlayerStateTest.server = new MinecraftServer(world);
    }

    /**
     * Builds a drag payload as the client sends it: the workspace id, the mouse button, the slots
     * as an int array, and the carried stack saved at the moment of the call.
     */
    static CompoundTag drag(ServerPlayer player, String workspace, int button, int... slots) {
        var data = new CompoundTag();
        data.putString("workspace", workspace);
        data.putInt("button", button);
        data.put("slots", new IntArrayTag(slots));
        // Because the carried stack is copied now, changing the cursor after this call leaves the
        // payload stale, which the stale-carried case below relies on.
        data.put("carried", player.containerMenu.getCarried().save(player.registryAccess()));
        return data;
    }

    @Test
    void dragSplitsTheCarriedStackOverMatchingSlotsAndRefusesBadDrags() {
        var player = player();
        // The change callback does nothing, so this state stands alone and is not tied to the
        // server's saved data.
        var state = new TerminalPlayerState(() -> {});
        var inputs = state.work().inputs;
        inputs.setItem(1, new ItemStack(Items.STRING));
        inputs.setItem(2, new ItemStack(Items.STONE, 62));
        player.containerMenu.setCarried(new ItemStack(Items.STONE, 10));
        // 10 over 3 slots offers 3 each: the string slot is skipped, the nearly full one takes 2.
        TerminalInputDistribution.apply(player, state, drag(player, "crafting", 0, 0, 1, 2));
        assertEquals(3, inputs.getItem(0).getCount());
        assertEquals(Items.STRING, inputs.getItem(1).getItem());
        assertEquals(64, inputs.getItem(2).getCount());
        // The cursor keeps 5, which is 10 minus the 3 placed in slot 0 and the 2 that filled slot
        // 2 to 64.
        assertEquals(5, player.containerMenu.getCarried().getCount());
        // One per slot, until the carried stack runs out and the cursor empties.
        player.containerMenu.setCarried(new ItemStack(Items.STONE, 1));
        // Button 1 places one item per slot, so slot 3 takes the single stone and slot 4 gets
        // nothing.
        TerminalInputDistribution.apply(player, state, drag(player, "crafting", 1, 3, 4));
        assertEquals(1, inputs.getItem(3).getCount());
        assertTrue(inputs.getItem(4).isEmpty());
        assertTrue(player.containerMenu.getCarried().isEmpty());
        // A stale workspace or carried stack changes nothing; a malformed drag throws.
        player.containerMenu.setCarried(new ItemStack(Items.STONE, 4));
        // The drag names stonecutting while the state is on crafting, so it is ignored without an
        // exception.
        TerminalInputDistribution.apply(player, state, drag(player, "stonecutting", 0, 5, 6));
        var stale = drag(player, "crafting", 0, 5, 6);
        player.containerMenu.setCarried(new ItemStack(Items.STONE, 3));
        // This payload recorded 4 carried, but the cursor now holds 3, so the mismatch makes the
        // drag a no-op.
        TerminalInputDistribution.apply(player, state, stale);
        assertTrue(inputs.getItem(5).isEmpty());
        // Repeated slots, button 2, a one-slot drag and the slots 8 and 9 each throw, unlike the
        // stale cases above, which are quietly dropped.
        assertThrows(IllegalArgumentException.class, () -> TerminalInputDistribution.apply(player, state, drag(player, "crafting", 0, 5, 5)));
        assertThrows(IllegalArgumentException.class, () -> TerminalInputDistribution.apply(player, state, drag(player, "crafting", 2, 5, 6)));
        assertThrows(IllegalArgumentException.class, () -> TerminalInputDistribution.apply(player, state, drag(player, "crafting", 0, 5)));
        assertThrows(IllegalArgumentException.class, () -> TerminalInputDistribution.apply(player, state, drag(player, "crafting", 0, 8, 9)));
        // In the processing workspace, a drag that names processing still throws.
        state.workspace(TerminalWorkspace.PROCESSING);
        assertThrows(IllegalArgumentException.class, () -> TerminalInputDistribution.apply(player, state, drag(player, "processing", 0, 0, 1)));
    }

    @Test
    void ledgerKeepsWhatTheNetworkRefusesAndRejectsBadEnergy() {
        // Room for 40 items and 100 AE beyond the million that linking charges.
        var connection = link(player(), new Grid(40, 1_000_100));
        // A one-element array lets the lambda count calls to the change callback.
        var changes = new int[1];
        var state = new TerminalPlayerState(() -> changes[0]++);
        var ledger = state.returns();
        long frequency = connection.frequency();
        // The ledger now owes 64 stone and, on the next line, 130 AE back to this frequency.
        ledger.extracted(frequency, STONE, 64);
        ledger.energy(frequency, 130);
        assertThrows(IllegalArgumentException.class, () -> ledger.energy(frequency, Double.NaN));
        assertThrows(IllegalArgumentException.class, () -> ledger.energy(frequency, 0));
        // Delivering against a frequency with no bucket is a state error, not an argument error.
        assertThrows(IllegalStateException.class, () -> ledger.delivered(frequency + 1, STONE, 1));
        // Only the two accepted records fired the callback, and the three rejected calls did not.
        assertEquals(2, changes[0]);

        // With room for 40 items and 100 AE, the refund moves 40 of the 64 stone and 100 of the
        // 130 AE, so 24 stone and 30 AE stay owed.
        TerminalNetworkStorage.refund(connection, state);
        assertEquals(40, connection.storage().getAvailableStacks().get(STONE));
        // The save is a list with one compound per frequency, and the first is this connection's
        // bucket.
        var saved = ledger.save(server.registryAccess()).getCompound(0);
        assertEquals(30, saved.getDouble("energy"));
        // The list type 10 is the compound tag, because each resource is stored as a GenericStack
        // tag.
        assertEquals(new GenericStack(STONE, 24), GenericStack.readTag(server.registryAccess(), saved.getList("resources", 10).getCompound(0)));
        // A full network takes nothing more and the ledger stays as it was.
        int before = changes[0];
        TerminalNetworkStorage.refund(connection, state);
        // A refund that moves nothing does not fire the change callback.
        assertEquals(before, changes[0]);
        // The bucket stays because it still owes something.
        assertTrue(ledger.frequencies().contains(frequency));
    }

    @Test
    void loadSumsRepeatedResourcesAndDropsEmptyBuckets() {
        var registries = server.registryAccess();
        // Frequency 9 lists BOOK twice, with 2 and 3, and has no energy key.
        var bucket = new CompoundTag();
        bucket.putLong("frequency", 9);
        var stacks = new ListTag();
        stacks.add(GenericStack.writeTag(registries, new GenericStack(BOOK, 2)));
        stacks.add(GenericStack.writeTag(registries, new GenericStack(BOOK, 3)));
        bucket.put("resources", stacks);
        // Frequency 10 has negative energy and no resources, so it holds nothing to refund.
        var empty = new CompoundTag();
        empty.putLong("frequency", 10);
        empty.putDouble("energy", -5);
        empty.put("resources", new ListTag());
        var tags = new ListTag();
        tags.add(bucket);
        tags.add(empty);

        var ledger = new TerminalReturnLedger(() -> {});
        ledger.load(tags, registries);
        // Only frequency 9 survives the load, and the empty bucket is dropped.
        assertEquals(1, ledger.frequencies().size());
        // Delivering 5 books uses up the summed 2 plus 3, so the bucket empties and is removed.
        ledger.delivered(9, BOOK, 5);
        assertTrue(ledger.frequencies().isEmpty());
    }

    @Test
    void magnetLeavesTaggedItemsAndPullsNothingWhileSneaking() {
        var player = TerminalSessionTest.researched(PlayerTerminalResearch.TERMINAL, PlayerTerminalResearch.MAGNET);
        var connection = link(player, new Grid());
        // The magnet mode is set on the saved per-player state that the server tick reads, not on
        // a detached copy.
        TerminalSavedData.get(server).player(player.getUUID()).magnet().mode(TerminalMagnetSettings.Mode.NETWORK);
        var level = server.overworld();
        var tagged = new ItemEntity(level, player.getX() + 2, player.getY(), player.getZ(), new ItemStack(Items.STONE, 5));
        // This stack is nearer than the plain one, at 2 blocks against 3, so only the tag can keep
        // it in place.
        tagged.getPersistentData().putBoolean("PreventRemoteMovement", true);
        level.addFreshEntity(tagged);
        player.setShiftKeyDown(true);
        var plain = new ItemEntity(level, player.getX() + 3, player.getY(), player.getZ(), new ItemStack(Items.STONE, 7));
        level.addFreshEntity(plain);

        // The first tick runs while the player sneaks, so even the untagged stack stays.
        server.tickServer(() -> true);
        assertFalse(plain.isRemoved());
        player.setShiftKeyDown(false);
        server.tickServer(() -> true);
        assertTrue(plain.isRemoved());
        assertFalse(tagged.isRemoved());
        // The network holds exactly the plain stack's 7, which shows the tagged 5 were never
        // pulled.
        assertEquals(7, connection.storage().getAvailableStacks().get(STONE));
    }

    @Test
    void anAe2VisitLendsItsConnectionToItsOwnSessionAndEndsWhenTheNetworkIsLost() {
        var player = TerminalSessionTest.researched(PlayerTerminalResearch.TERMINAL);
        var session = UUID.randomUUID();
        var parent = player.containerMenu;
        // Leaves the player in AE2's craft-amount menu, opened from this session on a freshly
        // linked grid.
        TerminalSessionTest.craftBook(player, new Grid(), session);
        long frequency = TerminalQuantumAccess.resolve(player).frequency();
        // A connection is lent only when both the session id and the frequency match the visit.
        assertNotNull(TerminalAeNavigation.connection(player, session, frequency));
        assertNull(TerminalAeNavigation.connection(player, UUID.randomUUID(), frequency));
        assertNull(TerminalAeNavigation.connection(player, session, frequency + 1));

        // Without the singularity the network is gone: the AE2 screen closes and the terminal comes back.
        player.getInventory().items.set(35, ItemStack.EMPTY);
        // One tick is enough for the server to see that the link is gone and close the visit.
        server.tickServer(() -> true);
        // The terminal menu that was open before the visit is restored as the current menu.
        assertEquals(parent, player.containerMenu);
        assertNull(TerminalAeNavigation.connection(player, session, frequency));
    }
}
