// Stand-in for AE2's AECapabilities: the block capabilities AE2 asks neighbours for (only those the project registers).
package appeng.api;

import appeng.api.behaviors.GenericInternalInventory;
import appeng.api.implementations.blockentities.ICrankable;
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

    /** A machine's generic stack slots, for the buses and interfaces on that side. */
    public static final BlockCapability<GenericInternalInventory, @Nullable Direction> GENERIC_INTERNAL_INV =
            BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("ae2", "generic_internal_inv"), GenericInternalInventory.class);

    /** A block that a crank on that side can turn. */
    public static final BlockCapability<ICrankable, @Nullable Direction> CRANKABLE =
            BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("ae2", "crankable"), ICrankable.class);

    private AECapabilities() {
    }
}
