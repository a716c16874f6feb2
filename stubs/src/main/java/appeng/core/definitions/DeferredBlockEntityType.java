// Stand-in for AE2's DeferredBlockEntityType: one of AE2's block entity types, handed out by get().
package appeng.core.definitions;

import java.util.function.Supplier;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class DeferredBlockEntityType<T extends BlockEntity> implements Supplier<BlockEntityType<T>> {
    private final BlockEntityType<T> type;

    DeferredBlockEntityType(BlockEntityType<T> type) {
        this.type = type;
    }

    @Override
    public BlockEntityType<T> get() {
        return type;
    }
}
