/*
 * Draws a primed data nuke through the shared payload renderer. The box is 0.98 blocks and turns
 * 0.1 per tick of the entity's age.
 */
package com.cyledex.data_energistics.client.render.entity;

import com.cyledex.data_energistics.common.entity.explosive.DataNukePrimedEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

/** A primed data nuke: a block-sized payload box turning slowly as it burns down. */
public final class DataNukeRenderer extends OrbitalPayloadRenderer<DataNukePrimedEntity> {
    public DataNukeRenderer(EntityRendererProvider.Context context) {
        super(context, 0.98F, 0.1F);
    }
}
