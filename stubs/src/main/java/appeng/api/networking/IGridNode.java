// Stand-in for AE2's IGridNode: one node of a grid.
package appeng.api.networking;

import appeng.api.stacks.AEItemKey;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;

public interface IGridNode {
    @Nullable IGrid getGrid();

    /** Powered and, where it needs one, holding a channel. */
    boolean isOnline();

    /** Powered, and its channel needs met. */
    default boolean isActive() {
        return isOnline();
    }

    default boolean isPowered() {
        return isOnline();
    }

    int getOwningPlayerId();

    /** The block entity or part that owns this node. */
    default @Nullable Object getOwner() {
        return null;
    }

    /** The level the node was created in. */
    default @Nullable ServerLevel getLevel() {
        // Null by default in this stub, unlike AE2, whose nodes always report the level they live
        // in.
        return null;
    }

    /** The item that stands for this node, when its owner named one. */
    default @Nullable AEItemKey getVisualRepresentation() {
        return null;
    }

    /** The owner's profile id, when the node has an owner. */
    default @Nullable UUID getOwningPlayerProfileId() {
        return null;
    }
}
