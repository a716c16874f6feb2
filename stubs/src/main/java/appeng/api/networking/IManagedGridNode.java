// Stand-in for AE2's IManagedGridNode: the grid node a block entity owns, created when it is placed.
package appeng.api.networking;

import appeng.api.stacks.AEItemKey;

import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public interface IManagedGridNode {
    IManagedGridNode setFlags(GridFlags... flags);

    IManagedGridNode setIdlePowerUsage(double usagePerTick);

    IManagedGridNode setOwningPlayerId(int ownerPlayerId);

    IManagedGridNode setExposedOnSides(Set<Direction> directions);

    /** The item that stands for this node where the network is shown. */
    IManagedGridNode setVisualRepresentation(@Nullable AEItemKey visualRepresentation);

    default IManagedGridNode setVisualRepresentation(ItemLike visualRepresentation) {
        return setVisualRepresentation(AEItemKey.of(visualRepresentation));
    }

    /** The player's profile becomes the node's owner. */
    void setOwningPlayer(Player player);

    void create(Level level, @Nullable BlockPos blockPos);

    void destroy();

    boolean isReady();

    boolean isOnline();

    @Nullable IGridNode getNode();

    @Nullable IGrid getGrid();

    /** Runs the action with the grid and node, when the node exists; answers whether it ran. */
    default boolean ifPresent(BiConsumer<IGrid, IGridNode> action) {
        IGridNode node = getNode();
        if (node == null) {
            return false;
        }
        action.accept(node.getGrid(), node);
        return true;
    }
}
