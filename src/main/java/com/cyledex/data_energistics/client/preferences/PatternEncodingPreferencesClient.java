/*
 * Tracks one open encoding terminal menu in static state and throttles the preference snapshots
 * sent for it with a revision counter. send raises revision with each packet. acknowledge catches
 * acknowledged up only when the server echoes the current revision for the current container.
 * While revision and acknowledged differ, sendSnapshot only sets deferred, and
 * flushDeferredSnapshot sends the pending snapshot once the acknowledgement has arrived. Callers
 * must therefore call the flush after acknowledgements, or a deferred change never reaches the
 * server. The panel geometry and pin only go to the local preferences file.
 */
package com.cyledex.data_energistics.client.preferences;

import appeng.menu.me.items.PatternEncodingTermMenu;

import com.cyledex.data_energistics.client.preferences.PatternEncodingClientPreferencesAccess.PanelPosition;
import com.cyledex.data_energistics.client.preferences.PatternEncodingClientPreferencesAccess.PanelSize;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreferenceMenu;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingRankingContext;
import com.cyledex.data_energistics.common.menu.patternprovider.PatternProviderClickStatistic;
import com.cyledex.data_energistics.common.network.packets.patternencoding.PatternEncodingPreferencesSyncPayload;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.Comparator;
import java.util.Optional;

import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * The client side of the encoding terminal's preferences: the saved panel place, size and pin,
 * and the snapshots sent to the server (recipe-type toggle and upload counts of the listed
 * providers). One snapshot is in flight at a time: a snapshot asked for before the last was
 * acknowledged waits until the next flush after the acknowledgement.
 */
public final class PatternEncodingPreferencesClient {
    /**
     * The menu that snapshots belong to; calls naming any other menu are ignored.
     */
    private static @Nullable PatternEncodingTermMenu menu;
    /**
     * The revision of the last snapshot sent, 0 before any; acknowledged equals it when no
     * snapshot is in flight.
     */
    private static int revision;
    private static int acknowledged;
    /**
     * Set when a snapshot is asked for while another is unacknowledged; cleared when the pending
     * snapshot is sent.
     */
    private static boolean deferred;

    private PatternEncodingPreferencesClient() {
    }

    /** Starts tracking a newly opened menu; its first snapshot has revision 1. */
    public static void initializeMenu(PatternEncodingTermMenu opened) {
        // Resetting both counters to 0 lets the first sendSnapshot go out at once.
        menu = opened;
        revision = 0;
        acknowledged = 0;
        deferred = false;
    }

    public static boolean isPreviewPanelPinned() {
        return PatternEncodingClientPreferencesAccess.get().pinned();
    }

    public static void setPreviewPanelPinned(PatternEncodingTermMenu ignored, boolean pinned) {
        PatternEncodingClientPreferencesAccess.get().setPinned(pinned);
    }

    public static Optional<PanelSize> previewPanelSize() {
        return PatternEncodingClientPreferencesAccess.get().size();
    }

    public static Optional<PanelPosition> previewPanelPosition() {
        return PatternEncodingClientPreferencesAccess.get().position();
    }

    public static void setPreviewPanelGeometry(float xPercent, float yPercent, int width, int height) {
        PatternEncodingClientPreferencesAccess.get().setPanel(xPercent, yPercent, width, height);
    }

    /** Saves the recipe-type toggle and tells the server. */
    public static void setPatternSourceEnabled(PatternEncodingTermMenu target, boolean enabled) {
        PatternEncodingClientPreferencesAccess.get().setPatternSourceEnabled(enabled);
        sendSnapshot(target);
    }

    public static void sendSnapshot(PatternEncodingTermMenu target) {
        // A reference comparison: a snapshot for any menu other than the tracked one is dropped,
        // not deferred.
        if (target != menu) return;
        // Example: after the first send, revision is 1 and acknowledged is 0, so a second request
        // only sets deferred until the acknowledgement for 1 arrives.
        if (revision != acknowledged) {
            deferred = true;
            return;
        }
        send(target);
    }

    public static void flushDeferredSnapshot(PatternEncodingTermMenu target) {
        if (target == menu && deferred && revision == acknowledged) {
            deferred = false;
            send(target);
        }
    }

    /** The server took the snapshot of this revision for the menu with this container id. */
    public static void acknowledge(int containerId, int ackRevision) {
        // An acknowledgement for an older revision is ignored because a newer snapshot is still
        // unanswered, and one for another container is ignored as well.
        if (menu != null && menu.containerId == containerId && ackRevision == revision) acknowledged = ackRevision;
    }

    private static void send(PatternEncodingTermMenu target) {
        // The menu must also implement PatternEncodingPreferenceMenu and
        // PatternEncodingPreviewMenu for these casts; the ranking context may be null.
        PatternEncodingRankingContext context = ((PatternEncodingPreferenceMenu) target).data_energistics$getPreferenceSession().rankingContext();
        var digests = new ObjectOpenHashSet<String>();
        // Gathers the digest of every provider leaf in the synced groups; the set removes
        // duplicates.
        for (var group : ((PatternEncodingPreviewMenu) target).data_energistics$getSyncedPatternProviderState().providers()) {
            for (var leaf : group.leaves()) digests.add(leaf.providerDigest());
        }
        var statistics = PatternEncodingClientPreferencesAccess.get().statistics(context, digests);
        // The most used first, so the 512 sent are the ones that rank.
        statistics.sort(Comparator.comparingLong(PatternProviderClickStatistic::count).reversed()
                .thenComparing(PatternProviderClickStatistic::providerDigest));
        // revision is raised while the packet is built, so the payload carries the new value the
        // server is expected to acknowledge. With no context, the recipe type goes as empty and
        // the counts come from the no-type bucket. At most 512 statistics are sent.
        PacketDistributor.sendToServer(new PatternEncodingPreferencesSyncPayload(
                target.containerId,
                ++revision,
                PatternEncodingClientPreferencesAccess.get().patternSourceEnabled(),
                Optional.ofNullable(context).map(PatternEncodingRankingContext::recipeTypeId),
                statistics.size() > 512 ? statistics.subList(0, 512) : statistics));
    }
}
