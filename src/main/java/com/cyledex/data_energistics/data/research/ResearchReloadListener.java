/*
 * Builds the research node map on each resource reload by starting from the Java-registered
 * definitions and overlaying JSON files found under the researchtechnology directory of each
 * namespace. prepare maps every file path to a node ID, rejects IDs Java did not register, and
 * replaces each known node with the result of override; apply then publishes the finished map.
 * override is a partial update, where a field absent from the JSON keeps the original node's
 * value, and its helpers validate each field, reporting errors with the JSON path. Any failure in
 * a file drops that node from the published map and logs the reason.
 */
package com.cyledex.data_energistics.data.research;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.research.AdvancementResearchCondition;
import com.cyledex.data_energistics.api.research.FtbQuestTaskCondition;
import com.cyledex.data_energistics.api.research.ResearchCondition;
import com.cyledex.data_energistics.api.research.ResearchNode;
import com.cyledex.data_energistics.api.research.ResearchTarget;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.io.Reader;
import java.math.BigDecimal;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jspecify.annotations.Nullable;

/**
 * Replaces matching Java-registered research definitions with datapack JSON.
 */
public final class ResearchReloadListener extends SimplePreparableReloadListener<Object2ObjectMap<ResourceLocation, ResearchNode>> {
    /**
     * A file at namespace:researchtechnology/a/b.json maps to node ID namespace:a/b.
     */
    private static final String DIRECTORY = "researchtechnology";
    /**
     * Registry-aware JSON ops are built once from the provider and passed to the AE2 key codecs
     * used when parsing inputs.
     */
    private final RegistryOps<JsonElement> operations;

    public ResearchReloadListener(final HolderLookup.Provider registries) {
        this.operations = registries.createSerializationContext(JsonOps.INSTANCE);
    }

    /**
     * Does all file reading and validation, so apply receives a finished map and only publishes
     * it.
     */
    @Override
    protected Object2ObjectMap<ResourceLocation, ResearchNode> prepare(
        final ResourceManager resourceManager,
        final ProfilerFiller profiler
    ) {
        // A rejected override removes the definition entirely.
        final var definitions = ResearchDefinitions.defaults();
        resourceManager.listResources(DIRECTORY, path -> path.getPath().endsWith(".json"))
            .forEach((path, resource) -> {
                // For researchtechnology/a/b.json the substring runs from index 19 to length minus
                // 5, leaving a/b.
                final var filePath = path.getPath();
                // Strip the directory prefix and the ".json" suffix.
                final var id = ResourceLocation.fromNamespaceAndPath(
                    path.getNamespace(),
                    filePath.substring(DIRECTORY.length() + 1, filePath.length() - 5)
                );
                // The unknown-ID check sits inside the try so that case goes through the same
                // catch as parse and validation errors.
                try (Reader reader = resource.openAsReader()) {
                    if (!definitions.containsKey(id)) {
                        throw new IllegalArgumentException("ID was not registered by Java: " + id);
                    } else {
                        // getAsJsonObject throws when the file's top level is not an object, which
                        // also rejects the file.
                        definitions.put(id, override(definitions.get(id), JsonParser.parseReader(reader).getAsJsonObject()));
                    }
                } catch (final Exception exception) {
                    // The catch covers I/O, parse and validation failures; the node is removed,
                    // not left at its Java default.
                    definitions.remove(id);
                    Data_Energistics.LOGGER.error("Rejected research file {}: {}", path, exception.getMessage(), exception);
                }
            });
        return definitions;
    }

    @Override
    protected void apply(
        final Object2ObjectMap<ResourceLocation, ResearchNode> prepared,
        final ResourceManager resourceManager,
        final ProfilerFiller profiler
    ) {
        // The map built in prepare is handed over whole.
        ResearchDefinitions.publish(prepared);
    }

