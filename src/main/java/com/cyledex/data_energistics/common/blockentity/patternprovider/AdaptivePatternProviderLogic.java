/*
 * Runs AE2's pattern push through the registered dispatch engines before AE2's own push, and
 * carries the per-provider state those engines read and change. pushPattern walks the registry in
 * order and sets asking for the length of each engine's call, so registrationId and isSelected
 * answer for that engine while it runs. The first engine that returns true gets the pattern
 * recorded in trackedCrafts and the grid node woken; if none does, pushDefault runs the inherited
 * push. Only the selected engine, connector policy, blocking flag, round-robin index and upgrades
 * are written to and read from NBT.
 */
package com.cyledex.data_energistics.common.blockentity.patternprovider;

import appeng.api.crafting.IPatternDetails;
import appeng.api.ids.AEComponents;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.parts.IPartHost;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.UpgradeInventories;
import appeng.blockentity.crafting.PatternProviderBlockEntity;
import appeng.core.definitions.AEItems;
import appeng.crafting.pattern.EncodedCraftingPattern;
import appeng.crafting.pattern.EncodedProcessingPattern;
import appeng.crafting.pattern.EncodedSmithingTablePattern;
import appeng.crafting.pattern.EncodedStonecuttingPattern;
import appeng.helpers.patternprovider.PatternProviderLogic;
import appeng.helpers.patternprovider.PatternProviderLogicHost;
import appeng.helpers.patternprovider.PatternProviderReturnInventory;
import appeng.helpers.patternprovider.PatternProviderTarget;
import appeng.parts.crafting.PatternProviderPart;

import com.cyledex.data_energistics.api.registry.adaptive.AdaptivePatternProviderDispatchContext;
import com.cyledex.data_energistics.api.registry.adaptive.AdaptivePatternProviderDispatchTarget;
import com.cyledex.data_energistics.api.registry.adaptive.AdaptivePatternProviderProfile;
import com.cyledex.data_energistics.api.registry.adaptive.AdaptivePatternProviderRegistration;
import com.cyledex.data_energistics.api.registry.connector.ConnectorLink;
import com.cyledex.data_energistics.api.registry.connector.ConnectorPolicy;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.plugin.PluginRegistries;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * The adaptive pattern provider's logic: each pattern AE2 asks it to push goes to the registered dispatch engines in
 * turn, each seeing this provider as its {@link AdaptivePatternProviderDispatchTarget}; the first that takes it wins,
 * else AE2's own push runs. The engine the provider has selected is told so through {@link #isSelected()}.
 */
