// Stand-in for NeoForge's EffectCures: the built-in cures.
package net.neoforged.neoforge.common;

import java.util.Set;

/**
 * This stub lacks NeoForge's HONEY cure.
 */
public final class EffectCures {
    public static final EffectCure MILK = EffectCure.get("milk");
    public static final EffectCure PROTECTED_BY_TOTEM = EffectCure.get("protected_by_totem");
    public static final Set<EffectCure> DEFAULT_CURES = Set.of(MILK, PROTECTED_BY_TOTEM);

    private EffectCures() {
    }
}
