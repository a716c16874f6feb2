/*
 * Extends AE2's pattern encoding terminal menu with pattern provider upload, run on the server.
 * The tail of each constructor registers five client actions, and each client-facing method either
 * sends its action or, on the server, calls the handler directly. Before each broadcast the server
 * refreshes the synced provider list, handing out numeric ids that it keeps in two maps tied to
 * the current grid. Upload, rename and open requests resolve those ids after a forced refresh, act
 * on the result and refresh again so the client sees the change; encoding a processing pattern
 * stamps it with the session's recipe type and id.
 */
package com.cyledex.data_energistics.mixin.ae.ae2.menu.patternencoding;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.ITerminalHost;
import appeng.core.definitions.AEItems;
import appeng.helpers.IPatternTerminalLogicHost;
import appeng.helpers.patternprovider.PatternContainer;
import appeng.menu.guisync.GuiSync;
import appeng.menu.me.common.MEStorageMenu;
import appeng.menu.me.items.PatternEncodingTermMenu;
import appeng.parts.encoding.EncodingMode;
import appeng.parts.encoding.PatternEncodingLogic;

import com.cyledex.data_energistics.common.crafting.pattern.EncodedPatternRecipeReference;
import com.cyledex.data_energistics.common.menu.patternencoding.BlankPatternProxyMenu;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreferenceMenu;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreferenceSession;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingRankingContext;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingSourceAware;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternUploadRecorder;
import com.cyledex.data_energistics.common.menu.patternprovider.PatternProviderMenuOpenHelper;
import com.cyledex.data_energistics.common.menu.patternprovider.PatternProviderSyncHelper;
import com.cyledex.data_energistics.common.menu.patternprovider.PatternProviderSyncTracker;
import com.cyledex.data_energistics.common.network.packets.patternencoding.PatternUploadSource;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.Reference2LongMap;
import it.unimi.dsi.fastutil.objects.Reference2LongOpenHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringUtil;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds upload to AE2's pattern encoding terminal: the server lists the grid's pattern providers
 * into a synced field and carries out the client's upload, rename and open requests, which travel
 * as client actions; the blank-pattern slot moves blank patterns between the cursor and ME
 * storage; and a preference session ranks the list.
 */
