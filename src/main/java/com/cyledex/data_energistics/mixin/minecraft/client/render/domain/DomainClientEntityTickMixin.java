/*
 * Stops client-side ticking of entities that DomainStasis.freezeTick marks as frozen, for both
 * top-level entities and riders. Their passengers are still ticked, and each one is checked in
 * turn.
 */
package com.cyledex.data_energistics.mixin.minecraft.client.render.domain;

import com.cyledex.data_energistics.common.weapon.platform.domain.DomainStasis;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientLevel.class)
abstract class DomainClientEntityTickMixin {
	@Shadow
	protected abstract void tickPassenger(Entity vehicle, Entity passenger);

	@Inject(method = "tickNonPassenger", at = @At("HEAD"), cancellable = true)
	private void dataEnergistics$entity(final Entity entity, final CallbackInfo ci) {
		if (!DomainStasis.freezeTick(entity)) return;
		// Passengers go through the shadowed tickPassenger, which passes through the passenger
		// hook below, so each rider is checked and nested stacks recurse.
		for (final var passenger : entity.getPassengers()) tickPassenger(entity, passenger);
		// Cancelling skips Vanilla's tick and its own passenger loop, so riders are not ticked
		// twice.
		ci.cancel();
	}

	@Inject(method = "tickPassenger", at = @At("HEAD"), cancellable = true)
	private void dataEnergistics$passenger(final Entity mount, final Entity rider, final CallbackInfo ci) {
		// Same rule as for top-level entities, applied to a rider: a frozen rider is skipped but
		// its own passengers still tick.
		if (!DomainStasis.freezeTick(rider)) return;
		for (final var passenger : rider.getPassengers()) tickPassenger(rider, passenger);
		ci.cancel();
	}
}
