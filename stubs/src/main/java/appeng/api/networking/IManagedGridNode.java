// Stand-in for AE2's IManagedGridNode: the grid node a block entity manages through its life in the level.
package appeng.api.networking;

import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public interface IManagedGridNode {
    IManagedGridNode setFlags(GridFlags... flags);

    IManagedGridNode setIdlePowerUsage(double usagePerTick);

    IManagedGridNode setExposedOnSides(Set<Direction> directions);

    void setOwningPlayer(Player player);

    void create(Level level, @Nullable BlockPos blockPos);

    void destroy();

    @Nullable IGridNode getNode();

    default @Nullable IGrid getGrid() {
        IGridNode node = getNode();
        return node == null ? null : node.getGrid();
    }

    /** Runs the action with the grid and node, when the node exists; answers whether it ran. */
    default boolean ifPresent(BiConsumer<IGrid, IGridNode> action) {
        IGridNode node = getNode();
        if (node == null) {
            return false;
        }
        action.accept(node.getGrid(), node);
        return true;
    }

    default boolean isOnline() {
        IGridNode node = getNode();
        return node != null && node.isActive();
    }

    default boolean isPowered() {
        IGridNode node = getNode();
        return node != null && node.isPowered();
    }
}
