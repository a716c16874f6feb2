// Stand-in for Astral Sorcery's ILumenHandler: what a block offers to lumen (starlight energy) transport, found
// through its block capability; nothing in this project calls a member of the handler itself.
package hellfirepvp.astralsorcery.common.lumen;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jspecify.annotations.Nullable;

public interface ILumenHandler {
    BlockCapability<ILumenHandler, @Nullable Direction> BLOCK =
            BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("astralsorcery", "lumen_handler"), ILumenHandler.class);
}
