// Stand-in for Astral Sorcery's TileAltar: the altar's 9 slots, the focus relays on the outer ring of the 5x5 grid
// around it, and a craft that runs for the recipe's time. When it is up the altar takes one item from each slot and
// relay of the recipe (leaving container remainders in place), the additional items floating over it and the liquid
// from chalices within 8 blocks, and drops the outputs over itself; a craft that no longer matches is aborted. The
// structure is taken as formed.
package hellfirepvp.astralsorcery.common.tile;

import hellfirepvp.astralsorcery.common.ingredient.IngredientBridge;
import hellfirepvp.astralsorcery.common.recipe.altar.ActiveSimpleAltarRecipe;
import hellfirepvp.astralsorcery.common.recipe.altar.AltarCraftingInput;
import hellfirepvp.astralsorcery.common.recipe.altar.AltarRecipe;
import hellfirepvp.astralsorcery.common.util.inventory.InventoryView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.VoidFluidHandler;

import org.jspecify.annotations.Nullable;

public class TileAltar extends BlockEntity {
    private static final Map<Integer, BlockPos> RELAY_OFFSETS = new LinkedHashMap<>();

    static {
        for (int index = 0; index < 25; index++) {
            int dx = index % 5 - 2;
            int dz = index / 5 - 2;
            if (Math.abs(dx) == 2 || Math.abs(dz) == 2) {
                RELAY_OFFSETS.put(index, new BlockPos(dx, 0, dz));
            }
        }
    }

    private final AltarData data = new AltarData(new InventoryView(9, 1, this::setChanged));

    public TileAltar(BlockPos pos, BlockState state) {
        // The block entity type is null in this stub, unlike Astral Sorcery's altar, which passes
        // its registered tile type here.
        super(null, pos, state);
    }

    /** Relay index (row by row over the 5x5 grid) to the relay's offset; the inner 3x3 indexes have none. */
    public static Map<Integer, BlockPos> getRelayGridOffsets() {
        return RELAY_OFFSETS;
    }

    public AltarData getTileData() {
        return data;
    }

    public boolean hasStructure() {
        return true;
    }

    public AltarCraftingInput createInput(Level level, UUID crafter) {
        List<ItemStack> grid = new ArrayList<>();
        for (int slot = 0; slot < 9; slot++) {
            grid.add(data.getAltarInventory().getStackInSlot(slot).copy());
        }
        List<ItemStack> relay = new ArrayList<>();
        for (int index = 0; index < 25; index++) {
            BlockPos offset = RELAY_OFFSETS.get(index);
            relay.add(offset != null && level.getBlockEntity(getBlockPos().offset(offset)) instanceof TileFocusRelay focusRelay
                    ? focusRelay.getTileData().getInventory().getStackInSlot(0).copy()
                    : ItemStack.EMPTY);
        }
        return new AltarCraftingInput(null, grid, relay, crafter);
    }

    public void startCrafting(RecipeHolder<AltarRecipe> recipe, UUID crafter) {
        data.active = new ActiveSimpleAltarRecipe(recipe, crafter);
        setChanged();
    }

    public void abortCrafting() {
        data.active = null;
        setChanged();
    }

