/*
 * Turns the "inputs" JSON object of a research file into a list of ResearchInput entries, one AE2
 * key and amount each. parse walks the three allowed groups (items, fluids, resources) and each ID
 * inside them, expanding a variant array into one call per element, and hands each value to add.
 * add splits the value into an amount and the remaining ingredient fields, then decodes the key
 * with the matching AE2 codec. Any failure is rethrown as an IllegalArgumentException whose
 * message starts with the JSON path of the offending entry.
 */
package com.cyledex.data_energistics.data.research;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import com.cyledex.data_energistics.api.research.ResearchInput;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Map;

import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;

/**
 * Expands the nested JSON ingredient form into independent AE2 keys.
 */
final class ResearchInputParser {
    private ResearchInputParser() {
    }

    static ObjectList<ResearchInput> parse(
        final JsonElement inputs,
        final RegistryOps<JsonElement> operations
    ) {
        // Only the grouped object form is accepted; a top-level array is rejected before any entry
        // is read.
        if (!(inputs instanceof final JsonObject groups)) {
            throw new IllegalArgumentException(
                "inputs must be an object with items, fluids or resources maps; material arrays are unsupported");
        }

        // Entries are appended in JSON iteration order, and nothing merges equal keys, so two
        // variants decoding to the same key give two separate inputs.
        final ObjectList<ResearchInput> parsed = new ObjectArrayList<>();
        for (final Map.Entry<String, JsonElement> group : groups.entrySet()) {
            final var groupKey = group.getKey();
            final var groupPath = "inputs." + groupKey;
            if (!groupKey.equals("items") && !groupKey.equals("fluids") && !groupKey.equals("resources")) {
                throw new IllegalArgumentException(groupPath + ": expected items, fluids or resources");
            }
            if (!(group.getValue() instanceof final JsonObject materials)) {
                throw new IllegalArgumentException(groupPath + " must be an ID-to-amount object");
            }
            for (final var material : materials.entrySet()) {
                // Path prefix for errors, for example "inputs.items[minecraft:iron_ingot]",
                // extended with "[n]" for each variant.
                final var materialPath = groupPath + "[" + material.getKey() + "]";
                try {
                    // An invalid map key makes ResourceLocation.parse throw, which the catch below
                    // turns into a path-prefixed error.
                    final var id = ResourceLocation.parse(material.getKey());
                    final var value = material.getValue();
                    // An array lists several variants of the same ID, for example different
                    // components, each adding its own input.
                    if (value instanceof final JsonArray variants) {
                        // An empty array is rejected rather than silently adding nothing for this
                        // ID.
                        if (variants.isEmpty()) {
                            throw new IllegalArgumentException("variant array must not be empty");
                        }
                        for (var variant = 0; variant < variants.size();
                             ++variant) {
                            add(
                                parsed,
                                groupKey,
                                id,
                                variants.get(variant),
                                operations,
                                materialPath + "[" + variant + "]"
                            );
                        }
                    } else {
                        add(parsed, groupKey, id, value, operations, materialPath);
                    }
                } catch (final RuntimeException exception) {
                    // Every runtime failure from parsing or decoding is wrapped here with the
                    // material path, and the cause is kept.
                    throw new IllegalArgumentException(materialPath + ": " + exception.getMessage(), exception);
                }
            }
        }
        return parsed;
    }

    private static void add(
        final ObjectList<ResearchInput> parsed,
        final String group,
        final ResourceLocation id,
        final JsonElement value,
        final RegistryOps<JsonElement> operations,
        final String path
    ) {
        // The ingredient object ends up holding only the fields that are passed to the key codec;
        // amount is taken out of it first.
        final JsonObject ingredient;
        final long amount;
        if (value instanceof final JsonObject object) {
            // The copy keeps the remove below from altering the parsed document; a missing amount
            // means 1.
            ingredient = object.deepCopy();
            amount = ingredient.has("amount") ? amount(ingredient.remove("amount"), path + ".amount") : 1L;
        } else {
            // A bare value is taken as the amount itself, leaving an empty ingredient with no
            // components.
            ingredient = new JsonObject();
            amount = amount(value, path);
        }

        final AEKey key;
        // In the resources group the map key names the AE key type, and the object's other fields
        // describe the key for that type's codec.
        if (group.equals("resources")) {
            if (ingredient.has("#t") || ingredient.has("key_type")) {
                throw new IllegalArgumentException("AE key type is supplied by the map key; omit #t and key_type");
            }
            // The ID is wrapped as a JSON string so the key-type codec can look it up; getOrThrow
            // throws when the type is unknown.
            final var keyType = AEKeyType.CODEC.parse(operations, new JsonPrimitive(id.toString())).getOrThrow();
            if (keyType == AEKeyType.items() || keyType == AEKeyType.fluids()) {
                throw new IllegalArgumentException("item and fluid keys belong in the items or fluids group");
            }
            key = keyType.codec().codec().parse(operations, ingredient).getOrThrow();
        } else {
            // After amount is removed, components is the only field items and fluids allow.
            for (final var property : ingredient.keySet()) {
                if (!property.equals("components")) {
                    throw new IllegalArgumentException("unexpected field " + property + "; expected amount or components");
                }
            }
            // The map key supplies the id, so the codec sees an object of the form {id,
            // components}.
            ingredient.addProperty("id", id.toString());
            key = group.equals("items")
                ? AEItemKey.CODEC.parse(operations, ingredient).getOrThrow()
                : AEFluidKey.CODEC.parse(operations, ingredient).getOrThrow();
        }
        // No sign check is made here, so zero or negative amounts pass through to ResearchInput
        // unchanged.
        parsed.add(new ResearchInput(key, amount));
    }

    /**
     * Only JSON numbers are accepted, so the string "5" fails; longValueExact accepts 2.0 as 2 but
     * rejects 2.5 and values beyond the long range.
     */
    private static long amount(final JsonElement element, final String path) {
        if (!(element instanceof final JsonPrimitive primitive) || !primitive.isNumber()) {
            throw new IllegalArgumentException(path + " must be an integer within the long range");
        }
        try {
            return primitive.getAsBigDecimal().longValueExact();
        } catch (final ArithmeticException exception) {
            throw new IllegalArgumentException(path + " must be an integer within the long range", exception);
        }
    }
}
