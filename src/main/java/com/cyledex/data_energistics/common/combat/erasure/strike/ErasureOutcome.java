/*
 * Names every way one erasure attempt on one target can end. A codec saves each outcome as its
 * lowercase name, so it can be stored with a strike's attempts.
 */
package com.cyledex.data_energistics.common.combat.erasure.strike;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** How one erasure attempt on one target ended. */
public enum ErasureOutcome implements StringRepresentable {
    /** The strike spares this target: an exemption, a creative or spectator player, an operator. */
    EXEMPT,
    /** The target was already removed or dead. */
    INACTIVE,
    /** The strike already holds an attempt on this target. */
    ALREADY_HANDLED,
    /** The target is frozen in a stasis domain; the strike is replayed when the domain releases it. */
    DOMAIN_DEFERRED,
    SHIELD_RESISTED,
    ENTITY_REMOVED,
    LIVING_DEATH_COMPLETED,
    PLAYER_DEATH_COMPLETED,
    /**
     * Recording this outcome also adds the target to the strike's encounters.
     */
    GUARDIAN_ENCOUNTER_COMPLETED,
    /** The erasure threw before it changed the target. */
    FAILED_BEFORE_COMMIT,
    /** The erasure began but did not finish; the attempt will not replay. */
    PARTIAL_FAILURE;

    public static final com.mojang.serialization.Codec<ErasureOutcome> CODEC = StringRepresentable.fromEnum(ErasureOutcome::values);

    @Override
    public String getSerializedName() {
        // Locale.ROOT keeps the mapping the same on every system locale, e.g. PARTIAL_FAILURE
        // becomes partial_failure.
        return name().toLowerCase(Locale.ROOT);
    }
}
