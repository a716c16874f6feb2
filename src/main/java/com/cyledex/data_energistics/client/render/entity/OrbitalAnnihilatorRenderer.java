/*
 * Draws the orbital annihilator projectile through the shared payload renderer. The box is 0.5
 * blocks and turns 0.5 per tick, five times the nuke's rate.
 */
package com.cyledex.data_energistics.client.render.entity;

import com.cyledex.data_energistics.common.entity.projectile.OrbitalAnnihilatorProjectileEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

/** The orbital annihilator's projectile: a small payload box spinning fast in flight. */
public final class OrbitalAnnihilatorRenderer extends OrbitalPayloadRenderer<OrbitalAnnihilatorProjectileEntity> {
    public OrbitalAnnihilatorRenderer(EntityRendererProvider.Context context) {
        super(context, 0.5F, 0.5F);
    }
}
