/*
 * Centre block of an area plane. Placement succeeds only if AreaPlaneStructure reports every face
 * cell free. The placer then becomes the grid node's owner, and settings carried by the item are
 * imported. A server ticker drives the block entity, and a click opens a LowDragLib block UI built
 * by AreaPlaneUi. Removing the block drops the entity's extra items and tears down the segment
 * blocks through the layout derived from variant and FACING.
 */
package com.cyledex.data_energistics.common.block.plane;

import appeng.util.SettingsFrom;

import com.cyledex.data_energistics.common.blockentity.plane.AreaPlaneBlockEntity;
import com.cyledex.data_energistics.common.data.DEBlockEntities;
import com.cyledex.data_energistics.common.gui.plane.AreaPlaneUi;
import com.cyledex.data_energistics.common.plane.model.AreaPlaneVariant;
import com.cyledex.data_energistics.common.plane.model.PlaneLayout;
import com.cyledex.data_energistics.common.plane.structure.AreaPlaneStructure;
import com.lowdragmc.lowdraglib2.gui.factory.BlockUIMenuType;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import java.util.ArrayList;
import java.util.Objects;

import lombok.Getter;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The centre block of an area plane. It faces out of the clicked face, and stands for the
 * whole face; ACTIVE shows that the plane is online.
 */
public final class AreaPlaneBlock extends Block implements EntityBlock, BlockUIMenuType.BlockUI {
    /**
     * Created without a filter, so all six directions are allowed, including up and down when the
     * clicked face is a top or bottom.
     */
    public static final DirectionProperty FACING = DirectionProperty.create("facing");
    /**
     * Starts false. onRemove treats a change of this value as the same block, so the segments
     * stay.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    /**
     * Fixed for each block instance; together with FACING it yields the plane's layout.
     */
    @Getter
    private final AreaPlaneVariant variant;

    public AreaPlaneBlock(AreaPlaneVariant variant, Properties properties) {
        super(properties);
        this.variant = variant;
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ACTIVE);
    }

    public PlaneLayout layout(BlockState state) {
        // The layout is rebuilt on each call from variant and the given state's facing, so removal
        // built from the old state finds the cells that were actually placed.
        return new PlaneLayout(variant, state.getValue(FACING));
    }

    /**
     * Null, so nothing is placed, unless every face cell is free for the structure.
     */
    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The clicked face becomes FACING, so clicking the top of a block gives an UP-facing
        // plane.
        var state = defaultBlockState().setValue(FACING, context.getClickedFace());
        // canPlace sees the prospective state, so the free-cell check uses the same facing the
        // block will get.
        return AreaPlaneStructure.canPlace(context, state) ? state : null;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AreaPlaneBlockEntity(pos, state);
    }

    /**
     * Only the server runs the plane.
     */
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The cast in the lambda holds because a ticker is returned only when type is the area
        // plane's type.
        return level.isClientSide() || type != DEBlockEntities.AREA_PLANE.get()
                ? null
                : (ignoredLevel, pos, ignoredState, blockEntity) -> ((AreaPlaneBlockEntity) blockEntity).serverTick();
    }

    /**
     * The placer owns the grid node, and settings carried by the item (configuration,
     * enchantments) are restored, as when a dismantled plane is placed again.
     */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        if (level.getBlockEntity(pos) instanceof AreaPlaneBlockEntity plane) {
            // A non-player placer leaves ownership untouched, but the stack's components are still
            // imported, with a null player.
            var player = placer instanceof Player placing ? placing : null;
            if (player != null) {
                plane.getMainNode().setOwningPlayer(player);
            }
            plane.importSettings(SettingsFrom.DISMANTLE_ITEM, stack.getComponents(), player);
        }
    }

    /**
     * Opens the configuration UI on the server; the client's copy follows through the menu.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Without the block entity the click passes, so other handling can still act.
        if (!(level.getBlockEntity(pos) instanceof AreaPlaneBlockEntity)) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            BlockUIMenuType.openUI(serverPlayer, pos);
        }
        // Both sides report success; only the server actually opens the UI.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public ModularUI createUI(BlockUIMenuType.BlockUIHolder holder) {
        var player = holder.player();
        // requireNonNull fails fast if the block entity is gone by the time the UI is built.
        return AreaPlaneUi.create((AreaPlaneBlockEntity) Objects.requireNonNull(player.level().getBlockEntity(holder.pos())), player);
    }

    /**
     * When the plane block goes, its segments go with it; a state change of the plane itself
     * (ACTIVE) keeps them.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Blocks are compared, not states, so a change of ACTIVE or FACING alone keeps the
        // segments and the entity's items.
        if (!state.is(newState.getBlock())) {
            // What the block entity holds drops before it is removed with the block.
            if (level.getBlockEntity(pos) instanceof AreaPlaneBlockEntity plane) {
                var drops = new ArrayList<ItemStack>();
                plane.addAdditionalDrops(level, pos, drops);
                drops.forEach(drop -> Block.popResource(level, pos, drop));
            }
            // Segments are found through the old state's layout, so the cells that were built are
            // the ones removed.
            AreaPlaneStructure.removeParts(level, pos, layout(state));
        }
        // super runs after the drops were taken because it removes the block entity.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
