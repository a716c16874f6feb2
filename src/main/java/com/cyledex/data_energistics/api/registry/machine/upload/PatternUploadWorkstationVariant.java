package com.cyledex.data_energistics.api.registry.machine.upload;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * A kind of workstation as the upload lists it: workstations with the same id are listed together under the name.
 */
public record PatternUploadWorkstationVariant(ResourceLocation id, Component name) {
}
