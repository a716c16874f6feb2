/*
 * Holds the stage symbols as an immutable copy, so the staging cannot change after a definition is
 * built from it.
 */
package com.cyledex.data_energistics.common.multiblock.json.autobuild;

import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;

/**
 * The order in which an auto-build places a JSON multiblock: the pattern symbols, one stage each. Empty places every
 * symbol in one stage.
 */
public record JsonMultiBlockAutoBuildStaging(ObjectList<String> stages) {
    public JsonMultiBlockAutoBuildStaging {
        stages = new ObjectImmutableList<>(stages);
    }
}
