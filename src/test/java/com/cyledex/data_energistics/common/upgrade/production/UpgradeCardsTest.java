/*
 * Tests which machines' AE2 upgrade inventories accept the mod's multiplication and redstone
 * tuning cards, and the arithmetic of MultiplicationCardOutput. start loads the listed add-on mod
 * ids, so their machines exist and the card registrations made at common setup cover them. Each
 * check asks upgrades for a fresh two-slot inventory with no change callback, so cards installed
 * in one check do not carry over to another.
 */
package com.cyledex.data_energistics.common.upgrade.production;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.inventories.InternalInventory;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.UpgradeInventories;

import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.data.DEItems;
import com.extendedae_plus.init.ModItems;
import com.glodblock.github.appflux.common.AFSingletons;
import com.glodblock.github.extendedae.common.EAESingletons;
import com.loliball.appliedcreate.AppliedCreate;

import cn.dancingsnow.neoecoae.all.NEBlocks;

import gripe._90.megacells.definition.MEGABlocks;

import io.github.lounode.ae2cs.common.init.AECSBlocks;
import io.github.lounode.ae2cs.common.init.AECSItems;
import io.github.lounode.ae2cs.common.init.AECSParts;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.pedroksl.advanced_ae.common.definitions.AAEBlocks;
import net.pedroksl.advanced_ae.common.definitions.AAEItems;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod's upgrade cards, registered with AE2 at common setup for the AE add-ons on the mod list. */
class UpgradeCardsTest {
    @BeforeAll
    static void start() throws Exception {
        // Every add-on whose machines or parts are checked below must appear in this list, or
        // those machines have no card registrations.
        StandInLoader.start(Dist.DEDICATED_SERVER, "advanced_ae", "megacells", "extendedae", "extendedae_plus", "neoecoae",
                "appliedcreate", "ae2cs", "appflux");
    }

    /**
     * Two slots let the test show that a second multiplication card is refused even when a slot is
     * free.
     */
    private static IUpgradeInventory upgrades(ItemLike machine) {
        return UpgradeInventories.forMachine(machine, 2, () -> {
        });
    }

    @Test
    void cardsGoOnceIntoTheMachinesTheStartRegisteredThemFor() {
        ItemStack multiplication = DEItems.MULTIPLICATION_CARD.toStack();
        ItemStack tuning = DEItems.REDSTONE_TUNING_CARD.toStack();
        // Processing machines take the multiplication card and refuse the tuning card.
        for (ItemLike machine : new ItemLike[] {AAEBlocks.REACTION_CHAMBER, EAESingletons.CIRCUIT_CUTTER,
                EAESingletons.EX_INSCRIBER, ModItems.CRYSTAL_ASSEMBLER_PLUS.get(), NEBlocks.INTEGRATED_WORKING_STATION.get()}) {
            IUpgradeInventory upgrades = upgrades(machine);
            assertTrue(upgrades.isItemValid(0, multiplication));
            assertFalse(upgrades.isItemValid(0, tuning));
            upgrades.setItemDirect(0, multiplication.copy());
            // With one card in slot 0, the free slot 1 still refuses another, so the limit is one
            // per machine.
            assertFalse(upgrades.isItemValid(1, multiplication), "one card per machine");
        }
        // Pattern providers take only the tuning card.
        for (ItemLike provider : new ItemLike[] {AAEBlocks.ADV_PATTERN_PROVIDER, AAEItems.SMALL_ADV_PATTERN_PROVIDER,
                MEGABlocks.MEGA_PATTERN_PROVIDER, EAESingletons.EX_PATTERN_PROVIDER_PART,
                AppliedCreate.Companion.getBRASS_PATTERN_PROVIDER_PART_ITEM().get()}) {
            assertTrue(upgrades(provider).isItemValid(0, tuning));
            assertFalse(upgrades(provider).isItemValid(0, multiplication));
        }
        // A plain book has no registrations, so it accepts nothing.
        assertFalse(upgrades(Items.BOOK).isItemValid(0, multiplication));
        assertTrue(upgrades(AECSBlocks.CIRCUIT_ETCHER_BLOCK.get()).isItemValid(0, multiplication));
        assertTrue(upgrades(AECSParts.METEORITE_PATTERN_PROVIDER_PART.get()).isItemValid(0, tuning));

        // The add-ons' cards go into the mod's own machines, blocks and parts.
        assertTrue(upgrades(DEItems.DATA_SANCTUM_INTERFACE_PART.get()).isItemValid(0, AECSItems.crystalGrowthCard.get().getDefaultInstance()));
        assertTrue(upgrades(DEBlocks.ADAPTIVE_PATTERN_PROVIDER.get()).isItemValid(0, new ItemStack(AFSingletons.INDUCTION_CARD)));
        // The adaptive pattern provider takes the induction card but refuses the crystal growth
        // card.
        assertFalse(upgrades(DEBlocks.ADAPTIVE_PATTERN_PROVIDER.get()).isItemValid(0, AECSItems.crystalGrowthCard.get().getDefaultInstance()));
    }

