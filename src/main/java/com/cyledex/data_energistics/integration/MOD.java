/*
 * Each constant lists one or more mod ids and reports whether every one of them is loaded. It asks
 * the mod list once per constant and caches the answer for later calls.
 */
package com.cyledex.data_energistics.integration;

import net.neoforged.fml.ModList;

import org.jspecify.annotations.NullMarked;

@NullMarked
public enum MOD {
    JECHARACTERS("jecharacters"),
    JEI("jei"),
    EMI("emi"),
    AE2WTLIB("ae2wtlib"),
    CURIOS("curios"),
    XAERO_WORLD_MAP("xaeroworldmap", "xaerolib"),
    FTB_CHUNKS("ftbchunks"),
    FTB_TEAMS("ftbteams"),
    APPFLUX("appflux"),
    DRACONIC_EVOLUTION("draconicevolution"),
    NEO_ECO_AE("neoecoae"),
    EXTENDED_AE("extendedae"),
    ADVANCED_AE("advanced_ae"),
    AE2CS("ae2cs"),
    APPLIED_CREATE("appliedcreate"),
    CREATE("create"),
    FLYWHEEL("flywheel"),
    MEGA_CELLS("megacells"),
    ASTRAL_SORCERY("astralsorcery");

    private static final byte UNKNOWN = 0;
    private static final byte LOADED = 1;
    private static final byte ABSENT = 2;

    private final String[] modIds;
    /**
     * Volatile so that a result stored under the lock is visible to threads that read it without
     * taking the lock.
     */
    private volatile byte loadedState = UNKNOWN;

    MOD(String... modIds) {
        this.modIds = modIds;
    }

    public boolean isLoaded() {
        byte state = this.loadedState;
        if (state == UNKNOWN) {
            // The second check inside the lock stops two racing threads from both doing the
            // lookup.
            synchronized (this) {
                state = this.loadedState;
                if (state == UNKNOWN) {
                    state = LOADED;
                    // One missing id makes the constant absent and ends the loop; for example,
                    // XAERO_WORLD_MAP counts as loaded only if both xaeroworldmap and xaerolib are
                    // loaded.
                    for (String modId : this.modIds) {
                        if (!ModList.get().isLoaded(modId)) {
                            state = ABSENT;
                            break;
                        }
                    }
                    this.loadedState = state;
                }
            }
        }
        return state == LOADED;
    }
}
