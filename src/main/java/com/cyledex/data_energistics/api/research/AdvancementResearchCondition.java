/*
 * Research condition naming an advancement by id; a null id fails construction with
 * NullPointerException.
 */
package com.cyledex.data_energistics.api.research;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public record AdvancementResearchCondition(ResourceLocation id) implements ResearchCondition {
    public AdvancementResearchCondition {
        Objects.requireNonNull(id, "id");
    }
}
