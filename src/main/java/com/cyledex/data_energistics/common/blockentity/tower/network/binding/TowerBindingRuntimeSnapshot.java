/*
 * Captures a tower binding at run time: its state, failure text, requested and granted channel
 * counts, virtual devices and FE readings, checking the counters on construction and holding the
 * device list as an immutable list.
 */
package com.cyledex.data_energistics.common.blockentity.tower.network.binding;

import com.cyledex.data_energistics.common.blockentity.tower.network.domain.TowerVirtualDeviceSnapshot;
import com.cyledex.data_energistics.common.blockentity.tower.network.domain.TowerVirtualDeviceState;

import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;

/**
 * Runtime projection of a tower binding.
 */
public record TowerBindingRuntimeSnapshot(
        TowerBinding binding,
        TowerVirtualDeviceState state,
        String failure,
        long requestedChannels,
        long grantedChannels,
        ObjectList<TowerVirtualDeviceSnapshot> devices,
        long storedFe,
        long capacityFe,
        boolean canExtractFe,
        boolean canReceiveFe
) {
    /**
     * For callers with no FE data, stored and capacity become zero and both FE directions false,
     * which passes the FE check below.
     */
    public TowerBindingRuntimeSnapshot(
            TowerBinding binding,
            TowerVirtualDeviceState state,
            String failure,
            long requestedChannels,
            long grantedChannels,
            ObjectList<TowerVirtualDeviceSnapshot> devices
    ) {
        this(
                binding,
                state,
                failure,
                requestedChannels,
                grantedChannels,
                devices,
                0L,
                0L,
                false,
                false
        );
    }

    public TowerBindingRuntimeSnapshot {
        // Granted may not exceed requested, so 8 requested with 9 granted throws, while 8 with 8
        // passes.
        if (requestedChannels < 0L
                || grantedChannels < 0L
                || grantedChannels > requestedChannels)
        {
            throw new IllegalArgumentException(
                    "Tower binding runtime channel counters are invalid"
            );
        }
        // Capacity below stored is rejected, so zero stored with zero capacity is valid but 5
        // stored with capacity 4 throws.
        if (storedFe < 0L || capacityFe < storedFe) {
            throw new IllegalArgumentException(
                    "Tower binding runtime FE snapshot is invalid"
            );
        }
        devices = new ObjectImmutableList<>(devices);
    }
}
