// Stand-in for Mekanism's MultiTypeCapability: one handler type offered as a block (and item/entity) capability.
package mekanism.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jspecify.annotations.Nullable;

public class MultiTypeCapability<HANDLER> {
    private final BlockCapability<HANDLER, @Nullable Direction> block;

    public MultiTypeCapability(ResourceLocation name, Class<HANDLER> handlerClass) {
        this.block = BlockCapability.createSided(name, handlerClass);
    }

    public BlockCapability<HANDLER, @Nullable Direction> block() {
        return block;
    }
}
