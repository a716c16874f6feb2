// Stand-in for NeoForge's ILevelExtension: what NeoForge adds to Level (block capability queries).
package net.neoforged.neoforge.common.extensions;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jspecify.annotations.Nullable;

public interface ILevelExtension {
    default <T, C extends @Nullable Object> @Nullable T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability((Level) this, pos, null, null, context);
    }
}