    /**
     * Scope, name and icon always come from the Java node; the other fields are replaced only when
     * their key is present, and an id field, if given, must equal the file's ID.
     */
    private ResearchNode override(final ResearchNode original, final JsonObject object) {
        if (object.has("id") && !ResourceLocation.parse(string(object.get("id"), "id")).equals(original.id())) {
            throw new IllegalArgumentException("id must match the file path");
        }

        var target = original.target();
        if (object.has("target")) {
            // A present target replaces the whole original target; a missing items or tags array
            // becomes an empty set, and getAsJsonObject throws if target is not an object.
            final var targetObject = object.getAsJsonObject("target");
            target = new ResearchTarget(ids(targetObject, "items"), ids(targetObject, "tags"));
            // Only item IDs are checked against the item registry; tag IDs are not checked.
            for (final var item : target.items()) {
                if (!BuiltInRegistries.ITEM.containsKey(item)) {
                    throw new IllegalArgumentException("target.items: unknown item " + item);
                }
            }
        }

        // A present inputs object replaces the original list entirely rather than merging with it.
        final var inputs = object.has("inputs")
            ? ResearchInputParser.parse(object.get("inputs"), this.operations)
            : original.inputs();
        // A prerequisites object replaces both parts at once: if it lacks optional, the optional
        // groups become empty instead of keeping the original ones.
        final var prerequisites = object.has("prerequisites")
            ? prerequisites(object.get("prerequisites"))
            : new Prerequisites(original.requiredPrerequisites(), original.optionalPrerequisiteGroups());
        // Unlike prerequisites, conditions keeps each original part that the object leaves out.
        final var conditions = object.has("conditions")
            ? conditions(object.get("conditions"), original)
            : new Conditions(original.requiredConditions(), original.optionalConditionGroups());
        final var mutuallyExclusive = object.has("mutually_exclusive")
            ? ids(object, "mutually_exclusive")
            : original.mutuallyExclusive();
        // research_ticks must be an integer that fits an int, since intValueExact throws on 2.5 or
        // on values past the int range; ae_per_tick accepts any number.
        return new ResearchNode(
            original.id(),
            original.scope(),
            original.name(),
            object.has("description") ? string(object.get("description"), "description") : original.description(),
            original.icon(),
            target,
            inputs,
            prerequisites.required(),
            prerequisites.optionalGroups(),
            conditions.required(),
            conditions.optionalGroups(),
            mutuallyExclusive,
            object.has("research_ticks") ? number(object.get("research_ticks"), "research_ticks").intValueExact() : original.researchTicks(),
            object.has("ae_per_tick") ? number(object.get("ae_per_tick"), "ae_per_tick").doubleValue() : original.aePerTick()
        );
    }

    /**
     * required and optional are each replaced only when present; a given optional array replaces
     * every original group, and each group must contain at least one condition.
     */
    private static Conditions conditions(@Nullable final JsonElement element, final ResearchNode original) {
        if (!(element instanceof final JsonObject object)) {
            throw new IllegalArgumentException("conditions must be an object");
        }
        var required = original.requiredConditions();
        if (object.has("required")) {
            required = conditionArray(object.get("required"), "conditions.required");
        }

        if (!object.has("optional")) {
            return new Conditions(required, original.optionalConditionGroups());
        }

        final ObjectList<ObjectSet<ResearchCondition>> optional = new ObjectArrayList<>();
        final var optionalElement = object.get("optional");
        if (!(optionalElement instanceof final JsonArray groups)) {
            throw new IllegalArgumentException("conditions.optional must be an array of condition arrays");
        }
        for (var index = 0; index < groups.size(); ++index) {
            final var groupElement = groups.get(index);
            if (!(groupElement instanceof final JsonArray group)) {
                throw new IllegalArgumentException("conditions.optional[" + index + "] must be an array");
            }
            final var parsed = conditionArray(group, "conditions.optional[" + index + "]");
            if (parsed.isEmpty()) {
                throw new IllegalArgumentException("conditions.optional[" + index + "] must not be empty");
            }
            optional.add(parsed);
        }
        return new Conditions(required, optional);
    }

    /**
     * Duplicates are found through the set, so two entries count as duplicates when the condition
     * types' equality says so.
     */
    private static ObjectSet<ResearchCondition> conditionArray(@Nullable final JsonElement element, final String path) {
        final ObjectSet<ResearchCondition> conditions = new ObjectOpenHashSet<>();
        if (!(element instanceof final JsonArray array)) {
            throw new IllegalArgumentException(path + " must be an array");
        }
        for (var index = 0; index < array.size(); ++index) {
            final var condition = condition(array.get(index), path + "[" + index + "]");
            if (!conditions.add(condition)) {
                throw new IllegalArgumentException(path + " contains a duplicate condition");
            }
        }
        return conditions;
    }

