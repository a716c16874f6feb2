// Stand-in for AE2's PatternProviderBlock: the pattern provider block, whose block entity is AE2's PatternProviderBlockEntity.
package appeng.block.crafting;

import appeng.blockentity.crafting.PatternProviderBlockEntity;
import appeng.core.definitions.AEBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class PatternProviderBlock extends Block implements EntityBlock {
    public PatternProviderBlock() {
        // This stub builds the block with default properties and no block state, unlike AE2, whose
        // block sets its own properties and state.
        super(BlockBehaviour.Properties.of());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PatternProviderBlockEntity(AEBlockEntities.PATTERN_PROVIDER.get(), pos, state);
    }
}