    @Test
    void multiplicationCardBoostsOutputsOnlyWhileInstalled() {
        IUpgradeInventory upgrades = upgrades(AAEBlocks.REACTION_CHAMBER);
        ItemStack output = new ItemStack(Items.STRING, 5);
        // Without a card, the same instance comes back, and power stays at 1.0.
        assertSame(output, MultiplicationCardOutput.boostExternalOutput(output, upgrades));
        assertEquals(1.0D, MultiplicationCardOutput.boostExternalPower(1.0D, upgrades));

        upgrades.setItemDirect(0, DEItems.MULTIPLICATION_CARD.toStack());
        // doubleOutput turns 5 into 10.
        assertEquals(10, MultiplicationCardOutput.doubleOutput(output, upgrades).getCount());
        GenericStack fluid = new GenericStack(AEItemKey.of(Items.STRING), Long.MAX_VALUE);
        // Doubling Long.MAX_VALUE overflows and throws instead of wrapping.
        assertThrows(ArithmeticException.class, () -> MultiplicationCardOutput.doubleOutput(fluid, upgrades));
        // The external boost turns 5 into 8, 1 into 2 and 0 into 0, and raises power from 1.0 to
        // 1.5.
        assertEquals(8, MultiplicationCardOutput.boostExternalOutput(output, upgrades).getCount());
        assertEquals(2L, MultiplicationCardOutput.boostExternalAmount(1L, upgrades));
        assertEquals(0L, MultiplicationCardOutput.boostExternalAmount(0L, upgrades));
        // A negative amount is rejected.
        assertThrows(IllegalArgumentException.class, () -> MultiplicationCardOutput.boostExternalAmount(-1L, upgrades));
        assertEquals(1.5D, MultiplicationCardOutput.boostExternalPower(1.0D, upgrades));
    }

    @Test
    void boostedOutputSlotTakesAllOrNothingAndRestoresUpToNinetyNine() {
        IUpgradeInventory upgrades = upgrades(AAEBlocks.REACTION_CHAMBER);
        upgrades.setItemDirect(0, DEItems.MULTIPLICATION_CARD.toStack());
        ItemStack[] slot = {new ItemStack(Items.STRING, 90)};
        // A one-slot inventory backed by the array, so the test can read the slot directly.
        InternalInventory output = new InternalInventory() {
            @Override
            public int size() {
                return 1;
            }

            @Override
            public ItemStack getStackInSlot(int slotIndex) {
                return slot[slotIndex];
            }

            @Override
            public void setItemDirect(int slotIndex, ItemStack stack) {
                slot[slotIndex] = stack;
            }
        };
        // With the card, the slot's limit for string is 96, above the usual 64, and 90 are already
        // there, so 6 fit.
        assertEquals(96, MultiplicationCardOutput.externalOutputCapacity(output, 0, new ItemStack(Items.STRING), upgrades));
        ItemStack six = new ItemStack(Items.STRING, 6);
        // All 6 fit, so the returned remainder is empty.
        assertTrue(MultiplicationCardOutput.insertExternalOutput(output, 0, six, false, upgrades).isEmpty());
        assertEquals(96, slot[0].getCount());
        ItemStack one = new ItemStack(Items.STRING, 1);
        // The slot is full at 96, so the insert is all or nothing and returns the same stack
        // untouched.
        assertSame(one, MultiplicationCardOutput.insertExternalOutput(output, 0, one, false, upgrades));
        // Without a card, the book's inventory gets no extra room, and the stone is refused.
        assertSame(one, MultiplicationCardOutput.insertExternalOutput(output, 0, one, false, upgrades(Items.BOOK)));
        ItemStack book = new ItemStack(Items.BOOK);
        // A different item is refused by a slot that holds string.
        assertSame(book, MultiplicationCardOutput.insertExternalOutput(output, 0, book, false, upgrades));

        // Restoring 3 raises the slot from 96 to 99, past the limit that inserts keep.
        assertTrue(MultiplicationCardOutput.restoreExternalOutput(output, 0, new ItemStack(Items.STRING, 3), false).isEmpty());
        assertEquals(99, slot[0].getCount());
        // With the last argument true, restoring past 99 throws, and so does restoring a different
        // item.
        assertThrows(IllegalStateException.class,
                () -> MultiplicationCardOutput.restoreExternalOutput(output, 0, new ItemStack(Items.STRING, 1), true));
        assertThrows(IllegalStateException.class,
                () -> MultiplicationCardOutput.restoreExternalOutput(output, 0, new ItemStack(Items.BOOK, 1), true));
    }
}
