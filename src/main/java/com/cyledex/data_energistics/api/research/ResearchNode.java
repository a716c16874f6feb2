/*
 * Immutable definition of one research node: its id, translation keys, icon, target, AE inputs,
 * prerequisite and condition rules, mutually exclusive ids, duration and AE cost per tick. The
 * constructor checks every argument and stores read-only copies of the collections, so later
 * changes to the caller's collections don't reach the node. Prerequisites and conditions each have
 * a required set and a list of optional groups. They are satisfied when every required entry is
 * present and each group has at least one. The Builder gathers the same values step by step and
 * calls the constructor in build, where all cross-checks run.
 */
package com.cyledex.data_energistics.api.research;

import appeng.api.stacks.AEKey;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectLists;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;
import it.unimi.dsi.fastutil.objects.ObjectSets;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Each component is also an accessor; the collection accessors return the read-only views assigned
 * in the constructor.
 */
public record ResearchNode(
        ResourceLocation id,
        ResearchScope scope,
        String name,
        String description,
        ResourceLocation icon,
        ResearchTarget target,
        ObjectList<ResearchInput> inputs,
        ObjectSet<ResourceLocation> requiredPrerequisites,
        ObjectList<ObjectSet<ResourceLocation>> optionalPrerequisiteGroups,
        ObjectSet<ResearchCondition> requiredConditions,
        ObjectList<ObjectSet<ResearchCondition>> optionalConditionGroups,
        ObjectSet<ResourceLocation> mutuallyExclusive,
        int researchTicks,
        double aePerTick
) {
    /**
     * Canonical constructor. Every check runs before any field is assigned, so a bad argument
     * throws and no node is made.
     */
    public ResearchNode(
            ResourceLocation id,
            ResearchScope scope,
            String name,
            String description,
            ResourceLocation icon,
            ResearchTarget target,
            ObjectList<ResearchInput> inputs,
            ObjectSet<ResourceLocation> requiredPrerequisites,
            ObjectList<ObjectSet<ResourceLocation>> optionalPrerequisiteGroups,
            ObjectSet<ResearchCondition> requiredConditions,
            ObjectList<ObjectSet<ResearchCondition>> optionalConditionGroups,
            ObjectSet<ResourceLocation> mutuallyExclusive,
            int researchTicks,
            double aePerTick
    ) {
        // Name, description and inputs get no explicit null check; a null there still fails, at
        // the regex check or in the input loop.
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(scope, "scope");
        Objects.requireNonNull(icon, "icon");
        Objects.requireNonNull(target, "target");
        Objects.requireNonNull(requiredPrerequisites, "requiredPrerequisites");
        Objects.requireNonNull(optionalPrerequisiteGroups, "optionalPrerequisiteGroups");
        Objects.requireNonNull(requiredConditions, "requiredConditions");
        Objects.requireNonNull(optionalConditionGroups, "optionalConditionGroups");
        Objects.requireNonNull(mutuallyExclusive, "mutuallyExclusive");
        // Both strings must be non-empty and use only letters, digits and _ . : / -, as in a
        // translation key. 'research.example.core' passes; 'Core Research' fails on the space, and
        // an empty string fails the + quantifier.
        if (!name.matches("[a-zA-Z0-9_.:/-]+") || !description.matches("[a-zA-Z0-9_.:/-]+"))
            throw new IllegalArgumentException("Research name and description must be translation keys");
        // NaN and infinities fail isFinite. Zero AE/t is allowed but zero ticks is not: 200 ticks
        // at 0.0 AE/t passes, while 0 ticks throws.
        if (researchTicks <= 0 || !Double.isFinite(aePerTick) || aePerTick < 0D)
            throw new IllegalArgumentException("Research ticks must be positive and AE/t finite and nonnegative");
        // Only ITEM_UPGRADE demands a non-empty target; the other scopes accept any target,
        // including the builder default.
        if (scope == ResearchScope.ITEM_UPGRADE && target.items().isEmpty() && target.tags().isEmpty())
            throw new IllegalArgumentException("Item upgrades require a target item or tag");

        // prerequisiteIds collects every id seen in the required set and all optional groups, so
        // each id may appear in only one place. With required {a} and groups [{b, c}, {c, d}], the
        // second c throws, and a group that holds a also throws.
        ObjectSet<ResourceLocation> prerequisiteIds = new ObjectOpenHashSet<>();
        for (ResourceLocation prerequisite : requiredPrerequisites) {
            Objects.requireNonNull(prerequisite, "requiredPrerequisites contains null");
            if (!prerequisiteIds.add(prerequisite))
                throw new IllegalArgumentException("Duplicate research prerequisite " + prerequisite + " for node " + id);
        }
        ObjectList<ObjectSet<ResourceLocation>> copiedGroups = new ObjectArrayList<>(optionalPrerequisiteGroups.size());
        for (ObjectSet<ResourceLocation> group : optionalPrerequisiteGroups) {
            Objects.requireNonNull(group, "optionalPrerequisiteGroups contains null");
            // An empty group could never be satisfied, because prerequisitesSatisfied needs one
            // unlocked member per group.
            if (group.isEmpty()) throw new IllegalArgumentException("Optional prerequisite groups cannot be empty");
            // Each group is copied into a fresh set and wrapped read-only, so later changes to the
            // caller's group don't reach the node.
            ObjectSet<ResourceLocation> groupCopy = new ObjectOpenHashSet<>();
            for (ResourceLocation prerequisite : group) {
                Objects.requireNonNull(prerequisite, "optional prerequisite group contains null");
                if (!groupCopy.add(prerequisite) || !prerequisiteIds.add(prerequisite))
                    throw new IllegalArgumentException("Duplicate research prerequisite " + prerequisite + " for node " + id);
            }
            copiedGroups.add(ObjectSets.unmodifiable(groupCopy));
        }

        // Same single-place rule as for prerequisites. It uses record equality, so two
        // AdvancementResearchCondition values with equal ids count as one, and repeating one in
        // required or in a group throws.
        ObjectSet<ResearchCondition> conditionIds = new ObjectOpenHashSet<>();
        for (ResearchCondition condition : requiredConditions) {
            Objects.requireNonNull(condition, "requiredConditions contains null");
            if (!conditionIds.add(condition)) throw new IllegalArgumentException("Duplicate research condition " + condition + " for node " + id);
        }
        ObjectList<ObjectSet<ResearchCondition>> copiedConditionGroups = new ObjectArrayList<>(optionalConditionGroups.size());
        for (ObjectSet<ResearchCondition> group : optionalConditionGroups) {
            Objects.requireNonNull(group, "optionalConditionGroups contains null");
            if (group.isEmpty()) throw new IllegalArgumentException("Optional condition groups cannot be empty");
            ObjectSet<ResearchCondition> groupCopy = new ObjectOpenHashSet<>();
            for (ResearchCondition condition : group) {
                Objects.requireNonNull(condition, "optional condition group contains null");
                if (!groupCopy.add(condition) || !conditionIds.add(condition))
                    throw new IllegalArgumentException("Duplicate research condition " + condition + " for node " + id);
            }
            copiedConditionGroups.add(ObjectSets.unmodifiable(groupCopy));
        }

        // A node may not list itself as mutually exclusive; the ids are copied into mutual and
        // stored read-only.
        ObjectSet<ResourceLocation> mutual = new ObjectOpenHashSet<>();
        for (ResourceLocation mutualId : mutuallyExclusive) {
            Objects.requireNonNull(mutualId, "mutuallyExclusive contains null");
            if (mutualId.equals(id) || !mutual.add(mutualId))
                throw new IllegalArgumentException("Invalid mutually exclusive research ID " + mutualId + " for node " + id);
        }

        // Summed only to reject input totals that overflow a long
        Object2LongMap<AEKey> resolvedInputs = new Object2LongLinkedOpenHashMap<>();
        for (ResearchInput input : inputs) {
            try {
                // Amounts are added per key; for example, two inputs of the same key at
                // Long.MAX_VALUE and 1 overflow in addExact and are rethrown as
                // IllegalArgumentException naming the node and key.
                resolvedInputs.mergeLong(input.key(), input.amount(), Math::addExact);
            } catch (ArithmeticException error) {
                throw new IllegalArgumentException("Research input total overflows for node " + id + ", key " + input.key(), error);
            }
        }

        this.id = id;
        this.scope = scope;
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.target = target;
        // The stored list keeps inputs in order, and repeats of a key stay separate entries rather
        // than being merged like the totals above.
        this.inputs = new ObjectImmutableList<>(inputs);
        this.requiredPrerequisites = ObjectSets.unmodifiable(new ObjectOpenHashSet<>(requiredPrerequisites));
        this.optionalPrerequisiteGroups = ObjectLists.unmodifiable(copiedGroups);
        this.requiredConditions = ObjectSets.unmodifiable(new ObjectOpenHashSet<>(requiredConditions));
        this.optionalConditionGroups = ObjectLists.unmodifiable(copiedConditionGroups);
        this.mutuallyExclusive = ObjectSets.unmodifiable(mutual);
        this.researchTicks = researchTicks;
        this.aePerTick = aePerTick;
    }

    /**
     * Returns a new mutable set joining the required and all optional prerequisites, which callers
     * may change without affecting the node. Because ids are unique across all places, its size
     * equals the sum of the parts.
     */
    public ObjectSet<ResourceLocation> prerequisiteIds() {
        ObjectSet<ResourceLocation> result = new ObjectOpenHashSet<>(requiredPrerequisites);
        for (var group : optionalPrerequisiteGroups) result.addAll(group);
        return result;
    }

    /**
     * Every required id must be unlocked, and then each optional group needs at least one member.
     * With required {a} and groups [{b, c}], {a, c} passes, while {a} and {b, c} fail. A node with
     * no prerequisites passes with an empty set.
     */
    public boolean prerequisitesSatisfied(ObjectSet<ResourceLocation> unlocked) {
        if (!unlocked.containsAll(requiredPrerequisites)) return false;
        for (var group : optionalPrerequisiteGroups) {
            boolean groupSatisfied = false;
            for (ResourceLocation prerequisite : group) {
                if (unlocked.contains(prerequisite)) {
                    groupSatisfied = true;
                    break;
                }
            }
            if (!groupSatisfied) return false;
        }
        return true;
    }

    /**
     * True only when the id belongs to this node and is not unlocked; ids the node doesn't
     * reference return false. Group members are judged alone, so b reports missing even when c
     * already satisfies the {b, c} group.
     */
    public boolean prerequisiteMissing(ResourceLocation prerequisite, ObjectSet<ResourceLocation> unlocked) {
        if (requiredPrerequisites.contains(prerequisite)) return !unlocked.contains(prerequisite);
        for (var group : optionalPrerequisiteGroups) {
            if (group.contains(prerequisite)) return !unlocked.contains(prerequisite);
        }
        return false;
    }

    /**
     * Same rule as prerequisitesSatisfied, applied to the given set of satisfied conditions.
     */
    public boolean conditionsSatisfied(ObjectSet<ResearchCondition> satisfied) {
        if (!satisfied.containsAll(requiredConditions)) return false;
        for (var group : optionalConditionGroups) {
            boolean groupSatisfied = false;
            for (ResearchCondition condition : group) {
                if (satisfied.contains(condition)) {
                    groupSatisfied = true;
                    break;
                }
            }
            if (!groupSatisfied) return false;
        }
        return true;
    }

    /**
     * New mutable union of required and optional conditions, built the same way as
     * prerequisiteIds.
     */
    public ObjectSet<ResearchCondition> conditionIds() {
        ObjectSet<ResearchCondition> result = new ObjectOpenHashSet<>(requiredConditions);
        for (var group : optionalConditionGroups) result.addAll(group);
        return result;
    }

    /**
     * Takes the values that have no default; the icon defaults to the knowledge_book id in the
     * default namespace, and the target defaults to ResearchTarget.NONE.
     */
    public static Builder builder(
            ResourceLocation id,
            ResearchScope scope,
            String name,
            String description,
            int researchTicks,
            double aePerTick
    ) {
        return new Builder(id, scope, name, description, researchTicks, aePerTick);
    }

    /**
     * Mutable collector for a node. Only empty optional groups are caught early; every other check
     * waits for build. The constructor copies each collection, so build may be called again after
     * more additions without changing nodes built earlier.
     */
    public static final class Builder {
        private final ResourceLocation id;
        private final ResearchScope scope;
        private final String name;
        private final String description;
        /**
         * ticks and energy become researchTicks and aePerTick in the node.
         */
        private final int ticks;
        private final double energy;
        private ResourceLocation icon = ResourceLocation.withDefaultNamespace("knowledge_book");
        private ResearchTarget target = ResearchTarget.NONE;
        private final ObjectList<ResearchInput> inputs = new ObjectArrayList<>();
        private final ObjectSet<ResourceLocation> requiredPrerequisites = new ObjectOpenHashSet<>();
        private final ObjectList<ObjectSet<ResourceLocation>> optionalPrerequisiteGroups = new ObjectArrayList<>();
        private final ObjectSet<ResearchCondition> requiredConditions = new ObjectOpenHashSet<>();
        private final ObjectList<ObjectSet<ResearchCondition>> optionalConditionGroups = new ObjectArrayList<>();
        private final ObjectSet<ResourceLocation> mutuallyExclusive = new ObjectOpenHashSet<>();

        private Builder(
                ResourceLocation id,
                ResearchScope scope,
                String name,
                String description,
                int ticks,
                double energy
        ) {
            this.id = id;
            this.scope = scope;
            this.name = name;
            this.description = description;
            this.ticks = ticks;
            this.energy = energy;
        }

        public Builder icon(ResourceLocation value) {
            this.icon = value;
            return this;
        }

        public Builder target(ResearchTarget value) {
            this.target = value;
            return this;
        }

        public Builder input(ResearchInput value) {
            inputs.add(value);
            return this;
        }

        /**
         * Repeated ids collapse silently here; an id that also sits in an optional group fails
         * only at build.
         */
        public Builder requiredPrerequisite(ResourceLocation value) {
            requiredPrerequisites.add(value);
            return this;
        }

        /**
         * Copies the iterable into a new set, dropping repeats, and throws straight away if the
         * set is empty, e.g. for an empty list. Null members are kept and fail at build.
         */
        public Builder optionalPrerequisites(Iterable<ResourceLocation> values) {
            ObjectSet<ResourceLocation> group = new ObjectOpenHashSet<>();
            for (ResourceLocation value : values) group.add(value);
            if (group.isEmpty()) throw new IllegalArgumentException("Optional prerequisite groups cannot be empty");
            optionalPrerequisiteGroups.add(group);
            return this;
        }

        public Builder requiredCondition(ResearchCondition value) {
            requiredConditions.add(value);
            return this;
        }

        /**
         * Works like optionalPrerequisites, for conditions.
         */
        public Builder optionalConditions(Iterable<ResearchCondition> values) {
            ObjectSet<ResearchCondition> group = new ObjectOpenHashSet<>();
            for (ResearchCondition value : values) group.add(value);
            if (group.isEmpty()) throw new IllegalArgumentException("Optional condition groups cannot be empty");
            optionalConditionGroups.add(group);
            return this;
        }

        /**
         * The node's own id is accepted here and rejected at build.
         */
        public Builder mutuallyExclusive(ResourceLocation value) {
            mutuallyExclusive.add(value);
            return this;
        }

        /**
         * Hands over the builder's live collections; the constructor's copies keep the node
         * independent of them, and any failed check is thrown from here.
         */
        public ResearchNode build() {
            return new ResearchNode(
                    id,
                    scope,
                    name,
                    description,
                    icon,
                    target,
                    inputs,
                    requiredPrerequisites,
                    optionalPrerequisiteGroups,
                    requiredConditions,
                    optionalConditionGroups,
                    mutuallyExclusive,
                    ticks,
                    energy
            );
        }
    }
}
