// Stand-in for Astral Sorcery's TileFocusRelay: a relay near an altar that holds one item for the altar's recipes.
package hellfirepvp.astralsorcery.common.tile;

import hellfirepvp.astralsorcery.common.util.inventory.InventoryView;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class TileFocusRelay extends BlockEntity {
    private final RelayData data = new RelayData(new InventoryView(1, 1, this::setChanged));

    public TileFocusRelay(BlockPos pos, BlockState state) {
        // The block entity type is null in this stub, unlike Astral Sorcery's focus relay, which
        // passes its registered tile type here.
        super(null, pos, state);
    }

    public RelayData getTileData() {
        return data;
    }

    public record RelayData(InventoryView getInventory) {
    }
}
