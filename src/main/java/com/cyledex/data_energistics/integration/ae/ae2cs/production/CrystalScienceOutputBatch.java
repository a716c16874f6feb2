/*
 * Checks whether a whole batch of output stacks would fit into an inventory without touching it.
 * It replays the inserts against a scratch copy, and that copy defers slot, type and capacity
 * rules to the real inventory.
 */
package com.cyledex.data_energistics.integration.ae.ae2cs.production;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;
import appeng.helpers.externalstorage.GenericStackInv;

import java.util.List;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class CrystalScienceOutputBatch {
    private CrystalScienceOutputBatch() {
    }

    public static boolean canInsertAll(GenericStackInv inventory, List<GenericStack> outputs, IActionSource source) {
        // The copy takes the same mode and slot count. Overriding these three checks makes it
        // accept exactly what the original would.
        var scratch = new GenericStackInv(null, inventory.getMode(), inventory.size()) {
            @Override
            public boolean isSupportedType(AEKeyType type) {
                return inventory.isSupportedType(type);
            }

            @Override
            public boolean isAllowedIn(int slot, AEKey key) {
                return inventory.isAllowedIn(slot, key);
            }

            @Override
            public long getMaxAmount(AEKey key) {
                return inventory.getMaxAmount(key);
            }
        };
        for (var slot = 0; slot < inventory.size(); slot++) {
            scratch.setStack(slot, inventory.getStack(slot));
        }
        for (var output : outputs) {
            // Outputs are inserted one after another, so earlier ones take space later ones need.
            // Any partial insert, such as 3 of 4, fails the whole batch.
            if (scratch.insert(output.what(), output.amount(), Actionable.MODULATE, source) != output.amount()) {
                return false;
            }
        }
        return true;
    }
}
