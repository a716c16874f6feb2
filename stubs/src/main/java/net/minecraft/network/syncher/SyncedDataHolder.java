// Stand-in for Minecraft's SyncedDataHolder: what owns a SynchedEntityData (an entity) and hears of its changes.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
