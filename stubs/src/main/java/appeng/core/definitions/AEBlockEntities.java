// Stand-in for AE2's AEBlockEntities: the block entity types of the AE2 blocks this project names.
package appeng.core.definitions;

import appeng.blockentity.crafting.PatternProviderBlockEntity;
import appeng.blockentity.misc.InterfaceBlockEntity;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.blockentity.networking.ControllerBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;

public final class AEBlockEntities {
    public static final DeferredBlockEntityType<PatternProviderBlockEntity> PATTERN_PROVIDER = new DeferredBlockEntityType<>(BlockEntityType.Builder.<PatternProviderBlockEntity>of(
            (pos, state) -> new PatternProviderBlockEntity(AEBlockEntities.PATTERN_PROVIDER.get(), pos, state), AEBlocks.PATTERN_PROVIDER.block()).build(null));
    public static final DeferredBlockEntityType<InterfaceBlockEntity> INTERFACE = new DeferredBlockEntityType<>(BlockEntityType.Builder.<InterfaceBlockEntity>of(
            (pos, state) -> new InterfaceBlockEntity(AEBlockEntities.INTERFACE.get(), pos, state), AEBlocks.INTERFACE.block()).build(null));
    public static final DeferredBlockEntityType<CableBusBlockEntity> CABLE_BUS = new DeferredBlockEntityType<>(BlockEntityType.Builder.<CableBusBlockEntity>of(
            (pos, state) -> new CableBusBlockEntity(AEBlockEntities.CABLE_BUS.get(), pos, state), AEBlocks.CABLE_BUS.block()).build(null));
    public static final DeferredBlockEntityType<ControllerBlockEntity> CONTROLLER = new DeferredBlockEntityType<>(BlockEntityType.Builder.<ControllerBlockEntity>of(
            (pos, state) -> new ControllerBlockEntity(AEBlockEntities.CONTROLLER.get(), pos, state), AEBlocks.CONTROLLER.block()).build(null));

    private AEBlockEntities() {
    }
}
