/*
 * Exercises an erasure strike without a level. begin opens at most one attempt per target and
 * hands back an execution id, complete records an outcome only for the matching id, and a partial
 * failure closes the strike. reload() round-trips the strike's snapshot through the persistence
 * codec to JSON and back with restore, so each check after it runs on a fresh object.
 */
package com.cyledex.data_energistics.common.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.combat.erasure.strike.ErasureOutcome;
import com.cyledex.data_energistics.common.combat.erasure.strike.ErasureStrike;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** An erasure strike: one attempt per target, and its state through a save and load. */
class ErasureStrikeTest {
    private static ErasureStrike reload(ErasureStrike strike) {
        // getOrThrow makes any encode or parse error fail the test at once.
        JsonElement saved = ErasureStrike.PERSISTENCE_CODEC.encodeStart(JsonOps.INSTANCE, strike.snapshot()).getOrThrow();
        return ErasureStrike.restore(ErasureStrike.PERSISTENCE_CODEC.parse(JsonOps.INSTANCE, saved).getOrThrow());
    }

    @Test
    void aStrikeKeepsItsAttemptsExemptionsAndInitiatorThroughASaveAndLoad() {
        UUID caster = UUID.randomUUID();
        UUID victim = UUID.randomUUID();
        ErasureStrike strike = new ErasureStrike(UUID.randomUUID(), caster, Set.of(caster));
        // The returned id is what complete must be given for the outcome to count.
        UUID execution = strike.begin(victim);
        assertNotNull(execution);
        assertNull(strike.begin(victim), "one attempt per target");
        // Recorded against the victim, and read back after the load as the attempt's outcome.
        strike.complete(victim, execution, ErasureOutcome.DOMAIN_DEFERRED);

        ErasureStrike loaded = reload(strike);
        assertEquals(strike.strikeId(), loaded.strikeId());
        assertEquals(caster, loaded.initiatorId());
        assertTrue(loaded.exempts(caster));
        assertNull(loaded.begin(victim), "the attempt survives the load");
        assertEquals(Optional.of(ErasureOutcome.DOMAIN_DEFERRED), loaded.snapshot().attempts().get(victim).outcome());
        // A null initiator also survives the codec round trip as null.
        assertNull(reload(new ErasureStrike(UUID.randomUUID(), null, Set.of())).initiatorId());
    }

    @Test
    void aPartialFailureClosesTheStrikeAndAForeignExecutionIsIgnored() {
        ErasureStrike strike = new ErasureStrike(UUID.randomUUID(), null, Set.of());
        UUID first = UUID.randomUUID();
        UUID execution = strike.begin(first);
        // A random execution id does not match, so this PARTIAL_FAILURE is dropped and the strike
        // stays usable.
        strike.complete(first, UUID.randomUUID(), ErasureOutcome.PARTIAL_FAILURE);
        assertTrue(strike.snapshot().usable(), "another execution's outcome is not recorded");
        strike.complete(first, execution, ErasureOutcome.PARTIAL_FAILURE);
        // Any new target, not just the first, is refused once the strike has closed.
        assertNull(strike.begin(UUID.randomUUID()), "a closed strike opens no attempt");
        assertNull(reload(strike).begin(UUID.randomUUID()), "nor does it after a load");
    }
}
