// Stand-in for AE2's ManagedGridNode: keeps a block entity's node settings and makes the node when the block entity is
// ready in a level.
package appeng.me;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class ManagedGridNode implements IManagedGridNode {
    private final Object owner;
    private final IGridNodeListener<Object> listener;
    private final Set<GridFlags> flags = EnumSet.noneOf(GridFlags.class);
    private Set<Direction> exposedOnSides = EnumSet.allOf(Direction.class);
    private double idlePowerUsage;
    private @Nullable UUID owningPlayer;
    private @Nullable GridNode node;

    @SuppressWarnings("unchecked")
    public <T> ManagedGridNode(T owner, IGridNodeListener<? super T> listener) {
        this.owner = owner;
        this.listener = (IGridNodeListener<Object>) listener;
    }

    @Override
    public IManagedGridNode setFlags(GridFlags... flags) {
        this.flags.clear();
        this.flags.addAll(java.util.List.of(flags));
        return this;
    }

    @Override
    public IManagedGridNode setIdlePowerUsage(double usagePerTick) {
        this.idlePowerUsage = usagePerTick;
        return this;
    }

    @Override
    public IManagedGridNode setExposedOnSides(Set<Direction> directions) {
        this.exposedOnSides = EnumSet.copyOf(directions);
        return this;
    }

    @Override
    public void setOwningPlayer(Player player) {
        this.owningPlayer = player.getGameProfile().getId();
        if (node != null) {
            node.setOwner(owningPlayer);
            listener.onStateChanged(owner, node, IGridNodeListener.State.OWNER);
        }
    }

    @Override
    public void create(Level level, @Nullable BlockPos blockPos) {
        if (node == null && !level.isClientSide()) {
            GridNode created = new GridNode(() -> listener.onStateChanged(owner, node, IGridNodeListener.State.POWER));
            created.setOwner(owningPlayer);
            node = created;
            listener.onStateChanged(owner, created, IGridNodeListener.State.GRID_BOOT);
        }
    }

    @Override
    public void destroy() {
        if (node != null) {
            node.destroy();
            node = null;
        }
    }

    @Override
    public @Nullable IGridNode getNode() {
        return node;
    }
}
