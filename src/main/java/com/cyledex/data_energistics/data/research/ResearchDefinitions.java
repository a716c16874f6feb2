package com.cyledex.data_energistics.data.research;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.research.ResearchNode;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMaps;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.Nullable;

/**
 * Server-wide published research catalog and its registration/reload boundary.
 *
 * <p>Built-in defaults are registered until they are first read. Published
 * catalogs are validated repeatedly until no further node is rejected.
 */
public final class ResearchDefinitions {
    /**
     * The linked map keeps registration order, and defaults() copies keep it too.
     */
    private static final Object2ObjectMap<ResourceLocation, ResearchNode> DEFAULTS =
            new Object2ObjectLinkedOpenHashMap<>();
    /**
     * Readers get the whole published map through this reference. publish() swaps it at once and
     * never mutates it.
     */
    private static volatile Object2ObjectMap<ResourceLocation, ResearchNode> current = Object2ObjectMaps.emptyMap();
    private static boolean frozen;
    private static long revision;

    private ResearchDefinitions() {}

    /**
     * Adds a built-in default.
     *
     * @param node the built-in node; identifiers must be unique and
     *             registration must occur before the defaults are read
     * @throws IllegalStateException thrown when registration is closed or the
     *             identifier is duplicated
     */
    public static void register(ResearchNode node) {
        // Once frozen, the short-circuit skips the insert. On a duplicate, the first node stays
        // and this throws.
        if (frozen || DEFAULTS.putIfAbsent(node.id(), node) != null) {
            throw new IllegalStateException("Research registration closed or duplicate ID: " + node.id());
        }
    }

    /** Returns a copy of the built-in defaults and closes registration. */
    public static Object2ObjectMap<ResourceLocation, ResearchNode> defaults() {
        // Registration closes on the first read, even if the caller discards the copy. The copy
        // keeps caller edits out of DEFAULTS.
        frozen = true;
        return new Object2ObjectLinkedOpenHashMap<>(DEFAULTS);
    }

    /**
     * Publishes an immutable, coherent catalog.
     *
     * <p>Mutual-exclusion and prerequisite validation run to a fixpoint, so a
     * node depending on a rejected node is rejected as well.
     *
     * @param definitions the merged catalog whose accepted members are retained;
     *                    file paths are used only for diagnostics
     */
    public static void publish(Object2ObjectMap<ResourceLocation, ResearchNode> definitions) {
        // This set only grows. Nodes in it are removed from definitions after the loop.
        ObjectSet<ResourceLocation> rejected = new ObjectOpenHashSet<>();
        boolean changed;
        // Repeat while a pass rejects more, because a rejection can invalidate a node already
        // passed. It ends since the set is bounded by the key count.
        do {
            int rejectedCount = rejected.size();
            for (ResourceLocation id : definitions.keySet()) {
                if (rejected.contains(id)) continue;
                ResearchNode node = definitions.get(id);
                for (ResourceLocation exclusiveId : node.mutuallyExclusive()) {
                    if (!definitions.containsKey(exclusiveId)) {
                        rejected.add(id);
                        Data_Energistics.LOGGER.error(
                                "Rejected research file {} field mutually_exclusive: missing node {}",
                                definitionFile(id), exclusiveId);
                        continue;
                    }
                    ResearchNode exclusive = definitions.get(exclusiveId);
                    // A partner rejected later in this pass is caught on the next pass.
                    if (rejected.contains(exclusiveId)) {
                        rejected.add(id);
                        Data_Energistics.LOGGER.error(
                                "Rejected research file {} field mutually_exclusive: referenced node {} is unavailable",
                                definitionFile(id), exclusiveId);
                        continue;
                    }
                    // Scope mismatch and one-sided references reject both nodes, not just the one
                    // being checked.
                    if (exclusive.scope() != node.scope()) {
                        rejected.add(id);
                        rejected.add(exclusiveId);
                        Data_Energistics.LOGGER.error(
                                "Rejected research files {} and {} field mutually_exclusive: nodes must share a scope",
                                definitionFile(id), definitionFile(exclusiveId));
                    } else if (!exclusive.mutuallyExclusive().contains(id)) {
                        rejected.add(id);
                        rejected.add(exclusiveId);
                        Data_Energistics.LOGGER.error(
                                "Rejected research files {} and {} field mutually_exclusive: references must be reciprocal",
                                definitionFile(id), definitionFile(exclusiveId));
                    }
                }
                // Prerequisites that are missing, rejected or cyclic anywhere below reject this
                // node. Sets are fresh for every node.
                if (!valid(id, definitions, rejected, new ObjectOpenHashSet<>(), new ObjectOpenHashSet<>())) {
                    rejected.add(id);
                    Data_Energistics.LOGGER.error(
                            "Rejected research file {} field prerequisites: missing or cyclic prerequisite",
                            definitionFile(id));
                }
            }
            changed = rejected.size() != rejectedCount;
        } while (changed);
        // Removal waits until after the loop so iteration and lookups see the full catalog. The
        // caller's map is changed in place.
        rejected.forEach(definitions::remove);
        // The copy keeps later edits to definitions out of the published catalog.
        current = Object2ObjectMaps.unmodifiable(new Object2ObjectLinkedOpenHashMap<>(definitions));
        // This increments on every publish, even if the content is unchanged.
        revision++;
    }

    /**
     * Validates one prerequisite subtree by depth-first cycle detection.
     *
     * @param id the node being checked
     * @param definitions the complete candidate catalog
     * @param rejected the nodes already known to be unavailable
     * @param visiting the active depth-first stack
     * @param visited the subtrees already proven valid
     * @return whether every reachable prerequisite exists and is acyclic
     */
    private static boolean valid(ResourceLocation id, Object2ObjectMap<ResourceLocation, ResearchNode> definitions,
                                 ObjectSet<ResourceLocation> rejected,
                                 ObjectSet<ResourceLocation> visiting, ObjectSet<ResourceLocation> visited) {
        // A subtree already proven valid in this call is not walked again.
        if (visited.contains(id)) return true;
        if (rejected.contains(id) || !definitions.containsKey(id)) return false;
        ResearchNode node = definitions.get(id);
        // An id already on the stack means a cycle. Early returns leave entries behind, which is
        // harmless because the sets are discarded per top-level call.
        if (!visiting.add(id)) return false;
        for (var prerequisite : node.prerequisiteIds()) {
            if (!valid(prerequisite, definitions, rejected, visiting, visited)) return false;
        }
        // Pop only after all prerequisites pass, then record the id as valid.
        visiting.remove(id);
        visited.add(id);
        return true;
    }

    /** Immutable current. */
    public static Object2ObjectMap<ResourceLocation, ResearchNode> nodes() { return current; }
    /** Convenience lookup from current. */
    public static @Nullable ResearchNode find(ResourceLocation id) { return current.get(id); }
    /** Returns monotonic publish count for cache invalidation. */
    public static long revision() { return revision; }
    /**
     * This is used only in log messages. For example, "example:a/b" gives
     * "data/example/researchtechnology/a/b.json".
     */
    private static String definitionFile(ResourceLocation id) {
        return "data/" + id.getNamespace() + "/researchtechnology/" + id.getPath() + ".json";
    }
}
