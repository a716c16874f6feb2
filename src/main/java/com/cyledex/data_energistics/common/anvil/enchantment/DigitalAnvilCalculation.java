/*
 * Works out what an anvil-like combine of a left and right stack produces and what it costs,
 * without modifying either input. It returns EMPTY whenever the combination is not allowed or
 * changes nothing. Upgrade bits lift type and level limits, fix the penalty, or turn a plain book
 * on the right into an enchantment copy. A running base value collects work units from repairs,
 * merges, conflicts, boosts and renames. Together with the prior repair-cost penalty, base is
 * handed to DigitalAnvilCost.calculate, and an overflow there also yields EMPTY.
 */
package com.cyledex.data_energistics.common.anvil.enchantment;

import com.cyledex.data_energistics.common.anvil.DigitalAnvilUpgrade;
import com.cyledex.data_energistics.common.anvil.payment.DigitalAnvilCost;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.StringUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DigitalAnvilCalculation {
    /**
     * Level cap used when UNRESTRICTED_LEVELS lifts each enchantment's own maximum; it also bounds
     * the boost.
     */
    public static final int MAX_LEVEL = 255;

    private DigitalAnvilCalculation() {}

    /**
     * upgrades is a DigitalAnvilUpgrade bit mask. requestedBoost applies only with
     * UNRESTRICTED_LEVELS. A blank name clears any custom name.
     */
    public static DigitalAnvilOperation calculate(
            ItemStack left,
            ItemStack right,
            String name,
            int upgrades,
            int requestedBoost
    ) {
        if (left.isEmpty()) {
            return DigitalAnvilOperation.EMPTY;
        }
        // Works on a single item so stack size never enters the result; the output keeps this
        // count of one.
        left = left.copyWithCount(1);

        boolean unrestrictedTypes = DigitalAnvilUpgrade.UNRESTRICTED_TYPES.enabled(upgrades);
        boolean unrestrictedLevels = DigitalAnvilUpgrade.UNRESTRICTED_LEVELS.enabled(upgrades);
        boolean fixedPenalty = DigitalAnvilUpgrade.FIXED_PENALTY.enabled(upgrades);
        // Copy mode needs both the upgrade and a plain book on the right. It builds an enchanted
        // book from the left's enchantments and reports the left as preserved.
        boolean copying = DigitalAnvilUpgrade.COPY_ENCHANTMENTS.enabled(upgrades) && right.is(Items.BOOK);
        ItemEnchantments original = EnchantmentHelper.getEnchantmentsForCrafting(left);
        if (copying && original.isEmpty()) {
            return DigitalAnvilOperation.EMPTY;
        }
        // Outside copy mode and without unrestricted types, the left item must be able to hold
        // enchantments at all.
        if (!copying && !unrestrictedTypes && !EnchantmentHelper.canStoreEnchantments(left)) {
            return DigitalAnvilOperation.EMPTY;
        }

        ItemStack output = copying ? new ItemStack(Items.ENCHANTED_BOOK) : left.copy();
        var enchantments = new ItemEnchantments.Mutable(original);
        long base = 0;
        // Defaults to one consumed right item; the repair branch recounts it.
        int consumed = right.isEmpty() ? 0 : 1;
        int copiedCount = copying ? original.size() : 0;
        int copiedLevels = 0;
        // Copying always counts as a change, so a copy never returns EMPTY for lack of edits.
        boolean changed = copying;
        boolean renamed = false;

        if (copying) {
            for (Object2IntMap.Entry<Holder<Enchantment>> entry : original.entrySet()) {
                // Each copied enchantment costs half its anvil cost (at least 1) times its level;
                // e.g. anvil cost 4 at level 3 adds 2 * 3 = 6.
                base += (long) Math.max(1, entry.getKey().value().getAnvilCost() / 2) * entry.getIntValue();
            }
        } else if (!right.isEmpty()) {
            boolean book = right.has(DataComponents.STORED_ENCHANTMENTS);
            // Material repair applies when the right is a valid repair ingredient for a damageable
            // left.
            if (output.isDamageableItem() && output.getItem().isValidRepairItem(left, right)) {
                int repaired = Math.min(output.getDamageValue(), output.getMaxDamage() / 4);
                // Nothing to repair (undamaged, or max damage under 4) gives EMPTY.
                if (repaired <= 0) {
                    return DigitalAnvilOperation.EMPTY;
                }
                // Recounted per unit; e.g. max damage 100, damage 60 and 3 items restore 25, 25,
                // then 10, consuming 3 and adding 3 to base.
                consumed = 0;
                // Each consumed repair item restores up to a quarter of the durability
                while (repaired > 0 && consumed < right.getCount()) {
                    output.setDamageValue(output.getDamageValue() - repaired);
                    consumed++;
                    base++;
                    repaired = Math.min(output.getDamageValue(), output.getMaxDamage() / 4);
                }
                changed = true;
            } else {
                // Outside repair, the right must be an enchanted book or a damageable item of the
                // same type.
                if (!book && (!left.is(right.getItem()) || !output.isDamageableItem())) {
                    return DigitalAnvilOperation.EMPTY;
                }
                if (output.isDamageableItem() && !book) {
                    int remaining = left.getMaxDamage() - left.getDamageValue();
                    // The merged durability adds the right's remaining durability plus 12% of max;
                    // e.g. max 100, left damage 70, right damage 50: sacrifice 62, new damage
                    // max(0, 100 - 30 - 62) = 8.
                    int sacrifice = right.getMaxDamage() - right.getDamageValue() + output.getMaxDamage() * 12 / 100;
                    int damage = Math.max(0, output.getMaxDamage() - remaining - sacrifice);
                    if (damage < output.getDamageValue()) {
                        output.setDamageValue(damage);
                        base += 2;
                        changed = true;
                    }
                }

                boolean accepted = false;
                boolean rejected = false;
                for (Object2IntMap.Entry<Holder<Enchantment>> entry : EnchantmentHelper.getEnchantmentsForCrafting(right).entrySet()) {
                    Holder<Enchantment> enchantment = entry.getKey();
                    int current = enchantments.getLevel(enchantment);
                    int incoming = entry.getIntValue();
                    // Equal levels step up by one, otherwise the higher wins; e.g. 2 + 2 gives 3,
                    // 2 + 4 gives 4.
                    int target = current == incoming ? incoming + 1 : Math.max(current, incoming);
                    boolean compatible = unrestrictedTypes || left.supportsEnchantment(enchantment);
                    if (!unrestrictedTypes) {
                        for (Holder<Enchantment> existing : enchantments.keySet()) {
                            // Each conflicting enchantment already on the item adds 1 to base,
                            // even though the incoming one is then dropped.
                            if (!existing.equals(enchantment) && !Enchantment.areCompatible(enchantment, existing)) {
                                compatible = false;
                                base++;
                            }
                        }
                    }
                    // A rejected enchantment is skipped rather than failing the merge, unless none
                    // is accepted.
                    if (!compatible) {
                        rejected = true;
                        continue;
                    }
                    // The cap is the enchantment's own maximum, or MAX_LEVEL with unrestricted
                    // levels.
                    target = Math.min(target, unrestrictedLevels ? MAX_LEVEL : enchantment.value().getMaxLevel());
                    enchantments.set(enchantment, target);
                    int weight = enchantment.value().getAnvilCost();
                    if (book) {
                        // Book-sourced enchantments cost half their anvil cost, at least 1, per
                        // level of the resulting target.
                        weight = Math.max(1, weight / 2);
                    }
                    base += (long) weight * target;
                    accepted = true;
                    changed = true;
                }
                if (rejected && !accepted) {
                    return DigitalAnvilOperation.EMPTY;
                }
                // Even with accepted enchantments, a book the output cannot take gives EMPTY
                // unless types are unrestricted.
                if (book && !unrestrictedTypes && !output.isBookEnchantable(right)) {
                    return DigitalAnvilOperation.EMPTY;
                }
            }
        }

        // The highest resulting level limits the boost so no level passes MAX_LEVEL; e.g. highest
        // 250 with a request of 10 gives a boost of 5.
        int maxLevel = 0;
        for (Holder<Enchantment> enchantment : enchantments.keySet()) {
            maxLevel = Math.max(maxLevel, enchantments.getLevel(enchantment));
        }
        int boost = unrestrictedLevels && maxLevel > 0
                ? Math.min(requestedBoost, MAX_LEVEL - maxLevel)
                : 0;
        if (boost > 0) {
            for (Holder<Enchantment> enchantment : enchantments.keySet()) {
                // When nothing else changed, the boost is charged like a copy: half the anvil cost
                // (at least 1) times the level before boosting.
                if (!changed) {
                    base += (long) Math.max(1, enchantment.value().getAnvilCost() / 2) * enchantments.getLevel(enchantment);
                }
                enchantments.set(enchantment, enchantments.getLevel(enchantment) + boost);
            }
            changed = true;
        }

        // A non-blank name that differs from the current display name sets a custom name, and a
        // blank one clears it. An identical name is not a change.
        if (!StringUtil.isBlank(name)) {
            if (!name.equals(left.getHoverName().getString())) {
                output.set(DataComponents.CUSTOM_NAME, Component.literal(name));
                renamed = true;
            }
        } else if (output.has(DataComponents.CUSTOM_NAME)) {
            output.remove(DataComponents.CUSTOM_NAME);
            renamed = true;
        }

        if (!changed && !renamed) {
            return DigitalAnvilOperation.EMPTY;
        }
        if (renamed) {
            // Renaming adds one work unit.
            base++;
        }

        ItemEnchantments result = enchantments.toImmutable();
        EnchantmentHelper.setEnchantments(output, result);
        if (copying) {
            for (Object2IntMap.Entry<Holder<Enchantment>> entry : result.entrySet()) {
                // Sums the final, post-boost levels of the copied book, which scales the echo
                // cost.
                copiedLevels = Math.addExact(copiedLevels, entry.getIntValue());
            }
        }

        // The prior penalty is the larger REPAIR_COST of the two inputs.
        int previous = Math.max(
                left.getOrDefault(DataComponents.REPAIR_COST, 0),
                right.getOrDefault(DataComponents.REPAIR_COST, 0)
        );
        // On any change the stored penalty doubles plus one unless FIXED_PENALTY is set (e.g. 3
        // becomes 7), clamped to the int maximum; a rename alone keeps it.
        long increased = changed && !fixedPenalty ? previous * 2L + 1L : previous;
        output.set(DataComponents.REPAIR_COST, (int) Math.min(increased, Integer.MAX_VALUE));
        // The cost penalty is the sum of both inputs' repair costs, or a flat 2.5 with
        // FIXED_PENALTY.
        double penalty = fixedPenalty
                ? 2.5
                : (long) left.getOrDefault(DataComponents.REPAIR_COST, 0)
                        + (long) right.getOrDefault(DataComponents.REPAIR_COST, 0);
        try {
            return new DigitalAnvilOperation(
                    output,
                    consumed,
                    copying,
                    boost,
                    DigitalAnvilCost.calculate(base, penalty, unrestrictedTypes, boost, copiedCount, copiedLevels)
            );
        } catch (ArithmeticException resourceOverflow) {
            // DigitalAnvilCost throws ArithmeticException when an amount does not fit in a long,
            // and such an operation is treated as unavailable.
            return DigitalAnvilOperation.EMPTY;
        }
    }
}
