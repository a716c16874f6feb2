/*
 * Tests DigitalAnvilCalculation.calculate on items and enchantments built in place. The setup has
 * a sword that only ingots repair, and SHARPNESS, which lists SMITE as exclusive. Each case passes
 * a bitmask of DigitalAnvilUpgrade values and a level boost, then checks the output stack, how
 * much of the right input is used, and the DigitalAnvilCost. The payment test shows the cost
 * fields in this order: energy, experience levels, experience points, data flow, stellar flux,
 * echo. Refused inputs return the shared DigitalAnvilOperation.EMPTY, which is checked by
 * identity.
 */
package com.cyledex.data_energistics.common.anvil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.anvil.enchantment.DigitalAnvilCalculation;
import com.cyledex.data_energistics.common.anvil.enchantment.DigitalAnvilOperation;
import com.cyledex.data_energistics.common.anvil.payment.DigitalAnvilCost;
import com.cyledex.data_energistics.integration.ae.ae2.key.ExperienceKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.StellarFluxKey;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.junit.jupiter.api.Test;

/** What the digital anvil makes of two inputs, and what it charges. */
class DigitalAnvilCalculationTest {
    static final Item INGOT = new Item(new Item.Properties());
    /**
     * Durability 100, and only INGOT counts as repair material, so any other right-hand item
     * cannot repair it.
     */
    static final Item SWORD = new Item(new Item.Properties().durability(100)) {
        @Override
        public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
            return repairCandidate.is(INGOT);
        }
    };
    /**
     * SMITE must be created before SHARPNESS, because SHARPNESS names it in its exclusive set;
     * SMITE's own set is empty.
     */
    static final Holder<Enchantment> SMITE = enchantment(HolderSet.empty());
    static final Holder<Enchantment> SHARPNESS = enchantment(HolderSet.direct(SMITE));

    /**
     * Each enchantment supports only SWORD; the exclusive set decides which pairs are refused
     * without the types upgrade.
     */
    static Holder<Enchantment> enchantment(HolderSet<Enchantment> exclusive) {
        return new Holder.Reference<>(new Enchantment(Component.literal("e"),
                Enchantment.definition(HolderSet.direct(SWORD.builtInRegistryHolder()), 10, 5, 1), exclusive));
    }

    /**
     * Builds the stack's enchantments from an empty mutable copy, so it holds exactly this one
     * enchantment at this level.
     */
    static ItemStack enchanted(Item item, Holder<Enchantment> enchantment, int level) {
        var stack = new ItemStack(item);
        var enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        enchantments.set(enchantment, level);
        EnchantmentHelper.setEnchantments(stack, enchantments.toImmutable());
        return stack;
    }

    /**
     * Passes the left stack's current hover name as the new name, so these cases never rename.
     */
    static DigitalAnvilOperation calculate(ItemStack left, ItemStack right, int upgrades, int boost) {
        return DigitalAnvilCalculation.calculate(left, right, left.getHoverName().getString(), upgrades, boost);
    }

    static int level(ItemStack stack, Holder<Enchantment> enchantment) {
        // Reads stored enchantments from books and applied ones from other items, so the same
        // helper checks books and swords.
        return EnchantmentHelper.getEnchantmentsForCrafting(stack).getLevel(enchantment);
    }

    @Test
    void renamesRepairsMergesCopiesAndBoosts() {
        var sword = new ItemStack(SWORD);
        // A rename only, with nothing on the right, costs 1 level, which is 7 experience points.
        var renamed = DigitalAnvilCalculation.calculate(sword, ItemStack.EMPTY, "Edge", 0, 0);
        assertEquals("Edge", renamed.output().getHoverName().getString());
        assertEquals(new DigitalAnvilCost(1600, 1, 7, 0, 0, 0), renamed.cost());

        // Damage 60 of 100: three ingots mend 25, 25 and 10; a fourth stays in the slot.
        sword.setDamageValue(60);
        // The fourth ingot is left over because damage is already 0 after three; the new repair
        // cost of 1 is the prior 0 doubled plus one.
        var repaired = calculate(sword, new ItemStack(INGOT, 4), 0, 0);
        assertEquals(0, repaired.output().getDamageValue());
        assertEquals(3, repaired.rightConsumed());
        assertEquals(1, repaired.output().get(DataComponents.REPAIR_COST));

        var book = enchanted(Items.ENCHANTED_BOOK, SHARPNESS, 2);
        // Two equal levels of 2 merge into level 3.
        var merged = calculate(enchanted(SWORD, SHARPNESS, 2), book, 0, 0);
        assertEquals(3, level(merged.output(), SHARPNESS));
        assertEquals(2, merged.cost().experienceLevels());

        // With the copy upgrade, a plain book on the right becomes an enchanted book holding the
        // left item's enchantments.
        var copied = calculate(enchanted(SWORD, SHARPNESS, 3), new ItemStack(Items.BOOK),
                DigitalAnvilUpgrade.COPY_ENCHANTMENTS.mask(), 0);
        assertTrue(copied.output().is(Items.ENCHANTED_BOOK));
        assertEquals(3, level(copied.output(), SHARPNESS));
        // preserveLeft means the enchanted sword is not consumed by the copy.
        assertTrue(copied.preserveLeft());
        assertEquals(1648, copied.cost().energy());

        // A boost past the enchantment's maximum, priced 5% more per level and in stellar flux with both upgrades.
        int upgrades = DigitalAnvilUpgrade.UNRESTRICTED_LEVELS.mask() | DigitalAnvilUpgrade.UNRESTRICTED_TYPES.mask();
        // Level 5 plus a boost of 10 gives 15, which only the levels upgrade allows (see the
        // refused case below).
        var boosted = calculate(enchanted(SWORD, SHARPNESS, 5), ItemStack.EMPTY, upgrades, 10);
        assertEquals(15, level(boosted.output(), SHARPNESS));
        assertEquals(10, boosted.levelBoost());
        // 5 levels come to 55 experience points (7 + 9 + 11 + 13 + 15), the same 55 that
        // resources() reports for ExperienceKey.
        assertEquals(new DigitalAnvilCost(2640, 5, 55, 132, 4, 0), boosted.cost());
        assertEquals(4, boosted.cost().resources().getLong(StellarFluxKey.of()));
        assertEquals(55, boosted.cost().resources().getLong(ExperienceKey.of()));
    }

    @Test
    void refusesInvalidCombinations() {
        // nothing to repair, unrelated items, an excluded enchantment, a copy without enchantments
        assertSame(DigitalAnvilOperation.EMPTY, calculate(new ItemStack(SWORD), new ItemStack(INGOT), 0, 0));
        assertSame(DigitalAnvilOperation.EMPTY, calculate(new ItemStack(SWORD), new ItemStack(Items.STRING), 0, 0));
        var smiteBook = enchanted(Items.ENCHANTED_BOOK, SMITE, 1);
        // SMITE is in SHARPNESS's exclusive set, so the book cannot be applied.
        assertSame(DigitalAnvilOperation.EMPTY, calculate(enchanted(SWORD, SHARPNESS, 1), smiteBook, 0, 0));
        assertSame(DigitalAnvilOperation.EMPTY, calculate(new ItemStack(SWORD), new ItemStack(Items.BOOK),
                DigitalAnvilUpgrade.COPY_ENCHANTMENTS.mask(), 0));
        // The types upgrade lets the excluded enchantment on, priced with data flow.
        var unrestricted = calculate(enchanted(SWORD, SHARPNESS, 1), smiteBook, DigitalAnvilUpgrade.UNRESTRICTED_TYPES.mask(), 0);
        assertEquals(1, level(unrestricted.output(), SMITE));
        assertTrue(unrestricted.cost().dataFlow() > 0);
        // Without the levels upgrade a boost is ignored, so an unchanged item makes nothing.
        assertSame(DigitalAnvilOperation.EMPTY, calculate(enchanted(SWORD, SHARPNESS, 5), ItemStack.EMPTY, 0, 10));
    }

    @Test
    void costsAndPenalties() {
        // Repair costs 3 and 1 add a penalty of 4, and the result's penalty doubles plus one.
        var left = enchanted(SWORD, SHARPNESS, 1);
        left.set(DataComponents.REPAIR_COST, 3);
        var right = enchanted(SWORD, SHARPNESS, 1);
        right.set(DataComponents.REPAIR_COST, 1);
        var merged = calculate(left, right, 0, 0);
        // max(3, 1) is 3, doubled plus one gives 7.
        assertEquals(7, merged.output().get(DataComponents.REPAIR_COST));
        assertEquals(6400, merged.cost().energy());
        // A fixed penalty charges 2.5 and keeps the higher prior cost.
        var fixed = calculate(left, right, DigitalAnvilUpgrade.FIXED_PENALTY.mask(), 0);
        assertEquals(3, fixed.output().get(DataComponents.REPAIR_COST));
        assertEquals(4600, fixed.cost().energy());
        // A cost whose experience points overflow a long is refused.
        left.set(DataComponents.REPAIR_COST, Integer.MAX_VALUE);
        right.set(DataComponents.REPAIR_COST, Integer.MAX_VALUE);
        assertSame(DigitalAnvilOperation.EMPTY, calculate(left, right, 0, 0));
        // A blank name clears a custom name.
        var named = new ItemStack(SWORD);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Old"));
        // A name of only a space counts as blank and removes the custom name.
        assertFalse(DigitalAnvilCalculation.calculate(named, ItemStack.EMPTY, " ", 0, 0).output().has(DataComponents.CUSTOM_NAME));
    }
}
