// Stand-in for Astral Sorcery's TileInfuser: one item slot over four liquid blocks around and below it, and an
// infusion that runs for the recipe's time. When it is up and the item and the liquid still fit the recipe, the
// item is used up and the output drops over the infuser; otherwise the infusion ends with nothing made. The
// structure is taken as formed.
package hellfirepvp.astralsorcery.common.tile;

import hellfirepvp.astralsorcery.common.recipe.infusion.ActiveInfusionRecipe;
import hellfirepvp.astralsorcery.common.recipe.infusion.InfusionRecipe;
import hellfirepvp.astralsorcery.common.util.inventory.InventoryView;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class TileInfuser extends BlockEntity {
    private static final List<BlockPos> LIQUID_OFFSETS =
            List.of(new BlockPos(1, -1, 0), new BlockPos(-1, -1, 0), new BlockPos(0, -1, 1), new BlockPos(0, -1, -1));

    private final InfuserData data = new InfuserData(new InventoryView(1, 1, this::setChanged), this::setChanged);

    public TileInfuser(BlockPos pos, BlockState state) {
        // The block entity type is null in this stub, unlike Astral Sorcery's infuser, which
        // passes its registered tile type here.
        super(null, pos, state);
    }

    public static List<BlockPos> getLiquidOffsets() {
        return LIQUID_OFFSETS;
    }

    public InfuserData getTileData() {
        return data;
    }

    public boolean hasStructure() {
        return true;
    }

    public SingleRecipeInput createInput(Level level) {
        return new SingleRecipeInput(data.getInventory().getStackInSlot(0).copy());
    }

    public void startCrafting(Level level, RecipeHolder<InfusionRecipe> recipe) {
        data.setActiveRecipe(new ActiveInfusionRecipe(recipe));
    }

    public void tick() {
        Level level = getLevel();
        ActiveInfusionRecipe active = data.active;
        if (level == null || active == null || !active.tick()) {
            return;
        }
        data.setActiveRecipe(null);
        InfusionRecipe recipe = active.getRecipe().value();
        for (BlockPos offset : LIQUID_OFFSETS) {
            if (!level.getFluidState(getBlockPos().offset(offset)).is(recipe.getFluidInput())) {
                return;
            }
        }
        if (recipe.matches(createInput(level), level)) {
            data.getInventory().extractItem(0, 1, false);
            Vec3 at = getBlockPos().getCenter().add(0.0, 1.0, 0.0);
            level.addFreshEntity(new ItemEntity(level, at.x, at.y, at.z, recipe.getOutput()));
        }
    }

    public static final class InfuserData {
        private final InventoryView inventory;
        private final Runnable changed;
        private @Nullable ActiveInfusionRecipe active;

        InfuserData(InventoryView inventory, Runnable changed) {
            this.inventory = inventory;
            this.changed = changed;
        }

        public InventoryView getInventory() {
            return inventory;
        }

        public Optional<ActiveInfusionRecipe> getActiveRecipe() {
            return Optional.ofNullable(active);
        }

        public void setActiveRecipe(@Nullable ActiveInfusionRecipe active) {
            this.active = active;
            markForUpdate();
        }

        /** Marks the tile to be saved and sent to clients. */
        public void markForUpdate() {
            changed.run();
        }
    }
}