    /**
     * A missing type yields null, which string rejects as not being a JSON string.
     */
    private static ResearchCondition condition(@Nullable final JsonElement element, final String path) {
        if (!(element instanceof final JsonObject object)) {
            throw new IllegalArgumentException(path + " must be an object");
        }

        final var type = string(object.get("type"), path + ".type");
        return switch (type) {
            case "advancement" -> new AdvancementResearchCondition(
                ResourceLocation.parse(string(object.get("id"), path + ".id")));
            // task must be an integral number within the long range; quest is optional and becomes
            // null when absent.
            case "ftbquests_task" -> new FtbQuestTaskCondition(
                number(object.get("task"), path + ".task").longValueExact(),
                object.has("quest") ? ResourceLocation.parse(string(object.get("quest"), path + ".quest")) : null);
            default -> throw new IllegalArgumentException(path + ".type has unknown condition type " + type);
        };
    }

    /**
     * A missing required array yields an empty set, and a missing optional array yields no groups.
     */
    private static Prerequisites prerequisites(@Nullable final JsonElement element) {
        if (!(element instanceof final JsonObject object)) {
            throw new IllegalArgumentException("prerequisites must be an object");
        }
        final var required = ids(object, "required");
        final ObjectList<ObjectSet<ResourceLocation>> optional = new ObjectArrayList<>();
        if (!object.has("optional")) {
            return new Prerequisites(required, optional);
        }

        final var optionalElement = object.get("optional");
        if (!(optionalElement instanceof final JsonArray groups)) {
            throw new IllegalArgumentException("prerequisites.optional must be an array of prerequisite ID arrays");
        }
        for (var index = 0; index < groups.size(); ++index) {
            final var groupElement = groups.get(index);
            if (!(groupElement instanceof final JsonArray group)) {
                throw new IllegalArgumentException("prerequisites.optional[" + index + "] must be an array");
            }
            final ObjectSet<ResourceLocation> groupIds = new ObjectOpenHashSet<>();
            for (var item = 0; item < group.size(); ++item) {
                // Each entry must be a string holding a valid ID; a repeated ID or an empty group
                // is rejected.
                final var id = ResourceLocation.parse(string(group.get(item), "prerequisites.optional[" + index + "][" + item + "]"));
                if (!groupIds.add(id)) {
                    throw new IllegalArgumentException("prerequisites.optional[" + index + "] contains duplicate ID " + id);
                }
            }
            if (groupIds.isEmpty()) {
                throw new IllegalArgumentException("prerequisites.optional[" + index + "] must not be empty");
            }
            optional.add(groupIds);
        }
        return new Prerequisites(required, optional);
    }

    /**
     * Also handles missing fields: a null element fails the check and raises the path-named error.
     */
    private static String string(@Nullable final JsonElement element, final String path) {
        if (element instanceof final JsonPrimitive primitive && primitive.isString()) {
            return primitive.getAsString();
        }
        throw new IllegalArgumentException(path + " must be a JSON string");
    }

    /**
     * Returns a BigDecimal so that each caller picks its own exact or lossy conversion.
     */
    private static BigDecimal number(@Nullable final JsonElement element, final String path) {
        if (element instanceof final JsonPrimitive primitive && primitive.isNumber()) {
            return primitive.getAsBigDecimal();
        }
        throw new IllegalArgumentException(path + " must be a JSON number");
    }

    /**
     * A missing field gives an empty set; error paths use only the field name, so a bad target
     * entry reports "items[2]" rather than "target.items[2]".
     */
    private static ObjectSet<ResourceLocation> ids(final JsonObject object, final String field) {
        final ObjectSet<ResourceLocation> ids = new ObjectOpenHashSet<>();
        if (!object.has(field)) {
            return ids;
        }
        final var element = object.get(field);
        if (!(element instanceof final JsonArray array)) {
            throw new IllegalArgumentException(field + " must be an array");
        }
        for (var index = 0; index < array.size(); ++index) {
            final var id = ResourceLocation.parse(string(array.get(index), field + "[" + index + "]"));
            if (!ids.add(id)) {
                throw new IllegalArgumentException(field + " contains duplicate ID " + id);
            }
        }
        return ids;
    }

    /**
     * Carries both prerequisite parts from prerequisites to the ResearchNode constructor.
     */
    private record Prerequisites(ObjectSet<ResourceLocation> required, ObjectList<ObjectSet<ResourceLocation>> optionalGroups) {
    }

    /**
     * Carries both condition parts from conditions to the ResearchNode constructor.
     */
    private record Conditions(ObjectSet<ResearchCondition> required, ObjectList<ObjectSet<ResearchCondition>> optionalGroups) {
    }
}
