/*
 * Defines the single stateless ME key for experience. Its codecs write no fields and always decode
 * back to the one shared instance, and equality and hashing are by type and ID alone.
 */
package com.cyledex.data_energistics.integration.ae.ae2.key;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ExperienceKey extends DigitalizationKey {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("data_energistics", "experience");
    /**
     * The only instance, because the constructor is private; `of()` and both codecs all hand this
     * object back.
     */
    public static final ExperienceKey INSTANCE = new ExperienceKey();
    /**
     * MapCodec.unit stores no fields; decoding always yields INSTANCE.
     */
    public static final MapCodec<ExperienceKey> MAP_CODEC = MapCodec.unit(INSTANCE);
    /**
     * The full codec is built from the map codec, so encoding an experience key writes an empty
     * record.
     */
    public static final Codec<ExperienceKey> CODEC = MAP_CODEC.codec();

    private ExperienceKey() {
    }

    /**
     * Gives no new object: every caller gets the shared `INSTANCE`.
     */
    public static ExperienceKey of() {
        return INSTANCE;
    }

    @Override
    public ResourceLocation getId() {
        return ID;
    }

    @Override
    protected Component computeDisplayName() {
        return Component.translatable("key.data_energistics.experience");
    }

    @Override
    public boolean equals(Object obj) {
        // The key has no state, so any ExperienceKey instance is equal.
        return obj instanceof ExperienceKey;
    }

    @Override
    public int hashCode() {
        // Hashing the constant ID keeps equal keys on equal hash codes.
        return ID.hashCode();
    }

    @Override
    public String toString() {
        return "ExperienceKey{}";
    }
}
