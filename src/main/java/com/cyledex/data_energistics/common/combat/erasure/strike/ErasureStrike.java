/*
 * Tracks one erasure strike's attempt per target and saves it through a record codec. A caller
 * opens an attempt with begin, which hands out a random execution id, runs the erasure, then
 * passes that id to complete. Only the matching id records an outcome, and only once. Exemptions
 * and the protection bypass are fixed when the strike is built, while attempts, encounters and the
 * usable flag change as outcomes arrive. snapshot and restore copy the state out and back, so the
 * live collections are never shared with a saved form.
 */
package com.cyledex.data_energistics.common.combat.erasure.strike;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

import org.jspecify.annotations.Nullable;

/**
 * One erasure strike, which may reach several targets (a multipart entity's root, a deferred
 * replay). Each target gets at most one attempt: begin opens it under a fresh execution id and
 * complete records how it ended. A partial failure closes the strike, so nothing it left half
 * done runs again. The whole state survives a save as a {@link Persistence}.
 */
public final class ErasureStrike {
    /**
     * Map keys are written in UUID string form, and the initiator is left out when null. The sets
     * are written as lists and rebuilt as hash sets on load, so their order is not kept.
     */
    public static final Codec<Persistence> PERSISTENCE_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUIDUtil.CODEC.fieldOf("strike").forGetter(Persistence::strikeId),
            UUIDUtil.CODEC.optionalFieldOf("initiator").forGetter(persistence -> Optional.ofNullable(persistence.initiatorId())),
            UUIDUtil.CODEC.listOf().fieldOf("exemptions").forGetter(persistence -> persistence.exemptions().stream().toList()),
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, Attempt.CODEC).fieldOf("attempts").forGetter(Persistence::attempts),
            UUIDUtil.CODEC.listOf().fieldOf("encounters").forGetter(persistence -> persistence.encounters().stream().toList()),
            Codec.BOOL.fieldOf("bypasses_protection").forGetter(Persistence::bypassesProtection),
            Codec.BOOL.fieldOf("usable").forGetter(Persistence::usable)
    ).apply(instance, (strike, initiator, exemptions, attempts, encounters, bypasses, usable) -> new Persistence(strike,
            initiator.orElse(null), new ObjectOpenHashSet<>(exemptions), attempts, new ObjectOpenHashSet<>(encounters), bypasses, usable)));

    private final UUID strikeId;
    private final @Nullable UUID initiatorId;
    private final ObjectSet<UUID> exemptions;
    /**
     * Holds one entry for every target ever begun, with the outcome empty while the attempt is
     * open. Entries are never removed, so a target gets one attempt per strike.
     */
    private final Map<UUID, Attempt> attempts;
    private final ObjectSet<UUID> encounters;
    /**
     * The public constructor sets this to false; only a restored strike can carry true.
     */
    private final boolean bypassesProtection;
    /**
     * Cleared by a partial failure and never set back; after that, begin returns null for every
     * target.
     */
    private boolean usable;

    public ErasureStrike(UUID strikeId, @Nullable UUID initiatorId, Set<UUID> exemptions) {
        this(strikeId, initiatorId, exemptions, Map.of(), Set.of(), false, true);
    }

    private ErasureStrike(UUID strikeId, @Nullable UUID initiatorId, Set<UUID> exemptions, Map<UUID, Attempt> attempts,
                          Set<UUID> encounters, boolean bypassesProtection, boolean usable) {
        this.strikeId = strikeId;
        this.initiatorId = initiatorId;
        // Copies into mutable fastutil collections, because the public constructor passes the
        // immutable Map.of and Set.of and both begin and complete write to these.
        this.exemptions = new ObjectOpenHashSet<>(exemptions);
        this.attempts = new Object2ObjectOpenHashMap<>(attempts);
        this.encounters = new ObjectOpenHashSet<>(encounters);
        this.bypassesProtection = bypassesProtection;
        this.usable = usable;
    }

    public static ErasureStrike restore(Persistence persistence) {
        return new ErasureStrike(persistence.strikeId(), persistence.initiatorId(), persistence.exemptions(),
                persistence.attempts(), persistence.encounters(), persistence.bypassesProtection(), persistence.usable());
    }

    public Persistence snapshot() {
        // Copies every collection, so later begin or complete calls cannot alter a snapshot
        // already handed out.
        return new Persistence(strikeId, initiatorId, new ObjectOpenHashSet<>(exemptions), new Object2ObjectOpenHashMap<>(attempts),
                new ObjectOpenHashSet<>(encounters), bypassesProtection, usable);
    }

    public UUID strikeId() {
        return strikeId;
    }

    public @Nullable UUID initiatorId() {
        return initiatorId;
    }

    public boolean exempts(UUID target) {
        return exemptions.contains(target);
    }

    public boolean bypassesProtection() {
        return bypassesProtection;
    }

    /**
     * Opens the target's one attempt. Null when the strike is closed or already holds an attempt
     * on the target.
     */
    public @Nullable UUID begin(UUID target) {
        // A completed attempt counts too, so a target whose attempt already ended is not tried
        // again.
        if (!usable || attempts.containsKey(target)) {
            return null;
        }
        UUID execution = UUID.randomUUID();
        attempts.put(target, new Attempt(execution, Optional.empty()));
        return execution;
    }

    /** Records the outcome of the target's open attempt; an execution id that is not the open one is ignored. */
    public void complete(UUID target, UUID execution, ErasureOutcome outcome) {
        Attempt attempt = attempts.get(target);
        // A late or repeated call is dropped: completing with execution X after X was already
        // recorded, or with Y while X is open, leaves the attempt unchanged.
        if (attempt == null || !attempt.execution().equals(execution) || attempt.outcome().isPresent()) {
            return;
        }
        attempts.put(target, new Attempt(execution, Optional.of(outcome)));
        if (outcome == ErasureOutcome.GUARDIAN_ENCOUNTER_COMPLETED) {
            encounters.add(target);
        } else if (outcome == ErasureOutcome.PARTIAL_FAILURE) {
            usable = false;
        }
    }

    /** One target's attempt: its execution id and, once complete, how it ended. */
    public record Attempt(UUID execution, Optional<ErasureOutcome> outcome) {
        /**
         * The outcome is optional, so an attempt still open when the strike is saved loads back as
         * open.
         */
        static final Codec<Attempt> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                UUIDUtil.CODEC.fieldOf("execution").forGetter(Attempt::execution),
                ErasureOutcome.CODEC.optionalFieldOf("outcome").forGetter(Attempt::outcome)
        ).apply(instance, Attempt::new));
    }

    /** The saved form of a strike. */
    public record Persistence(UUID strikeId, @Nullable UUID initiatorId, Set<UUID> exemptions, Map<UUID, Attempt> attempts,
                              Set<UUID> encounters, boolean bypassesProtection, boolean usable) {
    }
}
