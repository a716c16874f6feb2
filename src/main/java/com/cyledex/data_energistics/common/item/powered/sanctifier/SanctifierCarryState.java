/*
 * Summarises whether a player carries a data sanctifier, whether it holds AE power, and whether
 * its secondary blade is deployed, packing the three facts into a 3-bit flag value for network
 * sync and storing the record as a player attachment.
 */
package com.cyledex.data_energistics.common.item.powered.sanctifier;

import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.item.powered.PoweredSwordItem;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record SanctifierCarryState(boolean carried, boolean powered, boolean deployed) {
    public static final SanctifierCarryState EMPTY = new SanctifierCarryState(false, false, false);

    /**
     * Searches the main hand first, then the main inventory, then the offhand, and reports the
     * first sanctifier found.
     */
    public static SanctifierCarryState fromInventory(final Player player) {
        final ItemStack held = player.getMainHandItem();

        if (held.is(DEItems.DATA_SANCTIFIER.get())) return of(held);

        for (var stack: player.getInventory().items) {
            if (stack.is(DEItems.DATA_SANCTIFIER.get())) return of(stack);
        }

        for (var stack: player.getInventory().offhand) {
            if (stack.is(DEItems.DATA_SANCTIFIER.get())) return of(stack);
        }

        return EMPTY;
    }

    public static SanctifierCarryState of(final ItemStack stack) {
        return new SanctifierCarryState(true, ((PoweredSwordItem) stack.getItem()).getAECurrentPower(stack) > 0.0,
                stack.has(DEDataComponents.SANCTIFIER_BLADE.get()));
    }

    public int flags() {
        // Bits are carried 1, powered 2, deployed 4; a carried, powered sanctifier with no blade
        // out gives 3.
        return (this.carried ? 1 : 0) | (this.powered ? 2 : 0) | (this.deployed ? 4 : 0);
    }

    public static SanctifierCarryState fromFlags(final int flags) {
        // Accepts 0 or any value up to 7 with the carried bit set; 6, powered and deployed but not
        // carried, is rejected.
        if (flags < 0 || flags > 7 || ((flags & 1) == 0 && flags != 0))
            throw new IllegalArgumentException("Invalid sanctifier carry flags: " + flags);

        return new SanctifierCarryState((flags & 1) != 0, (flags & 2) != 0, (flags & 4) != 0);
    }

    public void accept(final Player player) {
        player.setData(DEAttachments.SANCTIFIER_CARRY, this);
    }

    public static SanctifierCarryState tracked(final Player player) {
        return (player.getData(DEAttachments.SANCTIFIER_CARRY));
    }
}
