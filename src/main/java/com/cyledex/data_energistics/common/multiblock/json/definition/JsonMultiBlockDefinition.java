/*
 * Exposes one JSON-defined multiblock as its structure key, block pattern, optional display-name
 * translation key, auto-build staging and two compartment maps keyed by string.
 */
package com.cyledex.data_energistics.common.multiblock.json.definition;

import com.cyledex.data_energistics.common.compartment.CompartmentType;
import com.cyledex.data_energistics.common.multiblock.json.autobuild.JsonMultiBlockAutoBuildStaging;
import com.modularmc.mdl.api.multiblock.BlockPattern;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.Optional;

/**
 * Runtime definition parsed from JSON resources.
 */
public interface JsonMultiBlockDefinition {
    JsonMultiBlockStructureKey key();

    BlockPattern pattern();

    Optional<String> displayNameTranslationKey();

    Object2ObjectMap<String, CompartmentType> compartmentTypes();

    /**
     * Each string key maps to a set of compartment types here, whereas compartmentTypes holds a
     * single type per key.
     */
    Object2ObjectMap<String, ObjectSet<CompartmentType>> replaceableCompartmentTypes();

    JsonMultiBlockAutoBuildStaging autoBuildStaging();
}
