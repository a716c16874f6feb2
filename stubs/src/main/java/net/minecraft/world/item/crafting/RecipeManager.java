// Stand-in for Minecraft's RecipeManager: reads data/<namespace>/recipe/**.json on a reload, each through the serializer
// its "type" names, keeps the recipes by id and answers by type. A file that fails to read is skipped with an error.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.Level;

public class RecipeManager extends SimplePreparableReloadListener<Map<ResourceLocation, JsonElement>> {
    private final HolderLookup.Provider registries;
    private Map<ResourceLocation, RecipeHolder<?>> byName = Map.of();

    public RecipeManager(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    @Override
    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> files = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Resource> file : resourceManager.listResources("recipe", id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = file.getKey().getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getKey().getNamespace(),
                    path.substring("recipe/".length(), path.length() - ".json".length()));
            try (Reader reader = file.getValue().openAsReader()) {
                files.put(id, JsonParser.parseReader(reader));
            } catch (IOException | RuntimeException exception) {
                System.err.println("Couldn't parse data file " + id + ": " + exception);
            }
        }
        return files;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager, ProfilerFiller profiler) {
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        files.forEach((id, json) -> {
            try {
                recipes.add(fromJson(id, json.getAsJsonObject(), registries));
            } catch (RuntimeException exception) {
                System.err.println("Parsing error loading recipe " + id + ": " + exception.getMessage());
            }
        });
        replaceRecipes(recipes);
    }

    /** Reads one recipe file through the serializer registered under its "type". */
    public static RecipeHolder<?> fromJson(ResourceLocation id, JsonObject json, HolderLookup.Provider registries) {
        ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(type);
        if (serializer == null) {
            throw new IllegalArgumentException("Unknown recipe serializer " + type);
        }
        // The registries argument is ignored here. The codec parses with plain JsonOps, whereas
        // Minecraft parses through registries.createSerializationContext. So a value that needs
        // registries, such as ItemEnchantments.CODEC with any enchantment in it, fails in this
        // stub, and apply prints the error and skips that recipe.
        Recipe<?> recipe = serializer.codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow();
        return new RecipeHolder<>(id, recipe);
    }

    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        Map<ResourceLocation, RecipeHolder<?>> replaced = new LinkedHashMap<>();
        recipes.forEach(holder -> replaced.put(holder.id(), holder));
        byName = replaced;
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        return byName.values().stream().filter(holder -> holder.value().getType() == type)
                .map(holder -> (RecipeHolder<T>) holder).toList();
    }

    /** The first recipe of the type that matches the input. */
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        // Minecraft first returns empty for an empty input and can try a last-used recipe first;
        // this stub tests every recipe of the type and returns the first match in load order.
        return getAllRecipesFor(type).stream().filter(holder -> holder.value().matches(input, level)).findFirst();
    }

    /** Every recipe of the type that matches the input. */
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getRecipesFor(RecipeType<T> type, I input, Level level) {
        // Minecraft sorts these matches by the result item's description id; this stub keeps them
        // in load order.
        return getAllRecipesFor(type).stream().filter(holder -> holder.value().matches(input, level)).toList();
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byName.get(id));
    }
}
