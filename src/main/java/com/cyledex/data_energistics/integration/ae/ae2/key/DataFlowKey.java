package com.cyledex.data_energistics.integration.ae.ae2.key;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class DataFlowKey extends DigitalizationKey {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("data_energistics", "data_flow");
    public static final DataFlowKey INSTANCE = new DataFlowKey();
    /**
     * MapCodec.unit stores no fields; decoding always yields INSTANCE.
     */
    public static final MapCodec<DataFlowKey> MAP_CODEC = MapCodec.unit(INSTANCE);
    public static final Codec<DataFlowKey> CODEC = MAP_CODEC.codec();

    private DataFlowKey() {
    }

    public static DataFlowKey of() {
        return INSTANCE;
    }

    @Override
    public ResourceLocation getId() {
        return ID;
    }

    @Override
    protected Component computeDisplayName() {
        return Component.translatable("key.data_energistics.data_flow");
    }

    @Override
    public boolean equals(Object obj) {
        // The key has no state, so any DataFlowKey instance is equal.
        return obj instanceof DataFlowKey;
    }

    @Override
    public int hashCode() {
        // Hashing the constant ID keeps equal keys on equal hash codes.
        return ID.hashCode();
    }

    @Override
    public String toString() {
        return "DataFlowKey{}";
    }
}
