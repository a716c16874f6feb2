/*
 * Holds a provider registration id, an identity descriptor, recipe category ids and workstation
 * item ids, and normalises both id lists in the constructor. Each list is de-duplicated and sorted
 * by string form. As a result, id lists built from the same ids in any order, or with repeats,
 * compare equal. The Fast accessors hand out unmodifiable copies, so callers cannot change the
 * stored lists.
 */
package com.cyledex.data_energistics.api.registry.provider.definition;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectLists;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.Comparator;

import net.minecraft.resources.ResourceLocation;

public record PatternProviderMetadata(
        ResourceLocation registrationId,
        ProviderIdentityDescriptor providerIdentity,
        ObjectList<ResourceLocation> recipeCategoryIds,
        ObjectList<ResourceLocation> workstationItemIds
) {
    public PatternProviderMetadata {
        recipeCategoryIds =
                canonicalIds(recipeCategoryIds);
        workstationItemIds =
                canonicalIds(workstationItemIds);
    }

    /**
     * Builds a new array-backed copy on each call; workstationItemIdsFast does the same for the
     * other list.
     */
    public ObjectList<ResourceLocation> recipeCategoryIdsFast() {
        return ObjectLists.unmodifiable(
                new ObjectArrayList<>(recipeCategoryIds)
        );
    }

    public ObjectList<ResourceLocation> workstationItemIdsFast() {
        return ObjectLists.unmodifiable(
                new ObjectArrayList<>(workstationItemIds)
        );
    }

    private static ObjectList<ResourceLocation> canonicalIds(
            ObjectList<ResourceLocation> ids
    ) {
        // The linked set drops repeats and keeps first-seen order; for example, [b:x, a:y, b:x]
        // becomes [b:x, a:y].
        ObjectSet<ResourceLocation> unique =
                new ObjectLinkedOpenHashSet<>(ids);
        ObjectArrayList<ResourceLocation> canonical =
                new ObjectArrayList<>(unique);
        // Sorting by toString then gives [a:y, b:x], so order follows the full namespace:path
        // string rather than insertion order.
        canonical.sort(
                Comparator.comparing(ResourceLocation::toString)
        );
        return new ObjectImmutableList<>(canonical);
    }
}
