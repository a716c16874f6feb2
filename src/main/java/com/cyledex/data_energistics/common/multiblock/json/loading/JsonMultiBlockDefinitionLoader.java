/*
 * Turns JSON multiblock sources into definitions indexed by structure key, reading either through
 * a resource manager or from a map of resource IDs to JSON text.
 */
package com.cyledex.data_energistics.common.multiblock.json.loading;

import com.cyledex.data_energistics.common.multiblock.json.definition.JsonMultiBlockDefinition;
import com.cyledex.data_energistics.common.multiblock.json.definition.JsonMultiBlockStructureKey;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import java.io.Reader;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Converts JSON resources into runtime multiblock definitions.
 */
public interface JsonMultiBlockDefinitionLoader {

    Object2ObjectMap<JsonMultiBlockStructureKey, JsonMultiBlockDefinition> load(ResourceManager resourceManager);

    Object2ObjectMap<JsonMultiBlockStructureKey, JsonMultiBlockDefinition> load(Object2ObjectMap<ResourceLocation, String> jsonSources);

    /**
     * Builds one definition from a single resource; the ID is passed beside the reader because a
     * java.io.Reader carries no name of its own source.
     */
    JsonMultiBlockDefinition parse(ResourceLocation resourceId, Reader reader);
}
