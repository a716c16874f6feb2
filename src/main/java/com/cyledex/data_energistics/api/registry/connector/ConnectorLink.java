package com.cyledex.data_energistics.api.registry.connector;

import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;

/**
 * One connector bound to a provider or interface: the block it reaches (in any dimension), the side it is reached
 * from, and what the link may do.
 *
 * @param target the dimension and position of the connected block
 * @param side the side of the connected block that the link reaches
 * @param mode what the link carries
 */
public record ConnectorLink(GlobalPos target, Direction side, ConnectorMode mode) {
}
