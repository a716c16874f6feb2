// Stand-in for AE2's ManagedGridNode: the node a block entity owns. The stand-in does not join
// neighbouring nodes: each node forms its own grid, as a lone AE2 node does, until a program joins it to
// another grid with connect (as placing it by a cable would). The node is online while its grid has
// stored power; its owner is told when that changes.
package appeng.me;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import appeng.api.stacks.AEItemKey;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class ManagedGridNode implements IManagedGridNode {
    private final Object owner;
    private final IGridNodeListener<Object> listener;
    private final Set<GridFlags> flags = EnumSet.noneOf(GridFlags.class);
    private double idlePowerUsage;
    private int owningPlayerId = -1;
    private @Nullable UUID owningProfileId;
    private Set<Direction> exposedOnSides = EnumSet.allOf(Direction.class);
    private @Nullable AEItemKey visualRepresentation;
    private @Nullable Node node;
    private @Nullable Level level;

    @SuppressWarnings("unchecked")
    public <T> ManagedGridNode(T owner, IGridNodeListener<? super T> listener) {
        this.owner = owner;
        this.listener = (IGridNodeListener<Object>) listener;
    }

    @Override
    public IManagedGridNode setFlags(GridFlags... flags) {
        this.flags.clear();
        this.flags.addAll(Set.of(flags));
        return this;
    }

    public Set<GridFlags> getFlags() {
        return flags;
    }

    @Override
    public IManagedGridNode setIdlePowerUsage(double usagePerTick) {
        this.idlePowerUsage = usagePerTick;
        return this;
    }

    public double getIdlePowerUsage() {
        return idlePowerUsage;
    }

    @Override
    public IManagedGridNode setOwningPlayerId(int ownerPlayerId) {
        this.owningPlayerId = ownerPlayerId;
        return this;
    }

    @Override
    public IManagedGridNode setExposedOnSides(Set<Direction> directions) {
        // The sides are only recorded in this stub, since nodes never link to neighbours; in AE2
        // they decide which sides may connect to adjacent nodes.
        this.exposedOnSides = directions.isEmpty() ? EnumSet.noneOf(Direction.class) : EnumSet.copyOf(directions);
        return this;
    }

    @Override
    public IManagedGridNode setVisualRepresentation(@Nullable AEItemKey visualRepresentation) {
        this.visualRepresentation = visualRepresentation;
        return this;
    }

    @Override
    public void setOwningPlayer(Player player) {
        this.owningProfileId = player.getGameProfile().getId();
    }

    @Override
    public void create(Level level, @Nullable BlockPos blockPos) {
        if (node != null) throw new IllegalStateException("Grid node already created");
        this.level = level;
        join(new Grid());
    }

    /** Stand-in only: moves the node onto another grid, and tells the owner. */
    public void connect(IGrid grid) {
        join(grid);
        listener.onStateChanged(owner, node, IGridNodeListener.State.GRID_BOOT);
    }

    private void join(IGrid grid) {
        Node joined = new Node(grid);
        node = joined;
        if (grid instanceof Grid own) {
            own.addPowerListener(() -> {
                if (node == joined) listener.onStateChanged(owner, joined, IGridNodeListener.State.POWER);
            });
        }
    }

    @Override
    public void destroy() {
        node = null;
    }

    @Override
    public boolean isReady() {
        return node != null;
    }

    @Override
    public boolean isOnline() {
        return node != null && node.isOnline();
    }

    @Override
    public @Nullable IGridNode getNode() {
        return node;
    }

    @Override
    public @Nullable IGrid getGrid() {
        return node == null ? null : node.grid;
    }

    public void loadFromNBT(CompoundTag tag) {
        if (tag.contains("owner")) owningPlayerId = tag.getInt("owner");
    }

    public void saveToNBT(CompoundTag tag) {
        tag.putInt("owner", owningPlayerId);
    }

    private final class Node implements IGridNode {
        private final IGrid grid;

        private Node(IGrid grid) {
            this.grid = grid;
        }

        @Override
        public IGrid getGrid() {
            return grid;
        }

        @Override
        public boolean isOnline() {
            return grid.getEnergyService().isNetworkPowered();
        }

        @Override
        public int getOwningPlayerId() {
            return owningPlayerId;
        }

        @Override
        public @Nullable AEItemKey getVisualRepresentation() {
            return visualRepresentation;
        }

        /** Channels are always available in the stand-in, so power is all an active node needs. */
        @Override
        public boolean isActive() {
            return isOnline();
        }

        @Override
        public boolean isPowered() {
            return grid.getEnergyService().isNetworkPowered();
        }

        @Override
        public @Nullable UUID getOwningPlayerProfileId() {
            return owningProfileId;
        }

        @Override
        public Object getOwner() {
            return owner;
        }

        @Override
        public @Nullable ServerLevel getLevel() {
            return level instanceof ServerLevel server ? server : null;
        }
    }
}
