/*
 * Holds the latest weapon-platform state the client has received: the platform snapshot, a radar
 * target table kept up to date from deltas, and shield visuals keyed by int. accept replaces the
 * snapshot and wipes the radar whenever the platform is not present. radar applies a reset, then
 * removals, then changes, and republishes targets as a fresh list in the table's order. clear
 * feeds EMPTY through accept and also empties the shields.
 */
package com.cyledex.data_energistics.client.weapon.platform;

import com.cyledex.data_energistics.client.hud.weapon_platform.TacticalHudInteractionScreen;
import com.cyledex.data_energistics.client.hud.weapon_platform.TacticalHudLayer;
import com.cyledex.data_energistics.common.weapon.platform.protocol.PlatformSnapshot;
import com.cyledex.data_energistics.common.weapon.platform.protocol.RadarDelta;
import com.cyledex.data_energistics.common.weapon.platform.protocol.ShieldVisualSnapshot;
import com.cyledex.data_energistics.common.weapon.platform.protocol.TargetSnapshot;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.client.Minecraft;

public final class PlatformClientState {
    public static PlatformSnapshot snapshot = PlatformSnapshot.EMPTY;
    /**
     * A linked map keeps targets in first-insertion order; a target that is updated again keeps
     * its place.
     */
    private static final Int2ObjectLinkedOpenHashMap<TargetSnapshot> RADAR =
            new Int2ObjectLinkedOpenHashMap<>();
    public static ObjectList<TargetSnapshot> targets = ObjectList.of();
    public static final Int2ObjectLinkedOpenHashMap<ShieldVisualSnapshot> shields =
            new Int2ObjectLinkedOpenHashMap<>();

    private PlatformClientState() {
    }

    public static void accept(PlatformSnapshot value) {
        snapshot = value;
        if (!value.present()) {
            RADAR.clear();
            targets = ObjectList.of();
        }
    }

    public static void clear() {
        accept(PlatformSnapshot.EMPTY);
        shields.clear();
    }

    public static void radar(RadarDelta delta) {
        // Clearing first means a reset delta rebuilds the table only from its own changed entries.
        if (delta.reset()) RADAR.clear();
        for (int id : delta.removed()) RADAR.remove(id);
        for (var target : delta.changed()) RADAR.put(target.entity(), target);
        // A new list is built on each delta, so code holding the previous targets list never sees
        // it change.
        targets = new ObjectArrayList<>(RADAR.values());
    }

    public static void openAppearance() {
        var minecraft = Minecraft.getInstance();
        // Does nothing without a local player or while the snapshot's hud flag is off.
        if (minecraft.player == null || !snapshot.hud()) return;
        // Any open container is closed before the HUD interaction screen replaces it.
        minecraft.player.closeContainer();
        TacticalHudLayer.openAppearance();
        minecraft.setScreen(new TacticalHudInteractionScreen());
    }
}