@Mixin(PatternEncodingTermMenu.class)
public abstract class PatternEncodingTermMenuMixin extends MEStorageMenu
        implements PatternEncodingPreviewMenu, PatternEncodingPreferenceMenu, PatternEncodingSourceAware, BlankPatternProxyMenu {
    /**
     * These action names are shared by registerClientAction and sendClientAction, so the client
     * and the server must use the same strings.
     */
    @Unique
    private static final String DATA_ENERGISTICS_UPLOAD = "data_energistics$upload";
    @Unique
    private static final String DATA_ENERGISTICS_RENAME = "data_energistics$rename";
    @Unique
    private static final String DATA_ENERGISTICS_OPEN = "data_energistics$open";
    @Unique
    private static final String DATA_ENERGISTICS_PICKUP = "data_energistics$pickupBlankPatterns";
    @Unique
    private static final String DATA_ENERGISTICS_DEPOSIT = "data_energistics$depositBlankPatterns";

    /**
     * The numbers key AE2's field sync for this menu. The list starts as EMPTY so the client has a
     * value before the first sync arrives.
     */
    @Unique
    @GuiSync(90)
    public SyncedPatternProviderList dataEnergistics$providers = SyncedPatternProviderList.EMPTY;
    /**
     * True while refresh finds a grid. It also decides whether the blank pattern slot uses network
     * storage.
     */
    @Unique
    @GuiSync(91)
    public boolean dataEnergistics$uploadEnabled;
    /**
     * Copies the preference session's switch on each refresh and starts on.
     */
    @Unique
    @GuiSync(92)
    public boolean dataEnergistics$patternSourceEnabled = true;

    /** Ids handed to the client; they hold for the grid they were made on. nextId only grows. */
    @Unique
    private final Reference2LongMap<PatternContainer> dataEnergistics$ids = new Reference2LongOpenHashMap<>();
    /**
     * Maps each group id to the containers in that group. The map is filled when the list is
     * collected and searched when a request names a group.
     */
    @Unique
    private final Long2ObjectMap<ObjectList<PatternContainer>> dataEnergistics$targets = new Long2ObjectOpenHashMap<>();
    /**
     * Remembers what was last listed, so an unforced refresh can be skipped when nothing has
     * changed.
     */
    @Unique
    private final PatternProviderSyncTracker dataEnergistics$tracker = new PatternProviderSyncTracker();
    /**
     * The grid the ids belong to. refresh compares it by reference.
     */
    @Unique
    private @Nullable IGrid dataEnergistics$grid;
    /**
     * The id supplier pre-increments this counter, so the first id handed out is 1.
     */
    @Unique
    private long dataEnergistics$nextId;
    /**
     * The flag belongs to each menu instance, so every new menu registers its own actions exactly
     * once.
     */
    @Unique
    private boolean dataEnergistics$actionsRegistered;

    /**
     * Needed only to compile against MEStorageMenu; Mixin does not merge a mixin class's
     * constructor into the target.
     */
    protected PatternEncodingTermMenuMixin(MenuType<?> menuType, int id, Inventory ip, ITerminalHost host) {
        super(menuType, id, ip, host);
    }

    /** Every constructor ends here; one that delegates to another must not register the actions twice. */
    @Inject(method = "<init>*", at = @At("TAIL"))
    private void dataEnergistics$registerActions(CallbackInfo ci) {
        if (dataEnergistics$actionsRegistered) return;
        dataEnergistics$actionsRegistered = true;
        // Upload, rename and open carry a ProviderRequest, while pickup and deposit carry only the
        // single flag.
        registerClientAction(DATA_ENERGISTICS_UPLOAD, ProviderRequest.class, this::dataEnergistics$upload);
        registerClientAction(DATA_ENERGISTICS_RENAME, ProviderRequest.class, this::dataEnergistics$rename);
        registerClientAction(DATA_ENERGISTICS_OPEN, ProviderRequest.class, this::dataEnergistics$open);
        registerClientAction(DATA_ENERGISTICS_PICKUP, Boolean.class, this::data_energistics$pickupBlankPatterns);
        registerClientAction(DATA_ENERGISTICS_DEPOSIT, Boolean.class, this::data_energistics$depositCarriedBlankPatterns);
    }

    /** The server refreshes the provider list before the synced fields go out. */
    @Inject(method = "broadcastChanges", at = @At("HEAD"))
    private void dataEnergistics$refreshProviders(CallbackInfo ci) {
        // Only the server has a grid. Running at the head of broadcastChanges puts the refreshed
        // fields into this same broadcast, and passing false lets the tracker skip work when
        // nothing changed.
        if (isServerSide()) dataEnergistics$refresh(false);
    }

    /** While the switch is on, a processing pattern AE2 encodes here records the session's recipe type and id; off, neither. */
    @Inject(method = "encode", at = @At("TAIL"))
    private void dataEnergistics$recordRecipe(CallbackInfo ci) {
        // This runs after AE2's encode, so slot 0 already holds what was just encoded.
        var logic = dataEnergistics$logic();
        var encoded = logic.getEncodedPatternInv().getStackInSlot(0);
        // On the client, in any mode other than processing, or when the slot holds no encoded
        // pattern, the item is left as AE2 made it.
        if (isClientSide() || logic.getMode() != EncodingMode.PROCESSING || !PatternDetailsHelper.isEncodedPattern(encoded)) return;
        var session = PatternEncodingPreferenceSession.forMenu(this);
        // With the switch off the context is null, so both the type and the id passed on are null.
        var context = session.patternSourceEnabled() ? session.rankingContext() : null;
        EncodedPatternRecipeReference.applyProcessingRecipeMetadata(encoded,
                context == null ? null : context.recipeTypeId(), session.patternSourceEnabled() ? session.processingRecipeId() : null);
    }

    @Override
    public SyncedPatternProviderList data_energistics$getSyncedPatternProviderState() {
        return dataEnergistics$providers;
    }

    @Override
    public @Nullable AEItemKey data_energistics$getEncodedPatternDefinition() {
        // Null when the encoded slot is empty. The same key also tells the tracker which pattern
        // the list was made for.
        return AEItemKey.of(dataEnergistics$logic().getEncodedPatternInv().getStackInSlot(0));
    }

    @Override
    public void data_energistics$transferEncodedPatternToProvider(long groupId) {
        // Leaf id 0 asks for the whole group, and upload ignores the empty name.
        dataEnergistics$send(DATA_ENERGISTICS_UPLOAD, new ProviderRequest(groupId, 0, ""), this::dataEnergistics$upload);
    }

    @Override
    public void data_energistics$transferEncodedPatternToProviderLeaf(long groupId, long leafId) {
        dataEnergistics$send(DATA_ENERGISTICS_UPLOAD, new ProviderRequest(groupId, leafId, ""), this::dataEnergistics$upload);
    }

    @Override
    public void data_energistics$renamePatternProvider(long groupId, String name) {
        dataEnergistics$send(DATA_ENERGISTICS_RENAME, new ProviderRequest(groupId, 0, name), this::dataEnergistics$rename);
    }

    @Override
    public void data_energistics$renamePatternProviderLeaf(long groupId, long leafId, String name) {
        // The name travels in the request, and the rename handler on the server filters it and
        // checks its length.
        dataEnergistics$send(DATA_ENERGISTICS_RENAME, new ProviderRequest(groupId, leafId, name), this::dataEnergistics$rename);
    }

    @Override
    public void data_energistics$openPatternProviderMenu(long groupId) {
        dataEnergistics$send(DATA_ENERGISTICS_OPEN, new ProviderRequest(groupId, 0, ""), this::dataEnergistics$open);
    }

    @Override
    public void data_energistics$openPatternProviderLeafMenu(long groupId, long leafId) {
        // A leaf id other than 0 opens that one container's menu rather than the whole group's.
        dataEnergistics$send(DATA_ENERGISTICS_OPEN, new ProviderRequest(groupId, leafId, ""), this::dataEnergistics$open);
    }

    @Override
    public PatternEncodingPreferenceSession data_energistics$getPreferenceSession() {
        var session = PatternEncodingPreferenceSession.forMenu(this);
        // The client has no grid: its ranking context is the one the server synced.
        if (isClientSide()) session.setRecipeContext(dataEnergistics$providers.rankingContext(), null);
        return session;
    }

    @Override
    public boolean data_energistics$isUploadEnabled() {
        return dataEnergistics$uploadEnabled;
    }

    @Override
    public boolean data_energistics$isPatternSourceEnabled() {
        return dataEnergistics$patternSourceEnabled;
    }

    @Override
    public boolean data_energistics$usesNetworkBackedBlankPatternSlot() {
        // The blank pattern slot is backed by the network exactly when upload is on, that is,
        // while a grid is reachable.
        return dataEnergistics$uploadEnabled;
    }

    /** Takes one blank pattern, or a stack, from the network onto the empty cursor. */
    @Override
    public void data_energistics$pickupBlankPatterns(boolean single) {
        if (isClientSide()) {
            // The client only forwards the flag. The registered action calls this same method on
            // the server, which does the work.
            sendClientAction(DATA_ENERGISTICS_PICKUP, single);
            return;
        }
        var grid = dataEnergistics$grid();
        // An occupied cursor stops the pickup, so nothing being carried is replaced.
        if (grid == null || !getCarried().isEmpty()) return;
        var blank = AEItemKey.of(AEItems.BLANK_PATTERN);
        // Asks for 1 pattern or a full stack. The network may give less, and a result of 0 leaves
        // the cursor empty.
        long taken = grid.getStorageService().getInventory().extract(
                blank, single ? 1 : blank.getMaxStackSize(), Actionable.MODULATE, dataEnergistics$source());
        if (taken > 0) setCarried(AEItems.BLANK_PATTERN.stack((int) taken));
    }

    /** Returns one carried blank pattern, or all of them, to the network; what it refuses stays on the cursor. */
    @Override
    public void data_energistics$depositCarriedBlankPatterns(boolean single) {
        if (isClientSide()) {
            sendClientAction(DATA_ENERGISTICS_DEPOSIT, single);
            return;
        }
        var grid = dataEnergistics$grid();
        var carried = getCarried();
        // Anything other than blank patterns on the cursor is left alone.
        if (grid == null || !AEItems.BLANK_PATTERN.is(carried)) return;
        long stored = grid.getStorageService().getInventory().insert(
                AEItemKey.of(AEItems.BLANK_PATTERN), single ? 1 : carried.getCount(), Actionable.MODULATE, dataEnergistics$source());
        // With 10 carried and single off, a network that takes 7 leaves 3 on the cursor. With
        // single on and 10 carried, 9 are left. Storing all of them clears the cursor.
        setCarried(carried.getCount() == stored ? ItemStack.EMPTY : carried.copyWithCount(carried.getCount() - (int) stored));
    }

    @Unique
    private void dataEnergistics$send(String action, ProviderRequest request, java.util.function.Consumer<ProviderRequest> server) {
        // On the server the handler runs at once, so server-side callers need no round trip.
        if (isClientSide()) sendClientAction(action, request);
        else server.accept(request);
    }

    @Unique
    private PatternEncodingLogic dataEnergistics$logic() {
        // The host's encoding logic owns the encoded pattern slot that every step below reads.
        return ((IPatternTerminalLogicHost) getHost()).getLogic();
    }

    @Unique
    private @Nullable IGrid dataEnergistics$grid() {
        // A host that is not an action host, or that has no actionable node, gives no grid.
        var node = getHost() instanceof IActionHost host ? host.getActionableNode() : null;
        return node == null ? null : node.getGrid();
    }

    @Unique
    private IActionSource dataEnergistics$source() {
        // Storage moves are made as the player, with the terminal as the machine when it is an
        // action host.
        return IActionSource.ofPlayer(getPlayer(), getHost() instanceof IActionHost host ? host : null);
    }

    /** Lists the providers again when the grid, the pattern or its recipe type changed, or when forced. */
    @Unique
    private void dataEnergistics$refresh(boolean force) {
        var grid = dataEnergistics$grid();
        // On a new grid, or when the grid is lost, the old ids stop resolving. A stale id from the
        // client then finds nothing, and an upload with it reports the unavailable message.
        if (grid != dataEnergistics$grid) {
            dataEnergistics$ids.clear();
            dataEnergistics$targets.clear();
            dataEnergistics$tracker.clear();
            dataEnergistics$grid = grid;
        }
        var session = PatternEncodingPreferenceSession.forMenu(this);
        // These flags are set before the null check, so losing the grid sends upload off and an
        // empty list to the client.
        dataEnergistics$uploadEnabled = grid != null;
        dataEnergistics$patternSourceEnabled = session.patternSourceEnabled();
        if (grid == null) {
            dataEnergistics$providers = SyncedPatternProviderList.EMPTY;
            return;
        }
        // The ranking context comes from the recipe type recorded on the encoded pattern. With no
        // pattern, or no reference on it, the context is null.
        var definition = data_energistics$getEncodedPatternDefinition();
        var reference = definition == null ? null : EncodedPatternRecipeReference.get(definition.getReadOnlyStack());
        var context = reference == null ? null : PatternEncodingRankingContext.of(reference.recipeTypeId());
        // The session also gets the pattern's processing recipe id, so later reads of
        // rankingContext see the current pattern.
        session.setRecipeContext(context, definition == null ? null
                : EncodedPatternRecipeReference.getProcessingRecipeId(definition.getReadOnlyStack()));
        var publication = PatternProviderSyncTracker.capturePublicationVersion(grid);
        long tick = ((ServerPlayer) getPlayer()).server.getTickCount();
        // An unforced refresh asks the tracker, which compares the grid's publication version, the
        // tick, the context and the pattern with the last listing.
        if (!force && !dataEnergistics$tracker.needsRefresh(publication, tick, context, definition)) return;
        // The id maps and the counter's supplier go to the helper along with the session's leaf
        // counts. The ids in the list it returns are the ones later requests carry.
        dataEnergistics$providers = PatternProviderSyncHelper.collectSyncedPatternProviders((ServerPlayer) getPlayer(), definition, grid,
                dataEnergistics$ids, dataEnergistics$targets, () -> ++dataEnergistics$nextId, context, session.leafCounts());
        // Recording after the list is built lets the next unforced refresh skip when these inputs
        // match.
        dataEnergistics$tracker.refreshed(publication, tick, context, definition);
    }

    @Unique
    private @Nullable ObjectList<PatternContainer> dataEnergistics$selected(ProviderRequest request) {
        // A forced refresh first brings the maps in line with the grid as it is now.
        dataEnergistics$refresh(true);
        // Leaf id 0 selects the whole group. Any other id yields a one-element list, or null if
        // that leaf is gone.
        if (request.leafId() == 0) return PatternProviderSyncHelper.findProvidersById(dataEnergistics$targets, request.groupId());
        var leaf = PatternProviderSyncHelper.findProviderLeafById(dataEnergistics$ids, dataEnergistics$targets, request.groupId(), request.leafId());
        return leaf == null ? null : ObjectList.of(leaf);
    }

    @Unique
    private void dataEnergistics$upload(ProviderRequest request) {
        // The handlers only run on the server, so the player is a ServerPlayer.
        var player = (ServerPlayer) getPlayer();
        var selected = dataEnergistics$selected(request);
        var slot = dataEnergistics$logic().getEncodedPatternInv();
        var encoded = slot.getStackInSlot(0);
        // A missing or empty selection, or a slot without an encoded pattern, gets the same
        // unavailable message and changes nothing.
        if (selected == null || selected.isEmpty() || !PatternDetailsHelper.isEncodedPattern(encoded)) {
            player.sendSystemMessage(Component.translatable("message.data_energistics.pattern_provider.target_unavailable"));
            return;
        }
        var session = PatternEncodingPreferenceSession.forMenu(this);
        // The group's row in the list just refreshed supplies its preferred workstation. A group
        // missing from the list passes null.
        var row = dataEnergistics$providers.providers().stream().filter(provider -> provider.id() == request.groupId()).findFirst();
        var result = PatternProviderSyncHelper.transferEncodedPatternToProvidersChecked(selected, encoded,
                new PatternProviderSyncHelper.PatternUploadContext(player, dataEnergistics$logic().getMode(), session.rankingContext(),
                        row.map(SyncedPatternProvider::preferredWorkstationId).orElse(null)));
        // A warning is sent whatever the outcome. Rejection is checked before the duplicate and
        // transfer cases, and only one outcome is handled.
        if (result.hasWarning()) player.sendSystemMessage(result.warningMessageOrThrow());
        if (result.rejected()) {
            player.sendSystemMessage(result.rejectionMessageOrThrow());
        } else if (result.duplicateFound()) {
            // The pattern is there already, so the encoded copy goes back to blank patterns.
            slot.setItemDirect(0, AEItems.BLANK_PATTERN.stack(encoded.getCount()));
            player.sendSystemMessage(Component.translatable("message.data_energistics.pattern_provider.duplicate_cleared"));
        } else if (result.transferred()) {
            // The slot takes whatever the transfer left over. The upload is recorded with the
            // session's ranking context and marked as coming from this mod.
            slot.setItemDirect(0, result.remainder());
            PatternUploadRecorder.record(player, session, session.rankingContext(), result.committedTarget(), PatternUploadSource.DATA_ENERGISTICS);
        }
        // Refreshing again puts the changed providers into the list the client sees next.
        dataEnergistics$refresh(true);
    }

    @Unique
    private void dataEnergistics$rename(ProviderRequest request) {
        // Characters that Minecraft disallows in text are filtered out first. A result over 50
        // characters is dropped silently rather than shortened, while an empty name passes.
        var name = StringUtil.filterText(request.name());
        if (name.length() > 50) return;
        var selected = dataEnergistics$selected(request);
        // Unlike upload, a missing selection sends no message.
        if (selected == null) return;
        PatternProviderSyncHelper.renamePatternProviders(selected, name);
        dataEnergistics$refresh(true);
    }

    @Unique
    private void dataEnergistics$open(ProviderRequest request) {
        var selected = dataEnergistics$selected(request);
        // Any non-null selection, even an empty one, goes to the opener.
        if (selected != null) PatternProviderMenuOpenHelper.openProviderMenus(selected, (ServerPlayer) getPlayer());
    }
}
