/*
 * Result of an anvil calculation: output stack, right items used, whether the left is kept,
 * applied boost and cost.
 */
package com.cyledex.data_energistics.common.anvil.enchantment;

import com.cyledex.data_energistics.common.anvil.payment.DigitalAnvilCost;

import net.minecraft.world.item.ItemStack;

public record DigitalAnvilOperation(
        ItemStack output,
        int rightConsumed,
        boolean preserveLeft,
        int levelBoost,
        DigitalAnvilCost cost
) {
    /**
     * An empty stack with zero cost marks an unavailable operation.
     */
    public static final DigitalAnvilOperation EMPTY = new DigitalAnvilOperation(ItemStack.EMPTY, 0, false, 0, DigitalAnvilCost.ZERO);
}
