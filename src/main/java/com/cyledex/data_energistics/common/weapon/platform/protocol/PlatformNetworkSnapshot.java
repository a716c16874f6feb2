/*
 * Summarizes the energy grid and ammunition stock behind a terminal connection. The capture method
 * reads the grid's energy service and cached storage inventory at one moment and freezes the
 * result into a record. The Codec validates each value on the way in and out. PlatformSnapshot
 * embeds this record, or EMPTY when the player has no connection.
 */
package com.cyledex.data_energistics.common.weapon.platform.protocol;

import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.weapon.platform.model.GunAmmunition;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongList;
import it.unimi.dsi.fastutil.longs.LongLists;

public record PlatformNetworkSnapshot(
        long frequency,
        double stored,
        double capacity,
        double input,
        double usage,
        LongList ammunition
) {
    /**
     * The placeholder for "no connection": zero frequency, zero energy figures and four zero
     * ammunition counts. It keeps the four-entry shape the codec demands.
     */
    public static final PlatformNetworkSnapshot EMPTY =
            new PlatformNetworkSnapshot(0L, 0.0, 0.0, 0.0, 0.0, LongList.of(0L, 0L, 0L, 0L));

    /**
     * The four energy figures must be non-negative. The ammunition field must be exactly four
     * non-negative longs, so a list of three or five entries fails to encode or decode. Decoded
     * lists become mutable LongArrayLists, while capture supplies an unmodifiable view.
     */
    public static final Codec<PlatformNetworkSnapshot> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.fieldOf("frequency").forGetter(PlatformNetworkSnapshot::frequency),
            Codec.doubleRange(0.0, Double.MAX_VALUE).fieldOf("stored").forGetter(PlatformNetworkSnapshot::stored),
            Codec.doubleRange(0.0, Double.MAX_VALUE).fieldOf("capacity").forGetter(PlatformNetworkSnapshot::capacity),
            Codec.doubleRange(0.0, Double.MAX_VALUE).fieldOf("input").forGetter(PlatformNetworkSnapshot::input),
            Codec.doubleRange(0.0, Double.MAX_VALUE).fieldOf("usage").forGetter(PlatformNetworkSnapshot::usage),
            Codec.LONG.validate(value -> value >= 0L ? DataResult.success(value) : DataResult.error(() -> "Negative network ammunition"))
                    .listOf(4, 4)
                    .<LongList>xmap(values -> new LongArrayList(values), values -> values)
                    .fieldOf("ammunition").forGetter(PlatformNetworkSnapshot::ammunition)
    ).apply(instance, PlatformNetworkSnapshot::new));

    /**
     * Reads everything from connection.grid() in one call. Energy figures are the service's stored
     * power, its maximum, and its average injection and usage.
     */
    public static PlatformNetworkSnapshot capture(TerminalConnection connection) {
        var energy = connection.grid().getEnergyService();
        var inventory = connection.grid().getStorageService().getCachedInventory();
        // The capacity of 4 matches the fixed list size enforced by the codec.
        LongArrayList contents = new LongArrayList(4);
        for (GunAmmunition ammunition : GunAmmunition.values()) {
            // Ammunition types with a null key are skipped. The count of GunAmmunition values that
            // do have a key must therefore be exactly four, or the codec rejects the result. Each
            // entry is the amount stored under that key in the cached inventory.
            if (ammunition.key != null) contents.add(inventory.get(ammunition.key));
        }
        return new PlatformNetworkSnapshot(
                connection.frequency(),
                energy.getStoredPower(),
                energy.getMaxStoredPower(),
                energy.getAvgPowerInjection(),
                energy.getAvgPowerUsage(),
                LongLists.unmodifiable(contents)
        );
    }
}
