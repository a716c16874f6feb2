/*
 * Defines the single stateless ME key for Goety soul energy, together with the AE key type derived
 * from it. The key writes no fields and always decodes to the shared instance. Equality and
 * hashing depend only on the class and the ID.
 */
package com.cyledex.data_energistics.integration.magic.goety.digitalsupply;

import appeng.api.stacks.AEKeyType;

import com.cyledex.data_energistics.integration.ae.ae2.key.DigitalizationKey;
import com.mojang.serialization.MapCodec;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Goety's soul energy held in an ME network, a stateless key of its own type; the type joins AE2's key types when
 * Goety is loaded.
 */
public final class GoetySoulKey extends DigitalizationKey {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("data_energistics", "goety_soul");
    /**
     * The only instance, because the constructor is private.
     */
    public static final GoetySoulKey INSTANCE = new GoetySoulKey();
    /**
     * The unit codec writes nothing and always decodes back to `INSTANCE`.
     */
    public static final MapCodec<GoetySoulKey> MAP_CODEC = MapCodec.unit(INSTANCE);
    /**
     * Built from the single instance and its codec through `DigitalizationKey.type`, in the same
     * static initialiser, so it exists once the class loads.
     */
    public static final AEKeyType TYPE = DigitalizationKey.type(INSTANCE, MAP_CODEC);

    private GoetySoulKey() {
    }

    @Override
    public ResourceLocation getId() {
        return ID;
    }

    @Override
    protected Component computeDisplayName() {
        return Component.translatable("key.data_energistics.goety_soul");
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof GoetySoulKey;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public String toString() {
        return "GoetySoulKey{}";
    }
}
