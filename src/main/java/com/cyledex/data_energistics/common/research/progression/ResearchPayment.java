/*
 * Withdraws research inputs from ME storage and keeps a per-station refund journal
 * (`state.refunds`) of what was actually extracted. The caller clears the journal to commit the
 * payment. If withdrawal stops partway or throws, the remaining entries are inserted back by
 * `refund`, which `ResearchExecution.tick` retries until the journal is empty.
 */
package com.cyledex.data_energistics.common.research.progression;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;

import com.cyledex.data_energistics.api.research.ResearchInput;
import com.cyledex.data_energistics.common.research.persistence.ResearchSavedData;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;

final class ResearchPayment {
    private ResearchPayment() {}

    static boolean withdraw(Iterable<ResearchInput> inputs, MEStorage storage, IActionSource source, ResearchStationState state, ResearchSavedData data) {
        Object2LongMap<AEKey> deficits = new Object2LongLinkedOpenHashMap<>();
        // Inputs sharing a key are merged, so two inputs of 4 of the same item become one
        // extraction of 8. `addExact` throws on overflow.
        for (var input : inputs) deficits.mergeLong(input.key(), input.amount(), Math::addExact);
        for (var entry : deficits.object2LongEntrySet()) {
            // Every key is simulated before anything is taken, so an ordinary shortage returns
            // false with nothing extracted.
            if (storage.extract(entry.getKey(), entry.getLongValue(), Actionable.SIMULATE, source) != entry.getLongValue()) return false;
        }
        for (var entry : deficits.object2LongEntrySet()) {
            long extracted = storage.extract(entry.getKey(), entry.getLongValue(), Actionable.MODULATE, source);
            // Each extraction is journaled immediately, so an exception on a later key still
            // leaves the earlier ones recorded.
            if (extracted > 0L) { state.refunds.put(entry.getKey(), extracted); data.setDirty(); }
            if (extracted != entry.getLongValue()) { refund(storage, source, state, data); return false; }
        }
        return true;
    }

    static void refund(MEStorage storage, IActionSource source, ResearchStationState state, ResearchSavedData data) {
        var iterator = state.refunds.object2LongEntrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            // Inserts that fit nothing are left for a later tick, and a partial insert shrinks the
            // entry to the remainder.
            long inserted = storage.insert(entry.getKey(), entry.getLongValue(), Actionable.MODULATE, source);
            if (inserted == 0L) continue;
            if (inserted == entry.getLongValue()) iterator.remove(); else entry.setValue(entry.getLongValue() - inserted);
            data.setDirty();
        }
    }
}
