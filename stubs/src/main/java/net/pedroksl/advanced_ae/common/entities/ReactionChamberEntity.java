// Stand-in for Advanced AE's ReactionChamberEntity: the reaction chamber, a networked machine that makes items or
// fluids. The stand-in holds its upgrade slots and its fluid tank; it runs no recipe.
package net.pedroksl.advanced_ae.common.entities;

import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.UpgradeInventories;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.helpers.externalstorage.GenericStackInv;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.pedroksl.advanced_ae.recipes.ReactionChamberRecipe;

import org.jspecify.annotations.Nullable;

public class ReactionChamberEntity extends AENetworkedBlockEntity {
    private final IUpgradeInventory upgrades;
    private final GenericStackInv tank = new GenericStackInv(1);

    public ReactionChamberEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        super(type, pos, blockState);
        this.upgrades = UpgradeInventories.forMachine(blockState.getBlock(), 4, this::saveChanges);
    }

    public IUpgradeInventory getUpgrades() {
        return upgrades;
    }

    public GenericStackInv getTank() {
        return tank;
    }

    /** The recipe being made: none, as the stand-in runs no recipe. */
    public @Nullable ReactionChamberRecipe getTask() {
        return null;
    }
}
