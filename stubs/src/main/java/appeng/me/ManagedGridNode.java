// Stand-in for AE2's ManagedGridNode: a node that is on a grid or not, online or not. Nothing connects by adjacency
// here: a program joins a node to a grid with connect (as placing it beside a cable would), and the owner's listener is
// told of the change.
package appeng.me;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;

import java.util.EnumSet;
import java.util.Set;

import org.jspecify.annotations.Nullable;

public class ManagedGridNode implements IManagedGridNode {
    private final Object owner;
    private final IGridNodeListener<Object> listener;
    private final Set<GridFlags> flags = EnumSet.noneOf(GridFlags.class);
    private double idlePowerUsage = 1.0;
    private @Nullable IGrid grid;
    private boolean online;
    private final IGridNode node = new IGridNode() {
        @Override
        public @Nullable IGrid getGrid() {
            return grid;
        }

        @Override
        public boolean isOnline() {
            return grid != null && online;
        }
    };

    @SuppressWarnings("unchecked")
    public <T> ManagedGridNode(T owner, IGridNodeListener<? super T> listener) {
        this.owner = owner;
        this.listener = (IGridNodeListener<Object>) listener;
    }

    @Override
    public ManagedGridNode setFlags(GridFlags... requiredFlags) {
        flags.clear();
        flags.addAll(Set.of(requiredFlags));
        return this;
    }

    @Override
    public ManagedGridNode setIdlePowerUsage(double usagePerTick) {
        this.idlePowerUsage = usagePerTick;
        return this;
    }

    public double getIdlePowerUsage() {
        return idlePowerUsage;
    }

    public Set<GridFlags> getFlags() {
        return flags;
    }

    /** Joins the node to a grid (null leaves it); online means powered and, where required, given a channel. */
    public void connect(@Nullable IGrid grid, boolean online) {
        this.grid = grid;
        this.online = online;
        listener.onStateChanged(owner, node, IGridNodeListener.State.POWER);
    }

    @Override
    public @Nullable IGridNode getNode() {
        return grid == null ? null : node;
    }

    @Override
    public @Nullable IGrid getGrid() {
        return grid;
    }

    @Override
    public boolean isOnline() {
        return node.isOnline();
    }
}