public class AdaptivePatternProviderLogic extends PatternProviderLogic
        implements AdaptivePatternProviderDispatchTarget, AdaptivePatternProviderProfile, IActionHost {
    /**
     * Kept here as well as in the superclass: it is the source for online status, grid storage and
     * energy lookups, the actionable node and tick alerts.
     */
    private final IManagedGridNode mainNode;
    private final PatternProviderLogicHost host;
    private final IUpgradeInventory upgrades;
    /**
     * Appended by bindConnector with no duplicate check and handed out live by
     * connectorBindingsFast, so changes a caller makes show up here.
     */
    private final ObjectList<ConnectorLink> connectorBindings = new ObjectArrayList<>();
    /**
     * Definitions of patterns an engine took; the linked set keeps first-insertion order and drops
     * repeats. Handed out live by trackedCraftsFast.
     */
    private final ObjectSet<AEKey> trackedCrafts = new ObjectLinkedOpenHashSet<>();
    /**
     * Handed out live by outputCacheFast, so whoever holds it reads and changes this same set.
     */
    private final ObjectSet<AEKey> outputCache = new ObjectLinkedOpenHashSet<>();
    /**
     * One object per class key, built lazily by routeState and dropped as a whole by
     * clearRouteState, which selectEngine calls.
     */
    private final Map<Class<?>, Object> routeStates = new Object2ObjectOpenHashMap<>();
    /**
     * Null means no engine is selected; saved under adaptive_engine only when set.
     */
    private @Nullable ResourceLocation selectedEngine;
    /**
     * Non-null only inside pushPattern, while one registration's dispatch call is running.
     */
    private @Nullable AdaptivePatternProviderRegistration asking;
    private ConnectorPolicy connectorPolicy = ConnectorPolicy.ROUND_ROBIN;
    private boolean blocking;
    private boolean pullMode;
    private boolean filteredImport;
    /**
     * Changed only by advanceRoundRobin and by loading; no wrap or bound is applied here, so it is
     * a running sum of every step passed in.
     */
    private int roundRobin;
    /**
     * Kept at zero or above by addReusableWork.
     */
    private int reusableWork;

    public AdaptivePatternProviderLogic(IManagedGridNode mainNode, PatternProviderLogicHost host) {
        super(mainNode, host);
        this.mainNode = mainNode;
        this.host = host;
        // Four upgrade slots for the adaptive provider block; each change calls saveChanges, which
        // goes to the host.
        this.upgrades = UpgradeInventories.forMachine(DEBlocks.ADAPTIVE_PATTERN_PROVIDER.get(), 4, this::saveChanges);
    }

    /**
     * The dispatch engines in registration order, then AE2's own push when none took the pattern.
     */
    @Override
    public boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder) {
        // Built once per push and shared by the context of every engine asked.
        ItemStack providerStack = new ItemStack(DEBlocks.ADAPTIVE_PATTERN_PROVIDER.get());
        for (AdaptivePatternProviderRegistration registration : PluginRegistries.COMMON.adaptiveDispatch.all()) {
            // Set before the call so that registrationId, and through it isSelected, report this
            // registration while its engine decides. The finally block clears it on return, on
            // false and on a thrown exception alike, so outside a dispatch registrationId falls
            // back to selectedEngine.
            asking = registration;
            try {
                if (registration.dispatch().dispatch(new AdaptivePatternProviderDispatchContext(
                        providerStack, this, patternDetails, inputHolder, this))) {
                    // A taking engine stops the loop: later engines and the default push are never
                    // asked for this pattern.
                    patternSuccess(patternDetails);
                    return true;
                }
            } finally {
                asking = null;
            }
        }
        // Reached when every engine declined, and also when the registry is empty.
        return pushDefault(patternDetails, inputHolder);
    }

    /** The engine this provider dispatches with first; {@code null} for none. */
    public void selectEngine(@Nullable ResourceLocation engine) {
        selectedEngine = engine;
        // Route state objects were built while the previous engine was selected; clearing them
        // makes the new engine start from fresh ones.
        clearRouteState();
        saveChanges();
    }

    public void bindConnector(ConnectorLink link) {
        connectorBindings.add(link);
        saveChanges();
    }

    public void setConnectorPolicy(ConnectorPolicy policy) {
        connectorPolicy = policy;
        saveChanges();
    }

    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
        saveChanges();
    }

    public IUpgradeInventory getUpgrades() {
        return upgrades;
    }

    @Override
    public ResourceLocation registrationId() {
        // Order matters: an asking engine outranks the selection. Example: with engine A selected
        // and B asking, this returns B.
        if (asking != null) {
            return asking.registrationId();
        }
        if (selectedEngine != null) {
            return selectedEngine;
        }
        // isSelected cannot reach this, because it returns false before calling when nothing is
        // selected.
        throw new IllegalStateException("No dispatch engine is asking and none is selected");
    }

    @Override
    public boolean isSelected() {
        // Example: A selected and A asking gives true; A selected and B asking gives false;
        // nothing selected gives false without calling registrationId.
        return selectedEngine != null && selectedEngine.equals(registrationId());
    }

    @Override
    public boolean pushDefault(IPatternDetails patternDetails, KeyCounter[] inputHolder) {
        // Calls the superclass push directly, skipping the engine loop in this class's
        // pushPattern, so an engine that falls back through here does not start the dispatch
        // again.
        return super.pushPattern(patternDetails, inputHolder);
    }

    @Override
    public boolean isActive() {
        // isCraftingLocked is the negation of this.
        return mainNode.isOnline();
    }

    @Override
    public boolean hasPattern(IPatternDetails patternDetails) {
        for (int slot = 0; slot < getPatternInv().size(); slot++) {
            // Matches by the pattern's definition key; a slot that yields no key is skipped, and
            // the first match ends the scan.
            AEItemKey key = AEItemKey.of(getPatternInv().getStackInSlot(slot));
            if (key != null && key.equals(patternDetails.getDefinition())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isCraftingLocked() {
        return !isActive();
    }

    @Override
    public @Nullable Level level() {
        return host.getBlockEntity().getLevel();
    }

    @Override
    public BlockPos providerPos() {
        return host.getBlockEntity().getBlockPos();
    }

    @Override
    public ObjectList<Direction> targetSidesFast() {
        // A copy, so a caller changing the list leaves the host's targets alone.
        return new ObjectArrayList<>(host.getTargets());
    }

    @Override
    public void patternSuccess(IPatternDetails patternDetails) {
        // The set collapses repeats, so pushing the same pattern twice leaves one entry; the node
        // is alerted on every success.
        trackedCrafts.add(patternDetails.getDefinition());
        alertDevice();
    }

    @Override
    public IActionSource actionSource() {
        // A new source each call, naming this logic as the acting machine.
        return IActionSource.ofMachine(this);
    }

    @Override
    public @Nullable IGridNode getActionableNode() {
        return mainNode.getNode();
    }

    @Override
    public PatternProviderReturnInventory returnInventory() {
        return getReturnInv();
    }

    @Override
    public @Nullable MEStorage networkStorage() {
        IGrid grid = mainNode.getGrid();
        // No grid, as when the node is not yet joined to one, gives null rather than an exception.
        return grid == null ? null : grid.getStorageService().getInventory();
    }

    @Override
    public @Nullable IEnergyService energyService() {
        IGrid grid = mainNode.getGrid();
        return grid == null ? null : grid.getEnergyService();
    }

    @Override
    public boolean isBlocking() {
        return blocking;
    }

    /** The inputs of the encoded patterns held, as keys, read from each pattern's encoded contents. */
    @Override
    public ObjectSet<AEKey> patternInputsFast() {
        // Linked set: keys come out in first-seen order and an input shared by several patterns
        // appears once.
        ObjectSet<AEKey> keys = new ObjectLinkedOpenHashSet<>();
        for (int slot = 0; slot < getPatternInv().size(); slot++) {
            ItemStack pattern = getPatternInv().getStackInSlot(slot);
            // Each of the four encodings is read and checked on its own, so a stack carrying more
            // than one adds the inputs of each.
            EncodedProcessingPattern processing = pattern.get(AEComponents.ENCODED_PROCESSING_PATTERN);
            EncodedCraftingPattern crafting = pattern.get(AEComponents.ENCODED_CRAFTING_PATTERN);
            EncodedSmithingTablePattern smithing = pattern.get(AEComponents.ENCODED_SMITHING_TABLE_PATTERN);
            EncodedStonecuttingPattern stonecutting = pattern.get(AEComponents.ENCODED_STONECUTTING_PATTERN);
            if (processing != null) {
                // The sparse list keeps null entries for empty input positions; they are dropped
                // before taking each input's key.
                processing.sparseInputs().stream().filter(Objects::nonNull).forEach(input -> keys.add(input.what()));
            }
            if (crafting != null) {
                // Crafting inputs are item stacks; a stack that converts to no key is dropped.
                crafting.inputs().stream().map(AEItemKey::of).filter(Objects::nonNull).forEach(keys::add);
            }
            if (smithing != null) {
                // Smithing adds its template, base and addition as three keys.
                keys.addAll(List.of(smithing.template(), smithing.base(), smithing.addition()));
            }
            if (stonecutting != null) {
                keys.add(stonecutting.input());
            }
        }
        return keys;
    }

    @Override
    public @Nullable PatternProviderTarget externalTarget(Level level, BlockPos adjPos, Direction adjSide) {
        // Wraps whatever block entity sits at the adjacent position, read from the given level,
        // facing the given side.
        return PatternProviderTarget.get(level, adjPos, level.getBlockEntity(adjPos), adjSide, actionSource());
    }

    @Override
    public @Nullable PatternProviderTarget resolvedTarget(GlobalPos target, Direction resideSide, ServerLevel currentLevel) {
        // The current level is reused when the target is in the same dimension; otherwise the
        // server is asked, and a dimension it cannot supply gives a null target.
        ServerLevel level = currentLevel.dimension().equals(target.dimension())
                ? currentLevel
                : currentLevel.getServer().getLevel(target.dimension());
        return level == null ? null : externalTarget(level, target.pos(), resideSide);
    }

    @Override
    public boolean isBlocked(PatternProviderTarget target) {
        // Blocks only with the flag on and when the target already holds any input of any held
        // pattern; the input set is rebuilt on each call.
        return blocking && target.containsPatternInput(patternInputsFast());
    }

    @Override
    public int roundRobinIndex() {
        return roundRobin;
    }

    @Override
    public void advanceRoundRobin(int deltaSteps) {
        roundRobin += deltaSteps;
        // Saves each step so the index written to NBT keeps up with the running value.
        saveChanges();
    }

    @Override
    public void saveChanges() {
        host.saveChanges();
    }

    @Override
    public void alertDevice() {
        IGridNode node = mainNode.getNode();
        // With no node yet there is nothing to wake and the call does nothing.
        if (node != null) {
            node.getGrid().getTickManager().alertDevice(node);
        }
    }

    @Override
    public boolean isPullModeEnabled() {
        return pullMode;
    }

    @Override
    public boolean isFilteredImportEnabled() {
        return filteredImport;
    }

    @Override
    public ObjectSet<AEKey> trackedCraftsFast() {
        return trackedCrafts;
    }

    @Override
    public ObjectSet<AEKey> outputCacheFast() {
        return outputCache;
    }

    @Override
    public boolean hasAvailableNativeSlot(IPatternDetails patternDetails) {
        // Both must hold: the superclass is not busy and a slot carries this exact pattern.
        return !isBusy() && hasPattern(patternDetails);
    }

    @Override
    public int reusableWorkCount() {
        return reusableWork;
    }

    @Override
    public void addReusableWork(int delta) {
        // Example: at 2, a delta of -5 gives -3, clamped to 0.
        reusableWork = Math.max(0, reusableWork + delta);
    }

    @Override
    public long pendingReusableOperations() {
        // The same counter as reusableWorkCount, widened to long.
        return reusableWork;
    }

    @Override
    public boolean reusableHandoffPrepared() {
        // Needs queued work and a provider that is not busy.
        return reusableWork > 0 && !isBusy();
    }

    @Override
    public int installedSpeedCardCount() {
        return installedUpgradeCount(AEItems.SPEED_CARD);
    }

    @Override
    public int installedUpgradeCount(ItemLike item) {
        return upgrades.getInstalledUpgrades(item);
    }

    @Override
    public ObjectList<ConnectorLink> connectorBindingsFast() {
        return connectorBindings;
    }

    @Override
    public ConnectorPolicy getConnectorPolicy() {
        return connectorPolicy;
    }

    @Override
    public <T> T routeState(Class<T> type, Supplier<? extends T> factory) {
        // The factory runs only when the class has no entry; later calls return that same object
        // until clearRouteState. Example: the first call with a given class builds and stores its
        // object, the second returns it without calling the factory.
        return type.cast(routeStates.computeIfAbsent(type, key -> factory.get()));
    }

    @Override
    public void clearRouteState() {
        routeStates.clear();
    }

    @Override
    public boolean isPatternProviderAttachment(Level level, BlockPos adjPos, @Nullable Direction side) {
        BlockEntity blockEntity = level.getBlockEntity(adjPos);
        // True for a full-block AE2 provider, or for a part host whose part on the given side is
        // an AE2 provider part; the side is passed to getPart as given, null included.
        return blockEntity instanceof PatternProviderBlockEntity
                || blockEntity instanceof IPartHost partHost && partHost.getPart(side) instanceof PatternProviderPart;
    }

    @Override
    public void writeToNBT(CompoundTag tag, HolderLookup.Provider registries) {
        // The superclass data goes into the same tag first; this class's keys are added beside it.
        super.writeToNBT(tag, registries);
        if (selectedEngine != null) {
            tag.putString("adaptive_engine", selectedEngine.toString());
        }
        tag.putString("connector_policy", connectorPolicy.name());
        tag.putBoolean("blocking", blocking);
        tag.putInt("round_robin", roundRobin);
        upgrades.writeToNBT(tag, "upgrades", registries);
    }

    @Override
    public void readFromNBT(CompoundTag tag, HolderLookup.Provider registries) {
        super.readFromNBT(tag, registries);
        // A missing engine key loads as none and a missing policy as ROUND_ROBIN; a policy name
        // that matches no constant makes valueOf throw.
        selectedEngine = tag.contains("adaptive_engine") ? ResourceLocation.parse(tag.getString("adaptive_engine")) : null;
        connectorPolicy = tag.contains("connector_policy") ? ConnectorPolicy.valueOf(tag.getString("connector_policy")) : ConnectorPolicy.ROUND_ROBIN;
        // Absent keys read as false and 0, which matches a new provider.
        blocking = tag.getBoolean("blocking");
        roundRobin = tag.getInt("round_robin");
        upgrades.readFromNBT(tag, "upgrades", registries);
    }
}
