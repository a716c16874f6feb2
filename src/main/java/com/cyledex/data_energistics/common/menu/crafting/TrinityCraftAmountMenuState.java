/*
 * Declares the extra state a crafting-amount menu carries: a quantity mode, a starting amount and
 * a confirm action. The starting amount is a BigInteger so it can exceed long. Confirm takes the
 * typed amount expression and two flags, the same three values the Confirmation record holds.
 */
package com.cyledex.data_energistics.common.menu.crafting;

import com.cyledex.data_energistics.common.crafting.trinity.planning.CraftingQuantityMode;

import java.math.BigInteger;

public interface TrinityCraftAmountMenuState {
    record Confirmation(String amountExpression, boolean craftMissingAmount, boolean autoStart) {
    }

    CraftingQuantityMode data_energistics$quantityMode();

    void data_energistics$setQuantityMode(CraftingQuantityMode quantityMode);

    void data_energistics$confirm(String amountExpression, boolean craftMissingAmount, boolean autoStart);

    java.math.BigInteger data_energistics$initialAmount();

    void data_energistics$setInitialAmount(java.math.BigInteger initialAmount);
}
