/*
 * Static client state shared by the packet handler, the HUD key and the HUD layer: accept stores
 * the snapshot, and visible combines it with the toggle.
 */
package com.cyledex.data_energistics.client.hud.orbital;

import com.cyledex.data_energistics.common.network.packets.orbital.control.OrbitalControlHudSnapshotPayload;

/** The client's copy of the orbital control HUD: the last snapshot the server sent, and the player's HUD toggle. */
public final class OrbitalControlHudClientState {
    /**
     * Starts as NONE, so readers never see null before the first snapshot arrives.
     */
    private static OrbitalControlHudSnapshotPayload snapshot = OrbitalControlHudSnapshotPayload.NONE;
    private static boolean userEnabled = true;

    private OrbitalControlHudClientState() {
    }

    /**
     * Replaces the whole snapshot and leaves the user's toggle as it is.
     */
    public static void accept(OrbitalControlHudSnapshotPayload payload) {
        snapshot = payload;
    }

    public static OrbitalControlHudSnapshotPayload snapshot() {
        return snapshot;
    }

    /** The HUD key turns the HUD off and on again; it starts on. */
    public static void toggleUserEnabled() {
        userEnabled = !userEnabled;
    }

    /** Shown while the player wants it and a console is linked. */
    public static boolean visible() {
        return userEnabled && snapshot.linked();
    }
}
