/*
 * Keeps, for one terminal session, the list of pattern providers on the connected grid that can
 * take the current workspace pattern, and carries out the upload, rename and history actions
 * against that list. refresh rebuilds the list through PatternProviderSyncHelper when forced or
 * when the tracker reports that a rebuild is due. It also keeps a byte-encoded copy of the list,
 * which snapshot puts into the client snapshot. Provider ids handed out during a rebuild are what
 * requests later send back as group and leaf ids. Every action forces a refresh first, so those
 * ids are resolved against the current grid.
 */
package com.cyledex.data_energistics.common.terminal.player.encoding;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.networking.IGrid;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.core.definitions.AEItems;
import appeng.helpers.patternprovider.PatternContainer;
import appeng.parts.encoding.EncodingMode;

import com.cyledex.data_energistics.common.crafting.pattern.EncodedPatternRecipeReference;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreferenceSession;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingRankingContext;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternUploadRecorder;
import com.cyledex.data_energistics.common.menu.patternprovider.PatternProviderSyncHelper;
import com.cyledex.data_energistics.common.menu.patternprovider.PatternProviderSyncTracker;
import com.cyledex.data_energistics.common.network.packets.patternencoding.PatternUploadSource;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalPatternProviderCodec;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalPlayerState;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.Reference2LongMap;
import it.unimi.dsi.fastutil.objects.Reference2LongOpenHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringUtil;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class TerminalPatternUpload {
    /**
     * Both maps are filled by the sync helper during a rebuild, then read back to turn a request's
     * group and leaf ids into containers. They are emptied whenever the connected grid changes.
     */
    private final Reference2LongMap<PatternContainer> ids = new Reference2LongOpenHashMap<>();
    private final Long2ObjectMap<ObjectList<PatternContainer>> targets = new Long2ObjectOpenHashMap<>();
    private final PatternProviderSyncTracker tracker = new PatternProviderSyncTracker();
    private final PatternEncodingPreferenceSession preferences = PatternEncodingPreferenceSession.forMenu(this);
    private @Nullable IGrid grid;
    /**
     * The id supplier in refresh pre-increments this counter, so the first id is 1. Clearing the
     * maps never resets it, so ids are not reused within one session.
     */
    private long nextId;
    private PatternEncodingPreviewMenu.SyncedPatternProviderList providers =
        PatternEncodingPreviewMenu.SyncedPatternProviderList.EMPTY;
    private byte[] encodedProviders = new byte[0];

    public void refresh(ServerPlayer player, TerminalPlayerState state, @Nullable TerminalConnection connection, boolean force) {
        var nextGrid = connection == null ? null : connection.grid();
        // When the connection moves to another grid or is lost, ids from the earlier grid are
        // dropped along with the tracker's record.
        if (this.grid != nextGrid) {
            this.ids.clear();
            this.targets.clear();
            this.tracker.clear();
            this.grid = nextGrid;
        }
        // With no grid, or on a page that does not encode, the list and its bytes become empty.
        // The tracker is also cleared, so the next valid refresh rebuilds.
        if (nextGrid == null || !state.workspace().supportsEncoding()) {
            this.providers = PatternEncodingPreviewMenu.SyncedPatternProviderList.EMPTY;
            this.encodedProviders = new byte[0];
            this.tracker.clear();
            return;
        }

        // The pattern in slot 0 of the workspace's pattern inventory decides the ranking context,
        // through its recipe type, and the processing recipe id given to the preference session.
        // When there is no item key, both are null.
        var definition = AEItemKey.of(state.work().patterns.getItem(0));
        var reference = definition == null ? null : EncodedPatternRecipeReference.get(definition.getReadOnlyStack());
        var context = reference == null ? null : PatternEncodingRankingContext.of(reference.recipeTypeId());
        this.preferences.setRecipeContext(
            context,
            definition == null ? null : EncodedPatternRecipeReference.getProcessingRecipeId(definition.getReadOnlyStack())
        );
        var publication = PatternProviderSyncTracker.capturePublicationVersion(nextGrid);
        long tick = player.server.getTickCount();
        // An unforced refresh stops here when the tracker, given the grid's publication version,
        // the server tick, the context and the pattern, reports nothing to redo.
        if (!force && !this.tracker.needsRefresh(publication, tick, context, definition)) return;

        this.providers = PatternProviderSyncHelper.collectSyncedPatternProviders(
            player,
            definition,
            nextGrid,
            this.ids,
            this.targets,
            () -> ++this.nextId,
            context,
            this.preferences.leafCounts()
        );
        // The list is encoded once per rebuild, so snapshot only copies the stored bytes.
        this.encodedProviders = TerminalPatternProviderCodec.encode(this.providers, player.registryAccess());
        this.tracker.refreshed(publication, tick, context, definition);
    }

    public void snapshot(CompoundTag snapshot) {
        snapshot.putByteArray("upload_providers", this.encodedProviders);
    }

    public String action(
        ServerPlayer player,
        TerminalPlayerState state,
        TerminalConnection connection,
        String action,
        CompoundTag request
    ) {
        // The forced refresh makes the group and leaf ids in the request refer to the list just
        // built.
        this.refresh(player, state, connection, true);
        if (!state.workspace().supportsEncoding()) return "invalid_recipe";
        if (action.equals("upload_refresh")) return "";

        if (action.equals("upload_history")) {
            var context = this.providers.rankingContext();
            // A history batch for a recipe type other than the current ranking context is ignored
            // and still reported as success.
            if (context == null || !context.recipeTypeId().toString().equals(request.getString("type"))) return "";
            var counts = new Object2LongOpenHashMap<String>(this.preferences.leafCounts());
            var visible = new ObjectOpenHashSet<String>();
            for (var provider : this.providers.providers()) {
                for (var leaf : provider.leaves()) visible.add(leaf.providerDigest());
            }
            var history = request.getList("history", Tag.TAG_COMPOUND);
            // A batch may hold at most 512 entries. Each digest must belong to a currently listed
            // leaf and each count must be non-negative, or the whole request fails. A merge keeps
            // the larger value: stored 3 and sent 5 gives 5, while stored 7 and sent 2 keeps 7.
            if (history.size() > 512) throw new IllegalArgumentException("Upload history batch is too large");
            for (var raw : history) {
                var entry = (CompoundTag) raw;
                var digest = entry.getString("digest");
                var count = entry.getLong("count");
                if (!visible.contains(digest) || count < 0) throw new IllegalArgumentException("Invalid terminal provider history");
                counts.put(digest, Math.max(counts.getLong(digest), count));
            }
            this.preferences.replaceLeafCounts(counts);
            this.refresh(player, state, connection, true);
            return "";
        }

        // A "leaf" key narrows the selection to one container inside the group; without it, the
        // whole group is selected.
        var group = request.getLong("group");
        ObjectList<PatternContainer> selected;
        if (request.contains("leaf")) {
            var leaf = PatternProviderSyncHelper.findProviderLeafById(this.ids, this.targets, group, request.getLong("leaf"));
            selected = leaf == null ? null : ObjectList.of(leaf);
        } else {
            selected = PatternProviderSyncHelper.findProvidersById(this.targets, group);
        }
        if (selected == null || selected.isEmpty()) return "upload_unavailable";

        if (action.equals("upload_rename")) {
            var name = StringUtil.filterText(request.getString("name"));
            // The name is filtered first, and only the filtered length is held to 50 characters.
            if (name.length() > 50) throw new IllegalArgumentException("Provider name is too long");
            PatternProviderSyncHelper.renamePatternProviders(selected, name);
            this.refresh(player, state, connection, true);
            return "";
        }
        if (!action.equals("upload_pattern")) throw new IllegalArgumentException("Unknown upload action " + action);

        var encoded = state.work().patterns.getItem(0);
        var expected = AEKey.fromTagGeneric(player.registryAccess(), request.getCompound("encoded"));
        // The upload goes ahead only if slot 0 still holds an encoded pattern whose key equals the
        // one the client sent. A pattern changed since the client's view is therefore not
        // uploaded.
        if (!PatternDetailsHelper.isEncodedPattern(encoded) || !AEItemKey.of(encoded).equals(expected)) return "upload_unavailable";
        // The group's row supplies the preferred workstation id; the lookup throws if the group is
        // missing from the current list.
        var row = this.providers.providers().stream().filter(provider -> provider.id() == group).findFirst().orElseThrow();
        var mode = switch (state.workspace()) {
            case CRAFTING -> EncodingMode.CRAFTING;
            case PROCESSING -> EncodingMode.PROCESSING;
            case SMITHING -> EncodingMode.SMITHING_TABLE;
            case STONECUTTING -> EncodingMode.STONECUTTING;
            case ANVIL -> throw new IllegalStateException("The anvil cannot upload a pattern");
        };
        var result = PatternProviderSyncHelper.transferEncodedPatternToProvidersChecked(
            selected,
            encoded,
            new PatternProviderSyncHelper.PatternUploadContext(
                player,
                mode,
                this.preferences.rankingContext(),
                row.preferredWorkstationId()
            )
        );
        // A warning is sent to the player even when the transfer then succeeds.
        if (result.hasWarning()) player.sendSystemMessage(result.warningMessageOrThrow());
        if (result.rejected()) {
            player.sendSystemMessage(result.rejectionMessageOrThrow());
            return "upload_unavailable";
        }
        // When a duplicate is found, the slot gets blank patterns of the same count. After a
        // transfer, the slot takes the remainder, and the upload is recorded against the committed
        // target for future ranking.
        if (result.duplicateFound()) {
            state.work().patterns.setItem(0, AEItems.BLANK_PATTERN.stack(encoded.getCount()));
            player.sendSystemMessage(Component.translatable("message.data_energistics.pattern_provider.duplicate_cleared"));
        } else if (result.transferred()) {
            state.work().patterns.setItem(0, result.remainder());
            PatternUploadRecorder.record(
                player,
                this.preferences,
                this.preferences.rankingContext(),
                result.committedTarget(),
                PatternUploadSource.DATA_ENERGISTICS
            );
        }
        // A rebuild after the upload shows the providers' new contents and the updated preference
        // counts.
        this.refresh(player, state, connection, true);
        return result.transferred() ? "uploaded" : "upload_unavailable";
    }

    /**
     * Resolves group and leaf ids the same way as action does, but returns an empty list where
     * action would return an error code.
     */
    public ObjectList<PatternContainer> openTargets(
        ServerPlayer player,
        TerminalPlayerState state,
        TerminalConnection connection,
        CompoundTag request
    ) {
        if (!state.workspace().supportsEncoding()) return ObjectList.of();
        this.refresh(player, state, connection, true);
        var group = request.getLong("group");
        if (request.contains("leaf")) {
            var leaf = PatternProviderSyncHelper.findProviderLeafById(this.ids, this.targets, group, request.getLong("leaf"));
            return leaf == null ? ObjectList.of() : ObjectList.of(leaf);
        }
        var selected = PatternProviderSyncHelper.findProvidersById(this.targets, group);
        return selected == null ? ObjectList.of() : selected;
    }

    /**
     * The preference session is keyed by this object, so it is released here together with the id
     * maps.
     */
    public void close() {
        PatternEncodingPreferenceSession.clearForMenu(this);
        this.ids.clear();
        this.targets.clear();
    }
}
