package com.cyledex.data_energistics.common.terminal.player.magnet;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.terminal.player.storage.TerminalGhostInventory;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/**
 * Stores every player-owned magnet and automatic-restock setting.
 *
 */
public final class TerminalMagnetSettings {
    /** Declares delivery targets and whether insertion into the network is allowed. */
    public enum Mode {
        /**
         * Attract and insert are independent flags. PICKUP_NETWORK allows network insertion
         * without letting the magnet pull items, and OFF allows neither.
         */
        OFF(false, false), INVENTORY(true, false), NETWORK(true, true), PICKUP_NETWORK(false, true);

        private final boolean attract;
        private final boolean insert;

        Mode(boolean attract, boolean insert) {
            this.attract = attract;
            this.insert = insert;
        }

        /** @return {@code true} when the magnet may pull items */
        public boolean attract() { return attract; }

        /** @return {@code true} when pulled items may enter the AE network */
        public boolean insert() { return insert; }
    }

    public final TerminalGhostInventory pickup;
    public final TerminalGhostInventory insert;
    private final Runnable changed;
    private Mode mode = Mode.OFF;
    private boolean pickBlock;
    private boolean craftIfMissing;
    private boolean restock;
    private boolean pickupWhitelist;
    private boolean insertWhitelist;

    /**
     * Creates independent pickup and insert lists sharing one change callback.
     *
     * @param changed callback run on every change
     */
    public TerminalMagnetSettings(Runnable changed) {
        this.changed = changed;
        // Both lists have 27 slots and share the settings callback, so editing a ghost list
        // reports a change the same way a setter does.
        this.pickup = new TerminalGhostInventory(27, changed);
        this.insert = new TerminalGhostInventory(27, changed);
    }

    /** @return the configured magnet mode */
    public Mode mode() {
        return mode;
    }

    /** @return whether restocking is enabled */
    public boolean restock() {
        return restock;
    }

    /** @return whether terminal pick-block replacement is enabled */
    public boolean pickBlock() {
        return pickBlock;
    }

    /** @return whether pick-block should open crafting when the item is absent */
    public boolean craftIfMissing() {
        return craftIfMissing;
    }

    /** @return whether pickup ghosts describe the only permitted set */
    public boolean pickupWhitelist() {
        return pickupWhitelist;
    }

    /** @return whether insert ghosts describe the only permitted insertion set */
    public boolean insertWhitelist() {
        return insertWhitelist;
    }

    /**
     * Tests whether any automatic behaviour is enabled.
     *
     * @param magnetUnlocked whether the magnet is available to the player
     * @return {@code true} when restock is enabled, or a magnet mode is configured and unlocked
     */
    public boolean active(boolean magnetUnlocked) {
        // Because && binds tighter than ||, restock alone is enough, and an unlocked magnet counts
        // only when its mode is not OFF.
        return restock || magnetUnlocked && mode != Mode.OFF;
    }

    /**
     * Changes the delivery mode and reports the change.
     *
     * @param value requested mode
     */
    public void mode(Mode value) {
        // Each setter runs the callback even when the new value equals the old one.
        mode = value;
        changed.run();
    }

    /**
     * Enables or disables restocking.
     *
     * @param value requested state
     */
    public void restock(boolean value) {
        restock = value;
        changed.run();
    }

    /**
     * Enables or disables terminal pick-block replacement.
     *
     * @param value requested state
     */
    public void pickBlock(boolean value) {
        pickBlock = value;
        changed.run();
    }

    /**
     * Enables or disables crafting fallback for missing pick-block targets.
     *
     * @param value requested state
     */
    public void craftIfMissing(boolean value) {
        craftIfMissing = value;
        changed.run();
    }

    /**
     * Chooses whether pickup ghosts allow or reject their configured resources.
     *
     * @param value {@code true} for whitelist, {@code false} for blocklist
     */
    public void pickupWhitelist(boolean value) {
        pickupWhitelist = value;
        changed.run();
    }

    /**
     * Chooses whether insert ghosts allow or reject their configured resources.
     *
     * @param value {@code true} for whitelist, {@code false} for blocklist
     */
    public void insertWhitelist(boolean value) {
        insertWhitelist = value;
        changed.run();
    }

    /**
     * Tests whether a resource may be picked up.
     *
     * @param key resource considered for pickup
     * @return {@code true} when the pickup list permits it
     */
    public boolean pickupAllows(AEKey key) {
        return allows(pickup, pickupWhitelist, key);
    }

    /**
     * Tests whether a resource may be inserted into the connected network.
     *
     * @param key resource considered for insertion
     * @return {@code true} when the insert list permits insertion
     */
    public boolean insertAllows(AEKey key) {
        return allows(insert, insertWhitelist, key);
    }

    private static boolean allows(TerminalGhostInventory list, boolean whitelist, AEKey key) {
        boolean listed = false;
        for (int i = 0; i < list.size(); i++) {
            var entry = list.get(i);
            // Empty ghost slots are skipped, and the scan stops at the first entry whose key
            // equals the one tested.
            if (entry != null && entry.what().equals(key)) {
                listed = true;
                break;
            }
        }
        // A whitelist allows only listed keys, and a blocklist allows only unlisted ones. So an
        // empty whitelist allows nothing and an empty blocklist allows everything.
        return listed == whitelist;
    }

    /**
     * Serializes every setting together with both ghost lists.
     *
     * @param registries registry context required to encode ghost-resource keys
     * @return persistent data
     */
    public CompoundTag save(HolderLookup.Provider registries) {
        var tag = new CompoundTag();
        // The mode is stored by constant name, so renaming a constant stops older saved data from
        // loading.
        tag.putString("mode", mode.name());
        tag.putBoolean("pick_block", pickBlock);
        tag.putBoolean("craft_if_missing", craftIfMissing);
        tag.putBoolean("restock", restock);
        tag.putBoolean("pickup_whitelist", pickupWhitelist);
        tag.putBoolean("insert_whitelist", insertWhitelist);
        tag.put("pickup", pickup.save(registries));
        tag.put("insert", insert.save(registries));
        return tag;
    }

    /**
     * Restores settings and ghost lists without running the change callback directly.
     *
     * @param tag persistent data
     * @param registries registry context required to decode ghost-resource keys
     */
    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        // A stored name that matches no constant makes valueOf throw IllegalArgumentException, and
        // the rest of the tag is then not read.
        mode = Mode.valueOf(tag.getString("mode"));
        // A boolean key that is absent reads as false.
        pickBlock = tag.getBoolean("pick_block");
        craftIfMissing = tag.getBoolean("craft_if_missing");
        restock = tag.getBoolean("restock");
        pickupWhitelist = tag.getBoolean("pickup_whitelist");
        insertWhitelist = tag.getBoolean("insert_whitelist");
        // getList with TAG_COMPOUND only returns a list whose elements are compounds.
        pickup.load(tag.getList("pickup", Tag.TAG_COMPOUND), registries);
        insert.load(tag.getList("insert", Tag.TAG_COMPOUND), registries);
    }
}
