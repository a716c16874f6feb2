/*
 * Derives a structure key from a resource id by stripping the folder prefix and the .json suffix
 * while keeping the namespace.
 */
package com.cyledex.data_energistics.common.multiblock.json.definition;

import com.cyledex.data_energistics.common.multiblock.json.loading.JsonMultiBlockDefinitions;

import net.minecraft.resources.ResourceLocation;

/**
 * Names one JSON multiblock: the id of its file under {@code data/<namespace>/multiblock/}, without the folder and
 * the {@code .json} ending (for example {@code data_energistics:trinity_information_exchange_depot}).
 */
public record JsonMultiBlockStructureKey(ResourceLocation id) {
    public static JsonMultiBlockStructureKey ofResource(ResourceLocation resourceId) {
        String path = resourceId.getPath();
        if (path.startsWith(JsonMultiBlockDefinitions.DIRECTORY + "/")) {
            path = path.substring(JsonMultiBlockDefinitions.DIRECTORY.length() + 1);
        }
        if (path.endsWith(".json")) {
            path = path.substring(0, path.length() - ".json".length());
        }
        return new JsonMultiBlockStructureKey(ResourceLocation.fromNamespaceAndPath(resourceId.getNamespace(), path));
    }
}
