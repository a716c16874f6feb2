/*
 * Loads in two stages. The ResourceManager overload reads every .json file under the folder into
 * text, and the map overload parses each text on its own, collecting definitions by structure key
 * in file order. parse turns one document into a BlockPattern whose symbols map to block-state
 * predicates. A plain key matches one block; a compartment symbol matches its compartment's block
 * or any of its replaceable ones. Any exception in one source is logged and drops only that
 * source.
 */
package com.cyledex.data_energistics.common.multiblock.json.loading;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.compartment.CompartmentType;
import com.cyledex.data_energistics.common.multiblock.json.autobuild.JsonMultiBlockAutoBuildStaging;
import com.cyledex.data_energistics.common.multiblock.json.definition.JsonMultiBlockDefinition;
import com.cyledex.data_energistics.common.multiblock.json.definition.JsonMultiBlockStructureKey;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.modularmc.mdl.api.multiblock.BlockPattern;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMaps;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectSet;
import it.unimi.dsi.fastutil.objects.ObjectSets;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Reads the JSON multiblocks under {@code data/<namespace>/multiblock/}:
 * <pre>{@code
 * {"name": "translation key" (optional),
 *  "layers": [["row", ...], ...],               bottom layer first, rows along z, symbols along x, ' ' = anything
 *  "key": {"S": "block id", ...},              the block each plain symbol stands for
 *  "compartments": {"C": "composite_warehouse"}, a compartment symbol: that compartment's block
 *  "replaceable_compartments": {"C": ["me_pattern_buffer"]}, other compartments allowed in its place
 *  "auto_build": ["S", "C"]}                   the auto-build's stages (optional)
 * }</pre>
 * A file that does not read is skipped with an error line, as the recipe manager does.
 */
public final class JsonMultiBlockDefinitions implements JsonMultiBlockDefinitionLoader {
    /**
     * The folder name under data/<namespace>/; JsonMultiBlockStructureKey also uses it to strip
     * the prefix from resource paths.
     */
    public static final String DIRECTORY = "multiblock";

    @Override
    public Object2ObjectMap<JsonMultiBlockStructureKey, JsonMultiBlockDefinition> load(ResourceManager resourceManager) {
        Object2ObjectMap<ResourceLocation, String> sources = new Object2ObjectLinkedOpenHashMap<>();
        // Only paths ending in .json are listed. A file whose reading throws IOException is logged
        // with its stack trace and left out, while the rest still load.
        for (Map.Entry<ResourceLocation, Resource> file : resourceManager
                .listResources(DIRECTORY, id -> id.getPath().endsWith(".json")).entrySet()) {
            try (Reader reader = file.getValue().openAsReader()) {
                StringWriter text = new StringWriter();
                // Each file is read fully into a string. The map overload takes the same kind of
                // map, so texts that come from elsewhere are parsed the same way.
                reader.transferTo(text);
                sources.put(file.getKey(), text.toString());
            } catch (IOException e) {
                Data_Energistics.LOGGER.error("Couldn't read multiblock {}", file.getKey(), e);
            }
        }
        return load(sources);
    }

    @Override
    public Object2ObjectMap<JsonMultiBlockStructureKey, JsonMultiBlockDefinition> load(
            Object2ObjectMap<ResourceLocation, String> jsonSources) {
        Object2ObjectMap<JsonMultiBlockStructureKey, JsonMultiBlockDefinition> definitions = new Object2ObjectLinkedOpenHashMap<>();
        // RuntimeException covers Gson's JsonParseException as well as the IllegalStateException
        // from getAs calls on the wrong JSON type. A malformed file is therefore logged by message
        // only, without a stack trace, and skipped.
        jsonSources.forEach((id, json) -> {
            try {
                JsonMultiBlockDefinition definition = parse(id, new StringReader(json));
                // When two sources map to the same key, the later one in iteration order replaces
                // the earlier one.
                definitions.put(definition.key(), definition);
            } catch (RuntimeException e) {
                Data_Energistics.LOGGER.error("Couldn't load multiblock {}: {}", id, e.getMessage());
            }
        });
        return definitions;
    }

