/*
 * Holds the persisted state of an area plane (configuration, pending formation resource,
 * enchantments and fault flag) along with the codec that reads and writes it.
 */
package com.cyledex.data_energistics.common.plane.storage;

import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.common.plane.configuration.PlaneConfigurationData;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.world.item.enchantment.ItemEnchantments;

public record PlaneSavedState(PlaneConfigurationData configuration, Optional<GenericStack> pendingResource,
                              ItemEnchantments enchantments, boolean faulted) {
    /**
     * Missing fields decode to defaults: empty configuration, no pending resource, empty
     * enchantments and not faulted. A pending resource whose amount is not positive fails decoding
     * with an error.
     */
    public static final Codec<PlaneSavedState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            PlaneConfigurationData.CODEC.optionalFieldOf("plane_configuration", PlaneConfigurationData.EMPTY).forGetter(PlaneSavedState::configuration),
            GenericStack.CODEC.validate(resource -> resource.amount() > 0 ? DataResult.success(resource) : DataResult.error(() -> "Pending formation resource amount must be positive")).optionalFieldOf("pending_formation_resource").forGetter(PlaneSavedState::pendingResource),
            ItemEnchantments.CODEC.optionalFieldOf("enchantments", ItemEnchantments.EMPTY).forGetter(PlaneSavedState::enchantments),
            Codec.BOOL.optionalFieldOf("plane_faulted", false).forGetter(PlaneSavedState::faulted)
    ).apply(instance, PlaneSavedState::new));
}
