/*
 * Defines the mod's five AE2 key types as static constants and registers them with AE2 through
 * REGISTRY. Every type passed through REGISTRY is also remembered, so isCustomKey can tell it
 * apart from other key types. register must run before isCustomKey can answer true, since the set
 * starts empty.
 */
package com.cyledex.data_energistics.common.data;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;

import com.cyledex.data_energistics.api.registry.digitalsupply.AeKeyTypeRegistration;
import com.cyledex.data_energistics.api.registry.digitalsupply.AeKeyTypeRegistry;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataFlowKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.DigitalizationKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.EchoKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.ExperienceKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.StellarFluxKey;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The mod's AE2 key types. Each registration through {@link #REGISTRY} joins AE2's key types and
 * counts as a custom key type of the mod.
 */
public final class DEAE2Keys {
    public static final AEKeyType DATA = DigitalizationKey.type(DataKey.of(), DataKey.MAP_CODEC);
    public static final AEKeyType DATA_FLOW = DigitalizationKey.type(DataFlowKey.of(), DataFlowKey.MAP_CODEC);
    public static final AEKeyType ECHO = DigitalizationKey.type(EchoKey.of(), EchoKey.MAP_CODEC);
    public static final AEKeyType EXPERIENCE = DigitalizationKey.type(ExperienceKey.of(), ExperienceKey.MAP_CODEC);
    public static final AEKeyType STELLAR_FLUX = DigitalizationKey.type(StellarFluxKey.of(), StellarFluxKey.MAP_CODEC);

    /**
     * Filled only by REGISTRY and read by isCustomKey; its order follows registration order.
     */
    private static final Set<AEKeyType> CUSTOM_TYPES = new LinkedHashSet<>();

    /** AE2 refuses a second type under one id, so a duplicate registration throws. */
    public static final AeKeyTypeRegistry REGISTRY = registration -> {
        // AE2 registration comes first, so a type AE2 rejects is never added to CUSTOM_TYPES.
        AEKeyTypes.register(registration.type());
        CUSTOM_TYPES.add(registration.type());
    };

    private DEAE2Keys() {
    }

    /**
     * Call once during mod construction, before anything loads a saved key of these types.
     */
    public static void register() {
        // Registers in this fixed order; other registrations through REGISTRY count as custom too.
        for (AEKeyType type : new AEKeyType[]{DATA, DATA_FLOW, ECHO, EXPERIENCE, STELLAR_FLUX}) {
            REGISTRY.register(new AeKeyTypeRegistration(type));
        }
    }

    /**
     * @return whether the key is of a type registered through {@link #REGISTRY}, not an item,
     * a fluid or another mod's key.
     */
    public static boolean isCustomKey(AEKey key) {
        // Matches by key type only, so any key of a registered type counts.
        return CUSTOM_TYPES.contains(key.getType());
    }
}
