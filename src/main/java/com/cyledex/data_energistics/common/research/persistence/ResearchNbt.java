/*
 * Converts research data (node definitions, id sets, exclusion maps, prerequisite and condition
 * groups, per-UUID records and AE-keyed inputs) to and from Minecraft NBT through static writer
 * and reader pairs. Every list-reading method goes through readList, which turns an absent field
 * into an empty list and rejects a field that is not a list of the expected element type. Writers
 * store ids as strings and nested structures as compound or list tags. readNode rebuilds a node by
 * calling the matching reader for each field that node wrote. Several readers throw
 * IllegalArgumentException on duplicates, empty groups or unknown types instead of dropping
 * entries.
 */
package com.cyledex.data_energistics.common.research.persistence;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.api.research.AdvancementResearchCondition;
import com.cyledex.data_energistics.api.research.FtbQuestTaskCondition;
import com.cyledex.data_energistics.api.research.ResearchCondition;
import com.cyledex.data_energistics.api.research.ResearchInput;
import com.cyledex.data_energistics.api.research.ResearchNode;
import com.cyledex.data_energistics.api.research.ResearchScope;
import com.cyledex.data_energistics.api.research.ResearchTarget;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public final class ResearchNbt {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private ResearchNbt() {
    }

    /**
     * Writes each id as its string form in iteration order; readIds parses them back into a hash
     * set, so order is not kept across a round trip.
     */
    public static ListTag ids(Iterable<ResourceLocation> values) {
        var result = new ListTag();
        for (var id : values) {
            result.add(StringTag.valueOf(id.toString()));
        }
        return result;
    }

    /**
     * An absent field yields an empty set, and repeated strings collapse into one entry without
     * error, unlike the exclusion and condition readers.
     */
    public static ObjectSet<ResourceLocation> readIds(CompoundTag tag, String field) {
        var result = new ObjectOpenHashSet<ResourceLocation>();
        for (Tag value : readList(tag, field, Tag.TAG_STRING)) {
            result.add(ResourceLocation.parse(value.getAsString()));
        }
        return result;
    }

    /**
     * Each map entry becomes a compound with "blocked" and "winner" keys, which readExclusions
     * reads back by the same names.
     */
    public static ListTag exclusions(Object2ObjectMap<ResourceLocation, ResourceLocation> winners) {
        var result = new ListTag();
        winners.forEach((blocked, winner) -> {
            var entry = new CompoundTag();
            entry.putString("blocked", blocked.toString());
            entry.putString("winner", winner.toString());
            result.add(entry);
        });
        return result;
    }

    public static Object2ObjectMap<ResourceLocation, ResourceLocation> readExclusions(
            CompoundTag tag, String field) {
        var result = new Object2ObjectOpenHashMap<ResourceLocation, ResourceLocation>();
        for (Tag value : readList(tag, field, Tag.TAG_COMPOUND)) {
            var entry = (CompoundTag) value;
            var blocked = ResourceLocation.parse(entry.getString("blocked"));
            var winner = ResourceLocation.parse(entry.getString("winner"));
            // putIfAbsent returns the earlier winner when a blocked id repeats, so a list holding
            // two entries for blocked a:x throws on the second rather than letting it overwrite
            // the first.
            if (result.putIfAbsent(blocked, winner) != null) {
                throw new IllegalArgumentException(
                        "Research field " + field + " contains duplicate exclusions for " + blocked);
            }
        }
        return result;
    }

    /**
     * Writes one compound per UUID, with the node ids under "nodes" in the same string-list format
     * that ids produces.
     */
    public static ListTag uuidIds(Object2ObjectMap<UUID, ObjectSet<ResourceLocation>> values) {
        var result = new ListTag();
        values.forEach((uuid, nodeIds) -> {
            var entry = new CompoundTag();
            entry.putUUID("uuid", uuid);
            entry.put("nodes", ids(nodeIds));
            result.add(entry);
        });
        return result;
    }

    /**
     * Wraps each UUID in its own compound under "uuid", because putUUID needs a compound to write
     * into.
     */
    public static ListTag uuids(Iterable<UUID> values) {
        var result = new ListTag();
        for (var uuid : values) {
            var entry = new CompoundTag();
            entry.putUUID("uuid", uuid);
            result.add(entry);
        }
        return result;
    }

    /**
     * Writes one compound per UUID, with its map under "locks" in the blocked/winner format that
     * exclusions produces.
     */
    public static ListTag uuidExclusions(Object2ObjectMap<UUID, Object2ObjectMap<ResourceLocation, ResourceLocation>> values) {
        var result = new ListTag();
        values.forEach((uuid, locks) -> {
            var entry = new CompoundTag();
            entry.putUUID("uuid", uuid);
            entry.put("locks", exclusions(locks));
            result.add(entry);
        });
        return result;
    }

    /**
     * The outer list keeps group order, and each group becomes an inner string list through ids.
     */
    public static ListTag prerequisiteGroups(ObjectList<ObjectSet<ResourceLocation>> groups) {
        var result = new ListTag();
        for (var group : groups) {
            result.add(ids(group));
        }
        return result;
    }

    public static ObjectList<ObjectSet<ResourceLocation>> readPrerequisiteGroups(
            CompoundTag tag, String field) {
        var result = new ObjectArrayList<ObjectSet<ResourceLocation>>();
        // readList checks only that the outer elements are lists; each inner element is read with
        // getAsString.
        for (Tag value : readList(tag, field, Tag.TAG_LIST)) {
            var group = (ListTag) value;
            var ids = new ObjectOpenHashSet<ResourceLocation>();
            for (Tag id : group) {
                ids.add(ResourceLocation.parse(id.getAsString()));
            }
            // An empty group is rejected, so [[a:b], []] throws on the second group.
            if (ids.isEmpty()) {
                throw new IllegalArgumentException(
                        "Research field " + field + " contains an empty prerequisite group");
            }
            result.add(ids);
        }
        return result;
    }

    /**
     * Pattern-matching switch picks the layout by runtime class; any condition type other than the
     * two handled here throws instead of being skipped.
     */
    public static ListTag conditions(Iterable<ResearchCondition> conditions) {
        var result = new ListTag();
        for (var condition : conditions) {
            var value = new CompoundTag();
            switch (condition) {
                case AdvancementResearchCondition advancement -> {
                    value.putString("type", "advancement");
                    value.putString("id", advancement.id().toString());
                }
                case FtbQuestTaskCondition task -> {
                    value.putString("type", "ftbquests_task");
                    value.putLong("task", task.taskId());
                    // The quest key is written only when the quest is non-null, and readConditions
                    // uses contains("quest") to restore that null.
                    if (task.quest() != null) {
                        value.putString("quest", task.quest().toString());
                    }
                }
                default -> throw new IllegalArgumentException(
                        "Unknown research condition type " + condition.getClass().getSimpleName());
            }
            result.add(value);
        }
        return result;
    }

    public static ObjectSet<ResearchCondition> readConditions(
            CompoundTag tag, String field) {
        var result = new ObjectOpenHashSet<ResearchCondition>();
        for (Tag value : readList(tag, field, Tag.TAG_COMPOUND)) {
            var condition = (CompoundTag) value;
            // Dispatches on the "type" string written by conditions; any other value throws with
            // the field name.
            ResearchCondition parsed = switch (condition.getString("type")) {
                case "advancement" -> new AdvancementResearchCondition(
                        ResourceLocation.parse(condition.getString("id")));
                case "ftbquests_task" -> new FtbQuestTaskCondition(
                        condition.getLong("task"),
                        condition.contains("quest")
                                ? ResourceLocation.parse(condition.getString("quest")) : null);
                default -> throw new IllegalArgumentException(
                        "Unknown research condition type in " + field);
            };
            // add returns false when an equal condition is already in the set, so a repeated
            // condition fails the read instead of being merged.
            if (!result.add(parsed)) {
                throw new IllegalArgumentException("Duplicate research condition in " + field);
            }
        }
        return result;
    }

    public static ListTag conditionGroups(
            ObjectList<ObjectSet<ResearchCondition>> groups) {
        var result = new ListTag();
        for (var group : groups) {
            result.add(conditions(group));
        }
        return result;
    }

    public static ObjectList<ObjectSet<ResearchCondition>> readConditionGroups(
            CompoundTag tag, String field) {
        var result = new ObjectArrayList<ObjectSet<ResearchCondition>>();
        for (Tag value : readList(tag, field, Tag.TAG_LIST)) {
            var group = (ListTag) value;
            // Wraps the inner list in a temporary compound under "conditions" so readConditions,
            // which reads by field name, can be reused. This gives each group the element-type
            // check and duplicate check, though its error messages then name "conditions" rather
            // than the outer field.
            var wrapper = new CompoundTag();
            wrapper.put("conditions", group);
            var conditions = readConditions(wrapper, "conditions");
            // An empty inner list is rejected just as readPrerequisiteGroups rejects an empty
            // prerequisite group.
            if (conditions.isEmpty()) {
                throw new IllegalArgumentException(
                        "Research field " + field + " contains an empty condition group");
            }
            result.add(conditions);
        }
        return result;
    }

    /**
     * Returns the list held by the tag itself, not a copy.
     */
    public static ListTag readList(CompoundTag tag, String field, int elementType) {
        var value = tag.get(field);
        if (value == null) {
            return new ListTag();
        }
        // An empty list passes whatever its element type, since an empty ListTag has no elements
        // to match the expected type.
        if (!(value instanceof ListTag list)
                || (!list.isEmpty() && list.getElementType() != elementType)) {
            throw new IllegalArgumentException(
                    "Research field " + field + " must be an NBT list of type " + elementType);
        }
        return list;
    }

    /**
     * The key goes through AEKey.toTagGeneric with the registries, and the amount is written as a
     * long.
     */
    public static CompoundTag input(ResearchInput input, HolderLookup.Provider registries) {
        var result = new CompoundTag();
        result.put("key", input.key().toTagGeneric(registries));
        result.putLong("amount", input.amount());
        return result;
    }

    public static ResearchInput readInput(CompoundTag tag, HolderLookup.Provider registries) {
        // getCompound returns an empty compound when "key" is absent. A null from fromTagGeneric
        // is turned into an exception, so a ResearchInput built here never holds a null key.
        var key = AEKey.fromTagGeneric(registries, tag.getCompound("key"));
        if (key == null) {
            throw new IllegalArgumentException("Unknown AE key in research input");
        }
        return new ResearchInput(key, tag.getLong("amount"));
    }

    public static CompoundTag node(ResearchNode node, HolderLookup.Provider registries) {
        var result = new CompoundTag();
        result.putString("id", node.id().toString());
        // The scope is stored by enum constant name and read back with valueOf, so renaming a
        // constant makes stored tags fail to load with IllegalArgumentException.
        result.putString("scope", node.scope().name());
        result.putString("name", node.name());
        result.putString("description", node.description());
        result.putString("icon", node.icon().toString());
        result.put("target_items", ids(node.target().items()));
        result.put("target_tags", ids(node.target().tags()));
        result.put("required_prerequisites", ids(node.requiredPrerequisites()));
        result.put("optional_prerequisites",
                prerequisiteGroups(node.optionalPrerequisiteGroups()));
        result.put("required_conditions", conditions(node.requiredConditions()));
        result.put("optional_conditions",
                conditionGroups(node.optionalConditionGroups()));
        result.put("mutually_exclusive", ids(node.mutuallyExclusive()));
        // Ticks are stored as an int and energy per tick as a double, matching the getInt and
        // getDouble calls in readNode.
        result.putInt("ticks", node.researchTicks());
        result.putDouble("energy", node.aePerTick());
        var inputs = new ListTag();
        // Inputs are written in list order, each through input, and readNode rebuilds them in the
        // same order.
        node.inputs().forEach(input -> inputs.add(input(input, registries)));
        result.put("inputs", inputs);
        return result;
    }

    /**
     * Inputs are parsed first so that a bad AE key throws before the node is built. The
     * constructor arguments follow the same field names that node writes, and any list field
     * absent from the tag comes back as an empty collection through readList.
     */
    public static ResearchNode readNode(CompoundTag tag, HolderLookup.Provider registries) {
        var inputs = new ObjectArrayList<ResearchInput>();
        for (Tag value : readList(tag, "inputs", Tag.TAG_COMPOUND)) {
            inputs.add(readInput((CompoundTag) value, registries));
        }
        return new ResearchNode(
                ResourceLocation.parse(tag.getString("id")),
                ResearchScope.valueOf(tag.getString("scope")),
                tag.getString("name"), tag.getString("description"),
                ResourceLocation.parse(tag.getString("icon")),
                new ResearchTarget(
                        readIds(tag, "target_items"), readIds(tag, "target_tags")),
                inputs, readIds(tag, "required_prerequisites"),
                readPrerequisiteGroups(tag, "optional_prerequisites"),
                readConditions(tag, "required_conditions"),
                readConditionGroups(tag, "optional_conditions"),
                readIds(tag, "mutually_exclusive"),
                tag.getInt("ticks"), tag.getDouble("energy"));
    }
}
