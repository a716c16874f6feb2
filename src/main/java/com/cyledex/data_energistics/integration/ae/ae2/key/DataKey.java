package com.cyledex.data_energistics.integration.ae.ae2.key;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class DataKey extends DigitalizationKey {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("data_energistics", "data");
    public static final DataKey INSTANCE = new DataKey();
    /**
     * MapCodec.unit stores no fields; decoding always yields INSTANCE.
     */
    public static final MapCodec<DataKey> MAP_CODEC = MapCodec.unit(INSTANCE);
    public static final Codec<DataKey> CODEC = MAP_CODEC.codec();

    private DataKey() {
    }

    public static DataKey of() {
        return INSTANCE;
    }

    @Override
    public ResourceLocation getId() {
        return ID;
    }

    @Override
    protected Component computeDisplayName() {
        return Component.translatable("key.data_energistics.data");
    }

    @Override
    public boolean equals(Object obj) {
        // The key has no state, so any DataKey instance is equal.
        return obj instanceof DataKey;
    }

    @Override
    public int hashCode() {
        // Hashing the constant ID keeps equal keys on equal hash codes.
        return ID.hashCode();
    }

    @Override
    public String toString() {
        return "DataKey{}";
    }
}
