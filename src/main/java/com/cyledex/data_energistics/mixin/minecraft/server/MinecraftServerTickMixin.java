/*
 * Brackets each complete server tick with TrinityServerTickMetrics calls. The begin call runs at
 * the head of tickServer and the complete call at its return, so the metrics span the whole tick,
 * including everything tickServer runs between the two.
 */
package com.cyledex.data_energistics.mixin.minecraft.server;

import com.cyledex.data_energistics.common.crafting.trinity.dispatch.governor.TrinityServerTickMetrics;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 在完整服务端滴答的开头与结尾通知 Trinity 计时。
 */
@Mixin(MinecraftServer.class)
public abstract class MinecraftServerTickMixin {

    @Inject(method = "tickServer", at = @At("HEAD"))
    private void dataEnergistics$beginCompleteServerTick(BooleanSupplier ignored, CallbackInfo ci) {
        TrinityServerTickMetrics.beginServerTick((MinecraftServer) (Object) this);
    }

    /**
     * RETURN fires only on a normal return. If tickServer throws, completeServerTick is not called
     * for that tick.
     */
    @Inject(method = "tickServer", at = @At("RETURN"))
    private void dataEnergistics$completeServerTick(BooleanSupplier ignored, CallbackInfo ci) {
        TrinityServerTickMetrics.completeServerTick((MinecraftServer) (Object) this);
    }
}
