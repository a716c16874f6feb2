/*
 * Checks that `CraftingProviderPublications` keeps, for each pattern, the ids of providers that
 * list it, in publish order. Ids resolve to the live provider until it is withdrawn. The test
 * follows the two revision counters through publish and withdraw calls and checks that each
 * instance has its own scope. The same object is read through its
 * `CraftingProviderPublicationIndex` view.
 */
package com.cyledex.data_energistics.common.crafting.trinity.dispatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingProvider;

import com.cyledex.data_energistics.common.crafting.trinity.TestPatterns;
import com.cyledex.data_energistics.common.crafting.trinity.dispatch.provider.CraftingProviderPublicationIndex;
import com.cyledex.data_energistics.common.crafting.trinity.dispatch.provider.CraftingProviderPublications;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import org.junit.jupiter.api.Test;

class CraftingProviderPublicationsTest {
    /**
     * Two separate `pattern()` calls give two patterns that are not equal, so they index different
     * provider lists.
     */
    private final IPatternDetails plates = TestPatterns.pattern();
    private final IPatternDetails gears = TestPatterns.pattern();

    @Test
    void publishedProvidersAreFoundByPatternUntilWithdrawn() {
        var publications = new CraftingProviderPublications();
        CraftingProviderPublicationIndex index = publications;
        // Empty providers are enough, since they are only stored and compared by reference.
        ICraftingProvider press = new ICraftingProvider() {
        };
        ICraftingProvider assembler = new ICraftingProvider() {
        };

        var pressId = publications.dataEnergistics$publishProvider(press, ObjectArrayList.of(plates, gears));
        var assemblerId = publications.dataEnergistics$publishProvider(assembler, ObjectArrayList.of(gears));
        assertNotEquals(pressId, assemblerId);
        assertEquals(ObjectArrayList.of(pressId), index.providerIdsFor(plates));
        // The press was published first, so its id comes first for gears.
        assertEquals(ObjectArrayList.of(pressId, assemblerId), index.providerIdsFor(gears));
        assertSame(assembler, index.resolveLiveProvider(assemblerId));
        // Two publishes give planning revision 2.
        assertEquals(2L, index.planningRevision());

        // Withdrawing removes the id from every pattern list, from `providerIds`, and from
        // resolution.
        publications.dataEnergistics$unpublishProvider(pressId);
        assertTrue(index.providerIdsFor(plates).isEmpty());
        assertEquals(ObjectArrayList.of(assemblerId), index.providerIdsFor(gears));
        assertEquals(ObjectArrayList.of(assemblerId), index.providerIds());
        assertNull(index.resolveLiveProvider(pressId));
        // Withdrawing an id twice is no change, so the revision stays.
        publications.dataEnergistics$unpublishProvider(pressId);
        // Two publishes and one real withdraw make 3, and the second withdraw adds nothing.
        assertEquals(3L, index.publicationRevision());
        // A provider that lists a pattern twice is withdrawn whole.
        publications.dataEnergistics$unpublishProvider(publications.dataEnergistics$publishProvider(press, ObjectArrayList.of(plates, plates)));
        assertTrue(index.providerIdsFor(plates).isEmpty());
        assertEquals(5L, index.publicationRevision());
        // Each service has its own scope, so ids of two services never meet.
        assertNotEquals(index.publicationScope(), new CraftingProviderPublications().publicationScope());
    }
}
