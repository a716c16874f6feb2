/*
 * Tests DigitalAnvilPayment against AE2 grids. The stocked grid holds 5000 energy and 100 of each
 * of the mod's four resource keys. pay takes either the whole cost or nothing. If a grid hands
 * over less than it promised, whatever was already taken is put back. An amount the storage will
 * not take back stays pending as a refund; it is saved and loaded with the payment and returned
 * later by refund. TestGrid lets each case swap in its own storage or energy service, and a
 * storage that hands over more than was asked, or a saved refund of zero, throws.
 */
package com.cyledex.data_energistics.common.anvil.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;
import appeng.me.Grid;

import com.cyledex.data_energistics.integration.ae.ae2.key.DataFlowKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.EchoKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.ExperienceKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.StellarFluxKey;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Paying an anvil cost out of an ME grid, as the started mod's keys are registered with AE2. */
class DigitalAnvilPaymentTest {
    /**
     * Traced by the asserts: energy 1000 (5000 to 4000), experience points 55 (100 to 45), data
     * flow 50 (100 to 50), stellar flux 3 (100 to 97), echo 2 (100 to 98); the levels field is not
     * checked here.
     */
    static final DigitalAnvilCost COST = new DigitalAnvilCost(1000, 5, 55, 50, 3, 2);
    static final IActionSource SOURCE = IActionSource.ofMachine(() -> null);

    @BeforeAll
    static void start() throws Exception {
        // The start registers the mod's keys before any grid stores them.
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    static Grid stocked() {
        var grid = new Grid();
        grid.getEnergyService().injectPower(5000, Actionable.MODULATE);
        var inventory = grid.getStorageService().getInventory();
        for (AEKey key : new AEKey[] {ExperienceKey.of(), DataFlowKey.of(), StellarFluxKey.of(), EchoKey.of()}) {
            inventory.insert(key, 100, Actionable.MODULATE, SOURCE);
        }
        return grid;
    }

    @Test
    void paysEveryResourceInOneStep() {
        var grid = stocked();
        var payment = new DigitalAnvilPayment();
        var changes = new AtomicInteger();
        // The change callback runs at least once on a successful payment.
        assertTrue(payment.pay(grid, SOURCE, COST, changes::incrementAndGet));
        var inventory = grid.getStorageService().getInventory();
        assertEquals(45, stored(grid, ExperienceKey.of()));
        assertEquals(50, stored(grid, DataFlowKey.of()));
        assertEquals(97, stored(grid, StellarFluxKey.of()));
        assertEquals(98, stored(grid, EchoKey.of()));
        assertEquals(4000, grid.getEnergyService().getStoredPower());
        assertFalse(payment.pending());
        assertTrue(changes.get() > 0);

        // Too little echo: nothing is taken.
        inventory.extract(EchoKey.of(), 97, Actionable.MODULATE, SOURCE);
        assertFalse(payment.available(grid, SOURCE, COST));
        assertFalse(payment.pay(grid, SOURCE, COST, () -> {}));
        assertEquals(45, stored(grid, ExperienceKey.of()));
        assertEquals(4000, grid.getEnergyService().getStoredPower());
    }

    @Test
    void shortPaymentIsRefundedAndWhatDoesNotFitStaysOwedAcrossSaves() {
        // Energy that simulates enough but hands over half: the resources already taken go back.
        var full = stocked();
        // Uses the full grid's real storage, but an energy service that promises the whole amount
        // when simulating and then delivers half, so the shortfall shows up only after the
        // resources have been extracted.
        var grid = new TestGrid(full.getStorageService(), new IEnergyService() {
            @Override
            public double extractAEPower(double amt, Actionable mode, appeng.api.config.PowerMultiplier multiplier) {
                return mode == Actionable.SIMULATE ? amt : amt / 2;
            }

            @Override
            public double injectPower(double amt, Actionable mode) {
                return 0;
            }

            @Override
            public double getStoredPower() {
                return full.getEnergyService().getStoredPower();
            }

            @Override
            public double getMaxStoredPower() {
                return full.getEnergyService().getMaxStoredPower();
            }

            @Override
            public double getAvgPowerInjection() {
                return 0;
            }

            @Override
            public double getAvgPowerUsage() {
                return 0;
            }

            @Override
            public boolean isNetworkPowered() {
                return true;
            }
        });
        var payment = new DigitalAnvilPayment();
        // Nothing stays pending, and experience is back at 100, so everything taken was returned
        // to storage.
        assertFalse(payment.pay(grid, SOURCE, COST, () -> {}));
        assertFalse(payment.pending());
        assertEquals(100, stored(full, ExperienceKey.of()));

        // Storage that gives but takes nothing back: the refund stays owed, is saved and loaded, and goes back later.
        var stingy = new TestGrid(() -> new MEStorage() {
            @Override
            public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
                return amount;
            }
        }, grid.getEnergyService());
        // Uses the half-delivering energy from the grid above, so this payment also falls short,
        // and this time the refunds cannot be put back.
        assertFalse(payment.pay(stingy, SOURCE, COST, () -> {}));
        assertTrue(payment.pending());
        // While refunds are pending, even the fully stocked grid reports the cost as unavailable.
        assertFalse(payment.available(full, SOURCE, COST));
        var tag = new CompoundTag();
        payment.save(tag, RegistryAccess.EMPTY);
        var loaded = new DigitalAnvilPayment();
        loaded.load(tag, RegistryAccess.EMPTY);
        assertEquals(55, loaded.resourceRefunds().getLong(ExperienceKey.of()));
        loaded.refund(full, SOURCE, () -> {});
        assertFalse(loaded.pending());
        // The owed 55 go into the full grid, which still held 100, giving 155.
        assertEquals(155, stored(full, ExperienceKey.of()));
    }

    @Test
    void invalidAmountsFailLoudly() {
        // A storage that hands over more than was asked for.
        var lying = new TestGrid(() -> new MEStorage() {
            @Override
            public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
                // Honest when simulating, but hands over one more than requested when committing.
                return mode == Actionable.SIMULATE ? amount : amount + 1;
            }
        }, stocked().getEnergyService());
        assertThrows(IllegalStateException.class, () -> new DigitalAnvilPayment().pay(lying, SOURCE, COST, () -> {}));

        var tag = new CompoundTag();
        var refunds = new ListTag();
        var entry = new CompoundTag();
        entry.put("key", ExperienceKey.of().toTagGeneric(RegistryAccess.EMPTY));
        // A refund amount of 0 is rejected on load.
        entry.putLong("amount", 0);
        refunds.add(entry);
        tag.put("anvil_refunds", refunds);
        assertThrows(IllegalArgumentException.class, () -> new DigitalAnvilPayment().load(tag, RegistryAccess.EMPTY));
    }

    static long stored(IGrid grid, AEKey key) {
        // A simulated extract of Long.MAX_VALUE reports what is stored without changing it.
        return grid.getStorageService().getInventory().extract(key, Long.MAX_VALUE, Actionable.SIMULATE, SOURCE);
    }

    /**
     * The record's component names match the IGrid getters, so its accessors implement them.
     * Crafting throws, so any use of it during payment would fail the test.
     */
    record TestGrid(IStorageService getStorageService, IEnergyService getEnergyService) implements IGrid {
        @Override
        public ICraftingService getCraftingService() {
            throw new UnsupportedOperationException("no crafting on this grid");
        }
    }
}