    public void tick() {
        Level level = getLevel();
        ActiveSimpleAltarRecipe active = data.active;
        if (level == null || active == null || !active.tick()) {
            return;
        }
        AltarRecipe recipe = active.getRecipe().value();
        AltarCraftingInput input = createInput(level, active.getPlayerCraftingUUID());
        List<ItemEntity> floating = level.getEntitiesOfClass(ItemEntity.class, new AABB(getBlockPos()).inflate(1.5));
        if (!recipe.matches(input, level) || !takeAdditional(recipe, floating, false) || !drainLiquid(level, recipe, false)) {
            abortCrafting();
            return;
        }
        takeAdditional(recipe, floating, true);
        drainLiquid(level, recipe, true);
        for (int slot = 0; slot < 9; slot++) {
            IngredientBridge ingredient = slot < recipe.getGrid().getInputs().size() ? recipe.getGrid().getInputs().get(slot) : IngredientBridge.EMPTY;
            consume(data.getAltarInventory(), slot, ingredient);
        }
        for (int index = 0; index < recipe.getGrid().getRelayInputs().size(); index++) {
            BlockPos offset = RELAY_OFFSETS.get(index);
            if (offset != null && level.getBlockEntity(getBlockPos().offset(offset)) instanceof TileFocusRelay focusRelay) {
                consume(focusRelay.getTileData().getInventory(), 0, recipe.getGrid().getRelayInputs().get(index));
            }
        }
        Vec3 at = getBlockPos().getCenter().add(0.0, 1.0, 0.0);
        for (ItemStack output : recipe.getOutputsForDisplay(input, level.registryAccess(), level.getGameTime())) {
            level.addFreshEntity(new ItemEntity(level, at.x, at.y, at.z, output.copy()));
        }
        abortCrafting();
    }

    /** One item of the slot goes; an emptied fluid container or a crafting remainder stays in its place. */
    private static void consume(InventoryView inventory, int slot, IngredientBridge ingredient) {
        ItemStack stack = inventory.getStackInSlot(slot);
        if (ingredient.isEmpty() || stack.isEmpty()) {
            return;
        }
        ItemStack remainder = ingredient.getIngredientType() == IngredientBridge.Type.FLUID
                ? FluidUtil.tryEmptyContainer(stack, VoidFluidHandler.INSTANCE, ingredient.getFluidIngredient().amount(), null, true).getResult()
                : stack.getCraftingRemainingItem();
        inventory.setStackInSlot(slot, remainder);
    }

    private static boolean takeAdditional(AltarRecipe recipe, List<ItemEntity> floating, boolean execute) {
        Map<ItemEntity, Integer> left = new LinkedHashMap<>();
        floating.forEach(entity -> left.put(entity, entity.getItem().getCount()));
        for (SizedIngredient ingredient : recipe.getRequiredAdditionalInputs()) {
            int missing = ingredient.count();
            for (ItemEntity entity : floating) {
                int taken = ingredient.ingredient().test(entity.getItem()) ? Math.min(missing, left.get(entity)) : 0;
                left.put(entity, left.get(entity) - taken);
                missing -= taken;
            }
            if (missing > 0) {
                return false;
            }
        }
        if (execute) {
            left.forEach((entity, count) -> {
                if (count == 0) {
                    entity.discard();
                } else {
                    entity.setItem(entity.getItem().copyWithCount(count));
                }
            });
        }
        return true;
    }

    private boolean drainLiquid(Level level, AltarRecipe recipe, boolean execute) {
        for (FluidStack required : recipe.getRequiredFluid()) {
            int missing = required.getAmount();
            for (BlockPos at : BlockPos.betweenClosed(getBlockPos().offset(-8, -8, -8), getBlockPos().offset(8, 8, 8))) {
                if (missing > 0 && level.isLoaded(at) && level.getBlockEntity(at) instanceof TileChalice chalice) {
                    missing -= chalice.getTankView().drain(required.copyWithAmount(missing),
                            execute ? IFluidHandler.FluidAction.EXECUTE : IFluidHandler.FluidAction.SIMULATE).getAmount();
                }
            }
            if (missing > 0) {
                return false;
            }
        }
        return true;
    }

    public static final class AltarData {
        private final InventoryView inventory;
        private @Nullable ActiveSimpleAltarRecipe active;

        AltarData(InventoryView inventory) {
            this.inventory = inventory;
        }

        public InventoryView getAltarInventory() {
            return inventory;
        }

        public Optional<ActiveSimpleAltarRecipe> getActiveRecipe() {
            return Optional.ofNullable(active);
        }
    }
}
