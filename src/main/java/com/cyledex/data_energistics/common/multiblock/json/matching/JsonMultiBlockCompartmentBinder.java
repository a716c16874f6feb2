/*
 * Links a matched structure's compartment positions to a compartment host. validate reports
 * through a diagnostic, or null, whether a match can be bound, and bind, ensureBound and unbind
 * attach or detach a host under a string key using a long-keyed map of compartment types by
 * position.
 */
package com.cyledex.data_energistics.common.multiblock.json.matching;

import com.cyledex.data_energistics.common.compartment.CompartmentHost;
import com.cyledex.data_energistics.common.compartment.CompartmentType;
import com.modularmc.mdl.api.multiblock.PatternDiagnostic;
import com.modularmc.mdl.api.multiblock.StructureMatchResult;
import com.modularmc.mdl.api.multiblock.StructureWorldView;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import org.jspecify.annotations.Nullable;

/**
 * Binding hook for compartment-aware JSON multiblocks.
 */
public interface JsonMultiBlockCompartmentBinder {

    /** Returns a diagnostic when the match cannot be bound, or {@code null} when it can. */
    @Nullable PatternDiagnostic validate(StructureWorldView world, StructureMatchResult result, Long2ObjectMap<CompartmentType> compartmentTypesByPosition);

    void bind(StructureWorldView world, String key, CompartmentHost host, Long2ObjectMap<CompartmentType> compartmentTypesByPosition);

    /**
     * Takes the same arguments as bind, with the world view and the position map.
     */
    void ensureBound(StructureWorldView world, String key, CompartmentHost host, Long2ObjectMap<CompartmentType> compartmentTypesByPosition);

    /**
     * Needs only the key and host, without the world view or the position map.
     */
    void unbind(String key, CompartmentHost host);
}
