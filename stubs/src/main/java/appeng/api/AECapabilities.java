// Stand-in for AE2's AECapabilities: the block capabilities AE2 asks neighbours for (only those the project registers).
package appeng.api;

import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.storage.MEStorage;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jspecify.annotations.Nullable;

public final class AECapabilities {
    /** An ME inventory a storage bus on that side can see. */
    public static final BlockCapability<MEStorage, @Nullable Direction> ME_STORAGE =
            BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("ae2", "me_storage"), MEStorage.class);

    /** A block offering grid nodes to the cables and blocks around it. */
    public static final BlockCapability<IInWorldGridNodeHost, @Nullable Void> IN_WORLD_GRID_NODE_HOST =
            BlockCapability.createVoid(ResourceLocation.fromNamespaceAndPath("ae2", "inworld_gridnode_host"), IInWorldGridNodeHost.class);

    private AECapabilities() {
    }
}
