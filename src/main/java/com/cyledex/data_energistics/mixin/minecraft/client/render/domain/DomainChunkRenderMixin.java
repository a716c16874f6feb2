/*
 * Wraps each chunk-section draw in renderSectionLayer. When the section's chunk lies in a
 * StasisDomain known to the client, DomainRenderCache gets the domain and active shader, along
 * with the original draw as a callback. Otherwise the section draws as usual.
 */
package com.cyledex.data_energistics.mixin.minecraft.client.render.domain;

import com.cyledex.data_energistics.client.render.domain.DomainRenderCache;
import com.cyledex.data_energistics.client.weapon.platform.DomainClientState;
import com.cyledex.data_energistics.common.weapon.platform.domain.StasisDomain;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.VertexBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(LevelRenderer.class)
abstract class DomainChunkRenderMixin {
	@WrapOperation(method = "renderSectionLayer",
	               at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/VertexBuffer;draw()V"))
	private void dataEnergistics$texture(
					final VertexBuffer buffer,
					final Operation<Void> original,
					@Local final BlockPos origin,
					@Local final ShaderInstance shader) {
		// The section's origin block is packed into a chunk key, so every section in one column
		// looks up the same domain.
		final var chunk = ChunkPos.asLong(origin);
		final StasisDomain domain = DomainClientState.covering(Minecraft.getInstance().level, chunk, null);
		// Sections with no covering domain keep the unchanged Vanilla draw.
		if (domain == null) original.call(buffer);
		else DomainRenderCache.chunk(chunk, domain, shader, () -> original.call(buffer));
	}
}
