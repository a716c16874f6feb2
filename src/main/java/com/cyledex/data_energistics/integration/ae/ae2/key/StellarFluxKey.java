/*
 * Defines a singleton key named data_energistics:stellar_flux whose codecs carry no fields. Both
 * always decode to the one shared instance, and its display name comes from a translation key.
 */
package com.cyledex.data_energistics.integration.ae.ae2.key;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class StellarFluxKey extends DigitalizationKey {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("data_energistics", "stellar_flux");
    public static final StellarFluxKey INSTANCE = new StellarFluxKey();
    /**
     * A unit map codec writes nothing and always yields INSTANCE when decoding.
     */
    public static final MapCodec<StellarFluxKey> MAP_CODEC = MapCodec.unit(INSTANCE);
    public static final Codec<StellarFluxKey> CODEC = MAP_CODEC.codec();

    private StellarFluxKey() {
    }

    public static StellarFluxKey of() {
        return INSTANCE;
    }

    @Override
    public ResourceLocation getId() {
        return ID;
    }

    @Override
    protected Component computeDisplayName() {
        return Component.translatable("key.data_energistics.stellar_flux");
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the type, so any two keys of this class match; with the
        // constructor private, INSTANCE is the only object created here.
        return obj instanceof StellarFluxKey;
    }

    @Override
    public int hashCode() {
        // Uses the ID's hash, so all equal keys share one hash code.
        return ID.hashCode();
    }

    @Override
    public String toString() {
        return "StellarFluxKey{}";
    }
}