    @Override
    public JsonMultiBlockDefinition parse(ResourceLocation resourceId, Reader reader) {
        // getAsJsonObject throws IllegalStateException when the top level is not an object, and
        // load catches that.
        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
        List<String[]> layers = new ObjectArrayList<>();
        // Layers and rows are kept in file order, and every row must be a JSON string. Row counts
        // and lengths are not checked here; any IllegalArgumentException from the BlockPattern
        // constructor is rewrapped below.
        for (JsonElement layer : required(json, "layers").getAsJsonArray()) {
            JsonArray rows = layer.getAsJsonArray();
            String[] strings = new String[rows.size()];
            for (int row = 0; row < strings.length; row++) {
                strings[row] = rows.get(row).getAsString();
            }
            layers.add(strings);
        }
        Map<Character, Predicate<BlockState>> predicates = new HashMap<>();
        // A plain symbol matches its block in any state. An invalid or unknown id fails the whole
        // file.
        for (Map.Entry<String, JsonElement> entry : object(json, "key").entrySet()) {
            Block block = block(ResourceLocation.parse(entry.getValue().getAsString()));
            // This is a plain HashMap put, so a compartment symbol added below that reuses a key
            // symbol replaces the key's predicate.
            predicates.put(symbol(entry.getKey()), state -> state.is(block));
        }
        Object2ObjectMap<String, CompartmentType> compartments = new Object2ObjectLinkedOpenHashMap<>();
        // Compartment symbols stay as strings here; they are checked to be single characters only
        // when their predicate is added below.
        for (Map.Entry<String, JsonElement> entry : object(json, "compartments").entrySet()) {
            compartments.put(entry.getKey(), compartmentType(entry.getValue().getAsString()));
        }
        Object2ObjectMap<String, ObjectSet<CompartmentType>> replaceable = new Object2ObjectLinkedOpenHashMap<>();
        for (Map.Entry<String, JsonElement> entry : object(json, "replaceable_compartments").entrySet()) {
            // Replacement lists are accepted only for symbols already in compartments, which is
            // why compartments are read first.
            if (!compartments.containsKey(entry.getKey())) {
                throw new JsonParseException("'" + entry.getKey() + "' is not a compartment symbol");
            }
            ObjectSet<CompartmentType> types = new ObjectLinkedOpenHashSet<>();
            entry.getValue().getAsJsonArray().forEach(type -> types.add(compartmentType(type.getAsString())));
            // A type repeated in the list collapses to one entry, and the stored set is
            // unmodifiable.
            replaceable.put(entry.getKey(), ObjectSets.unmodifiable(types));
        }
        // Each compartment symbol matches its own type's block plus every replaceable one. Because
        // the own type is added to a set, also listing it among the replacements changes nothing.
        // For example, C with composite_warehouse and [me_pattern_buffer] accepts both blocks.
        compartments.forEach((symbol, type) -> {
            ObjectSet<CompartmentType> allowed = new ObjectLinkedOpenHashSet<>(replaceable.getOrDefault(symbol, ObjectSets.emptySet()));
            allowed.add(type);
            // Blocks are resolved once at parse time, so the predicate only compares states. A
            // type without a registered block fails the file.
            List<Block> blocks = allowed.stream().map(JsonMultiBlockDefinitions::compartmentBlock).toList();
            predicates.put(symbol(symbol), state -> blocks.stream().anyMatch(state::is));
        });
        ObjectList<String> stages = new ObjectArrayList<>();
        // auto_build is optional, and a missing entry gives an empty stage list.
        if (json.has("auto_build")) {
            json.getAsJsonArray("auto_build").forEach(stage -> stages.add(stage.getAsString()));
        }
        // name is optional and is kept as the raw translation key string.
        Optional<String> name = json.has("name") ? Optional.of(json.get("name").getAsString()) : Optional.empty();
        // Only IllegalArgumentException from these constructors is rewrapped, and its message
        // becomes the reason that load logs.
        try {
            return new Definition(JsonMultiBlockStructureKey.ofResource(resourceId), new BlockPattern(layers, predicates), name,
                    Object2ObjectMaps.unmodifiable(compartments), Object2ObjectMaps.unmodifiable(replaceable),
                    new JsonMultiBlockAutoBuildStaging(stages));
        } catch (IllegalArgumentException e) {
            throw new JsonParseException(e.getMessage());
        }
    }

    /**
     * Throws for an absent member. A member present as JSON null passes here and fails later at
     * its getAs call.
     */
    private static JsonElement required(JsonObject json, String member) {
        if (!json.has(member)) {
            throw new JsonParseException("missing '" + member + "'");
        }
        return json.get(member);
    }

    /**
     * A missing section reads as an empty object, so key, compartments and
     * replaceable_compartments are all optional.
     */
    private static JsonObject object(JsonObject json, String member) {
        return json.has(member) ? json.getAsJsonObject(member) : new JsonObject();
    }

    /**
     * A symbol must be exactly one char and not the space, which the layers use for any block; for
     * example, "S" passes while "SS" and " " fail.
     */
    private static char symbol(String symbol) {
        if (symbol.length() != 1 || symbol.equals(" ")) {
            throw new JsonParseException("'" + symbol + "' is not one symbol");
        }
        return symbol.charAt(0);
    }

    /**
     * containsKey is checked first because the block registry returns its default entry for an
     * unknown id instead of failing.
     */
    private static Block block(ResourceLocation id) {
        if (!BuiltInRegistries.BLOCK.containsKey(id)) {
            throw new JsonParseException("unknown block " + id);
        }
        return BuiltInRegistries.BLOCK.get(id);
    }

    /**
     * The name is upper-cased with Locale.ROOT to match the enum constant, so composite_warehouse
     * and COMPOSITE_WAREHOUSE both resolve and the result does not depend on the system locale. An
     * unknown name becomes a JsonParseException.
     */
    private static CompartmentType compartmentType(String name) {
        try {
            return CompartmentType.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new JsonParseException("unknown compartment " + name);
        }
    }

    /** A compartment's block is registered under its type's name. */
    private static Block compartmentBlock(CompartmentType type) {
        // For example, COMPOSITE_WAREHOUSE looks up Data_Energistics.id("composite_warehouse"),
        // and the parse fails if no block is registered there.
        return block(Data_Energistics.id(type.name().toLowerCase(Locale.ROOT)));
    }

    /**
     * Backs each loaded definition: its accessors implement JsonMultiBlockDefinition, and parse
     * passes its two maps as unmodifiable views.
     */
    private record Definition(
            JsonMultiBlockStructureKey key,
            BlockPattern pattern,
            Optional<String> displayNameTranslationKey,
            Object2ObjectMap<String, CompartmentType> compartmentTypes,
            Object2ObjectMap<String, ObjectSet<CompartmentType>> replaceableCompartmentTypes,
            JsonMultiBlockAutoBuildStaging autoBuildStaging) implements JsonMultiBlockDefinition {
    }
}
