package com.cyledex.data_energistics.common.multiblock.transfer;

import net.minecraft.resources.ResourceLocation;

/**
 * A client's request to move a multiblock's recipe view into the pattern being encoded.
 *
 * @param controllerId the block id of the multiblock's controller
 */
public record MultiblockPatternTransferRequest(ResourceLocation controllerId) {
}
