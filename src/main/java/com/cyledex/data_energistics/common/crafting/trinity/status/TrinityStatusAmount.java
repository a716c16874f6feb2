/*
 * Pairs display text with a long amount for AE2. The text divides the raw amount by the key's
 * amount per unit at DECIMAL128 precision, so 2500 at 1000 per unit formats 2.5. The long comes
 * from TrinityAe2AmountProjection.
 */
package com.cyledex.data_energistics.common.crafting.trinity.status;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.planning.plan.projection.TrinityAe2AmountProjection;
import com.cyledex.data_energistics.util.FormattingUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

import net.minecraft.network.RegistryFriendlyByteBuf;

public record TrinityStatusAmount(String text, long amount) {
    public static TrinityStatusAmount of(AEKey key, BigInteger amount) {
        return new TrinityStatusAmount(
                FormattingUtils.format(new BigDecimal(amount).divide(BigDecimal.valueOf(key.getAmountPerUnit()),
                        MathContext.DECIMAL128)), TrinityAe2AmountProjection.toAe2Amount(amount));
    }

    /**
     * read must consume fields in this same order: the UTF text, then the var-long amount.
     */
    public void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUtf(text);
        buffer.writeVarLong(amount);
    }

    public static TrinityStatusAmount read(RegistryFriendlyByteBuf buffer) {
        return new TrinityStatusAmount(buffer.readUtf(), buffer.readVarLong());
    }
}
