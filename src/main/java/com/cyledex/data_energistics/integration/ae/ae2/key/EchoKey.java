package com.cyledex.data_energistics.integration.ae.ae2.key;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class EchoKey extends DigitalizationKey {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("data_energistics", "echo");
    public static final EchoKey INSTANCE = new EchoKey();
    /**
     * MapCodec.unit stores no fields; decoding always yields INSTANCE.
     */
    public static final MapCodec<EchoKey> MAP_CODEC = MapCodec.unit(INSTANCE);
    public static final Codec<EchoKey> CODEC = MAP_CODEC.codec();

    private EchoKey() {
    }

    public static EchoKey of() {
        return INSTANCE;
    }

    @Override
    public ResourceLocation getId() {
        return ID;
    }

    @Override
    protected Component computeDisplayName() {
        return Component.translatable("key.data_energistics.echo");
    }

    @Override
    public boolean equals(Object obj) {
        // The key has no state, so any EchoKey instance is equal.
        return obj instanceof EchoKey;
    }

    @Override
    public int hashCode() {
        // Hashing the constant ID keeps equal keys on equal hash codes.
        return ID.hashCode();
    }

    @Override
    public String toString() {
        return "EchoKey{}";
    }
}
