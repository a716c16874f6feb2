// Stand-in for AE2's AECapabilities: the block capabilities AE2 asks neighbours for (only those the project registers).
package appeng.api;

import appeng.api.storage.MEStorage;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jspecify.annotations.Nullable;

public final class AECapabilities {
    /** An ME inventory a storage bus on that side can see. */
    public static final BlockCapability<MEStorage, @Nullable Direction> ME_STORAGE =
            BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("ae2", "me_storage"), MEStorage.class);

    private AECapabilities() {
    }
}
