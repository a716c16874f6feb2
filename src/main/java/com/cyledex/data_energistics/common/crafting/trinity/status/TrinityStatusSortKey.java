/*
 * Compact network sort key for BigInteger amounts. Bit length decides first, then the leading
 * bits, so huge amounts order without sending the whole number.
 */
package com.cyledex.data_energistics.common.crafting.trinity.status;

import java.math.BigInteger;

import net.minecraft.network.RegistryFriendlyByteBuf;

public record TrinityStatusSortKey(int bits, long leading) implements Comparable<TrinityStatusSortKey> {
    // Keeps the bit length plus the top 63 bits, enough to order arbitrarily large amounts.
    public static TrinityStatusSortKey of(BigInteger amount) {
        var bits = amount.bitLength();
        // A 70-bit amount shifts right by 7, leaving 63 bits that fit longValueExact. Amounts of
        // 63 bits or fewer, including zero, are kept whole.
        return new TrinityStatusSortKey(bits, amount.shiftRight(Math.max(0, bits - 63)).longValueExact());
    }

    @Override
    public int compareTo(TrinityStatusSortKey other) {
        var byBits = Integer.compare(bits, other.bits);
        // Two amounts that differ only below their top 63 bits compare as equal.
        return byBits != 0 ? byBits : Long.compare(leading, other.leading);
    }

    public void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(bits);
        buffer.writeVarLong(leading);
    }

    public static TrinityStatusSortKey read(RegistryFriendlyByteBuf buffer) {
        return new TrinityStatusSortKey(buffer.readVarInt(), buffer.readVarLong());
    }
}
