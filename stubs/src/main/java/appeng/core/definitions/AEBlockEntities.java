// Stand-in for AE2's AEBlockEntities: the block entity types of the AE2 blocks this project names.
package appeng.core.definitions;

import appeng.blockentity.crafting.PatternProviderBlockEntity;
import appeng.blockentity.misc.InterfaceBlockEntity;
import appeng.blockentity.networking.CableBusBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;

public final class AEBlockEntities {
    public static final BlockEntityType<PatternProviderBlockEntity> PATTERN_PROVIDER = BlockEntityType.Builder.<PatternProviderBlockEntity>of(
            (pos, state) -> new PatternProviderBlockEntity(AEBlockEntities.PATTERN_PROVIDER, pos, state), AEBlocks.PATTERN_PROVIDER.block()).build(null);
    public static final BlockEntityType<InterfaceBlockEntity> INTERFACE = BlockEntityType.Builder.<InterfaceBlockEntity>of(
            (pos, state) -> new InterfaceBlockEntity(AEBlockEntities.INTERFACE, pos, state), AEBlocks.INTERFACE.block()).build(null);
    public static final BlockEntityType<CableBusBlockEntity> CABLE_BUS = BlockEntityType.Builder.<CableBusBlockEntity>of(
            (pos, state) -> new CableBusBlockEntity(AEBlockEntities.CABLE_BUS, pos, state), AEBlocks.CABLE_BUS.block()).build(null);

    private AEBlockEntities() {
    }
}
