// Stand-in for AE2's IActionHost: something that acts on a grid through one of its nodes.
package appeng.api.networking.security;

import appeng.api.networking.IGridNode;

import org.jspecify.annotations.Nullable;

public interface IActionHost {
    @Nullable IGridNode getActionableNode();
}
