package com.cyledex.data_energistics.integration.ae.ae2.key;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;

/**
 * Base of the mod's stateless AE2 keys (data, data flow, echo, experience, stellar flux). Each
 * key is a singleton with its own key type under the key's id, so it carries no fields: it saves
 * as the type alone and travels as the type id alone.
 */
public abstract class DigitalizationKey extends AEKey {
    protected DigitalizationKey() {
    }

    @Override
    public AEKeyType getType() {
        AEKeyType type = AEKeyTypes.get(getId());
        if (type == null) {
            throw new IllegalStateException("AE key type " + getId() + " is not registered");
        }
        return type;
    }

    @Override
    public void writeToPacket(RegistryFriendlyByteBuf data) {
    }

    /**
     * The key type of one singleton key, named like the key, with the key's codec.
     */
    public static <K extends DigitalizationKey> AEKeyType type(K key, MapCodec<K> codec) {
        return new AEKeyType(key.getId(), key.getClass(), key.getDisplayName()) {
            @Override
            public MapCodec<K> codec() {
                return codec;
            }

            @Override
            public K readFromPacket(RegistryFriendlyByteBuf input) {
                return key;
            }
        };
    }
}
