/*
 * Connects synced terminal snapshots to PatternUploadUi and turns its upload, rename and open
 * actions into named requests. apply takes the first encoded pattern and decodes the provider list
 * only when the connection flag or the raw provider bytes change. It then passes providers, the
 * encoded stack and the connection flag to the view. On each such change it also sends the locally
 * stored provider click statistics for the current recipe type, unless they equal what was sent
 * last. The remaining public methods hand straight off to the view.
 */
package com.cyledex.data_energistics.client.gui.terminal.encoding;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.client.gui.patternencoding.upload.PatternUploadActions;
import com.cyledex.data_energistics.client.gui.patternencoding.upload.PatternUploadUi;
import com.cyledex.data_energistics.client.preferences.PatternEncodingClientPreferencesAccess;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingRankingContext;
import com.cyledex.data_energistics.common.menu.patternprovider.PatternProviderClickStatistic;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalPatternProviderCodec;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.Arrays;
import java.util.Comparator;
import java.util.function.BiConsumer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class TerminalPatternUploadUi implements PatternUploadActions {

    private final RegistryAccess registries;
    private final BiConsumer<String, CompoundTag> request;
    private final PatternUploadUi view;
    private PatternEncodingPreviewMenu.SyncedPatternProviderList providers = PatternEncodingPreviewMenu.SyncedPatternProviderList.EMPTY;
    /**
     * Raw bytes of the last decoded provider list, compared with Arrays.equals so unchanged
     * payloads are not decoded again.
     */
    private byte[] previous = new byte[0];
    private ItemStack encoded = ItemStack.EMPTY;
    private boolean connected;
    /**
     * The full history last sent; it is reset on disconnect, so after reconnecting even identical
     * statistics are sent again.
     */
    private CompoundTag sentHistory = new CompoundTag();

    public TerminalPatternUploadUi(UIElement root, RegistryAccess registries,
            BiConsumer<String, CompoundTag> request) {
        this.registries = registries;
        this.request = request;
        view = new PatternUploadUi(root, this);
    }

    public void apply(CompoundTag value) {
        ListTag patterns = value.getCompound("work").getList("patterns", Tag.TAG_COMPOUND);
        // Only the first pattern in the work list is used; an empty list gives an empty stack,
        // which makes upload do nothing.
        encoded = patterns.isEmpty()
                ? ItemStack.EMPTY
                : ItemStack.parseOptional(registries, patterns.getCompound(0));
        boolean newConnection = value.getBoolean("connected");
        byte[] data = value.getByteArray("upload_providers");
        // The old connected value is compared before it is overwritten, so a connection change
        // alone forces a decode and a history sync.
        boolean changed = connected != newConnection || !Arrays.equals(previous, data);
        connected = newConnection;
        if (changed) {
            previous = data;
            providers = TerminalPatternProviderCodec.decode(data, registries);
            if (!connected)
                sentHistory = new CompoundTag();
            syncHistory();
        }
        // A null stack tells the view that nothing is encoded.
        view.apply(providers, encoded.isEmpty() ? null : new GenericStack(AEItemKey.of(encoded), encoded.getCount()), connected);
    }

    public void tick() {
        view.tick();
    }

    public boolean cancelEditing() {
        return view.cancelEditing();
    }

    public boolean providerShortcut(double x, double y, boolean rename) {
        return view.providerShortcut(x, y, rename);
    }

    public void resize(int width, int height) {
        view.resize(width, height);
    }

    public void fit(int width, int height) {
        view.fit(width, height);
    }

    public int width() {
        return view.width();
    }

    public int height() {
        return view.height();
    }

    @Override
    public void upload(long group, long leaf) {
        if (encoded.isEmpty())
            return;
        // The target tag is extended with the encoded item key, so the request names both the
        // provider and the pattern.
        CompoundTag data = target(group, leaf);
        data.put("encoded", AEItemKey.of(encoded).toTagGeneric(registries));
        request.accept("upload_pattern", data);
    }

    @Override
    public void rename(long group, long leaf, String name) {
        CompoundTag data = target(group, leaf);
        data.putString("name", name);
        request.accept("upload_rename", data);
    }

    @Override
    public void open(long group, long leaf) {
        request.accept("upload_open", target(group, leaf));
    }

    private void syncHistory() {
        // No history is sent while disconnected or when the provider list carries no ranking
        // context.
        PatternEncodingRankingContext context = providers.rankingContext();
        if (!connected || context == null)
            return;
        // Collects the digest of every provider leaf, so statistics are requested only for
        // providers currently listed.
        var digests = new ObjectOpenHashSet<String>();
        for (var group : providers.providers())
            for (var leaf : group.leaves())
                digests.add(leaf.providerDigest());
        var statistics = new ObjectArrayList<>(PatternEncodingClientPreferencesAccess.get()
                .statistics(context, digests));
        // Sorting by digest makes equal statistics produce an equal tag whatever order the
        // preferences return them in, which the equality check below relies on.
        statistics.sort(Comparator.comparing(PatternProviderClickStatistic::providerDigest));
        ListTag entries = new ListTag();
        for (var statistic : statistics) {
            var entry = new CompoundTag();
            entry.putString("digest", statistic.providerDigest());
            entry.putLong("count", statistic.count());
            entries.add(entry);
        }
        var history = new CompoundTag();
        history.putString("type", context.recipeTypeId().toString());
        history.put("history", entries);
        // The comparison uses the whole list, while requests carry it in batches.
        if (history.equals(sentHistory))
            return;
        sentHistory = history;
        // Send the history in batches of at most 512 entries
        for (int first = 0; first < entries.size(); first += 512) {
            // E.g. 1100 entries give three requests with 512, 512 and 76 entries, each carrying
            // the type; an empty list sends no request but is still recorded as sent.
            ListTag batch = new ListTag();
            for (int index = first; index < Math.min(first + 512, entries.size()); index++)
                batch.add(entries.get(index).copy());
            var data = new CompoundTag();
            data.putString("type", context.recipeTypeId().toString());
            data.put("history", batch);
            request.accept("upload_history", data);
        }
    }

    private static CompoundTag target(long group, long leaf) {
        var data = new CompoundTag();
        data.putLong("group", group);
        // A zero leaf is left out of the tag, so the request names only the group.
        if (leaf != 0L)
            data.putLong("leaf", leaf);
        return data;
    }
}
