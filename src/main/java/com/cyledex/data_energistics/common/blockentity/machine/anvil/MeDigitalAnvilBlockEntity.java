/*
 * An ME network block entity that holds an anvil payment and, on server ticks, refunds anything
 * pending to its grid once the node is online. A failed refund sets a fault flag that blocks all
 * later refund attempts. The payment and fault flag are saved and loaded with the block. A normal
 * break drops outstanding resource refunds as wrapped generic stacks, but a break after
 * saveForFalling drops none. Dismantling copies three research components onto the item.
 */
package com.cyledex.data_energistics.common.blockentity.machine.anvil;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.security.IActionSource;
import appeng.api.orientation.BlockOrientation;
import appeng.api.stacks.GenericStack;
import appeng.api.util.AECableType;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.util.SettingsFrom;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.anvil.payment.DigitalAnvilPayment;
import com.cyledex.data_energistics.common.data.DEBlockEntities;
import com.cyledex.data_energistics.common.data.DEDataComponents;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class MeDigitalAnvilBlockEntity extends AENetworkedBlockEntity {
    /**
     * Saved through its own save and load calls inside this entity's tag.
     */
    private final DigitalAnvilPayment payment = new DigitalAnvilPayment();
    /**
     * Once true, serverTick skips refunds; persisted under "anvil_faulted".
     */
    private boolean faulted;
    /**
     * Not persisted, and only set by saveForFalling. The captured tag already carries the payment
     * state, so addAdditionalDrops skips refund drops rather than also handing them out as items.
     */
    private boolean falling;

    public MeDigitalAnvilBlockEntity(BlockPos pos, BlockState state) {
        super(DEBlockEntities.ME_DIGITAL_ANVIL.get(), pos, state);
        // Needs a channel to come online, and draws no idle power.
        getMainNode().setFlags(GridFlags.REQUIRE_CHANNEL).setIdlePowerUsage(0.0D);
    }

    @Override
    public EnumSet<Direction> getGridConnectableSides(BlockOrientation orientation) {
        // Cables can attach from below only.
        return EnumSet.of(Direction.DOWN);
    }

    public AECableType getCableConnectionType(Direction side) {
        return AECableType.SMART;
    }

    @Override
    public void onMainNodeStateChanged(IGridNodeListener.State reason) {
        // Marks the block changed whenever the grid node's state changes.
        setChanged();
    }

    public DigitalAnvilPayment payment() {
        return this.payment;
    }

    public boolean faulted() {
        return this.faulted;
    }

    /**
     * Captures the full saved state, including the payment, before flagging the block as falling.
     */
    public CompoundTag saveForFalling(HolderLookup.Provider registries) {
        CompoundTag data = this.saveWithoutMetadata(registries);
        this.falling = true;
        return data;
    }

    /**
     * Sets the flag and saves it before logging, so the stop survives a reload; the exception is
     * logged with its stack trace.
     */
    public void fault(RuntimeException error) {
        this.faulted = true;
        this.saveChanges();
        Data_Energistics.LOGGER.error(
                "Stopped ME digital anvil at {} after a payment or operation failure", this.worldPosition, error);
    }

    public void serverTick() {
        var grid = getMainNode().getGrid();
        // Refunds only when all four hold: not faulted, something pending, a grid present and the
        // node online.
        if (!this.faulted && this.payment.pending() && grid != null && getMainNode().isOnline()) {
            try {
                // saveChanges is passed as a callback so the payment can persist progress as it
                // refunds.
                this.payment.refund(grid, IActionSource.ofMachine(this), this::saveChanges);
            } catch (RuntimeException error) {
                // Any runtime failure from refund stops the machine rather than retrying every
                // tick.
                this.fault(error);
            }
        }
    }

    @Override
    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Payment fields go into the same tag as the base entity data.
        this.payment.save(tag, registries);
        tag.putBoolean("anvil_faulted", this.faulted);
    }

    @Override
    public void loadTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadTag(tag, registries);
        this.payment.load(tag, registries);
        // An absent key reads as false, so older saves load unfaulted.
        this.faulted = tag.getBoolean("anvil_faulted");
    }

    @Override
    public void exportSettings(SettingsFrom from, DataComponentMap.Builder builder, @Nullable Player player) {
        super.exportSettings(from, builder, player);
        // Research components are copied only when the block is dismantled into an item.
        if (from == SettingsFrom.DISMANTLE_ITEM) {
            builder.set(DEDataComponents.RESEARCH_UPGRADES.get(), this.components()
                    .get(DEDataComponents.RESEARCH_UPGRADES.get()));
            builder.set(DEDataComponents.RESEARCH_EXCLUSIONS.get(), this.components()
                    .get(DEDataComponents.RESEARCH_EXCLUSIONS.get()));
            builder.set(DEDataComponents.RESEARCH_INSTANT.get(), this.components()
                    .get(DEDataComponents.RESEARCH_INSTANT.get()));
        }
    }

    @Override
    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
        if (this.falling) {
            return;
        }
        super.addAdditionalDrops(level, pos, drops);
        // Each refund entry becomes one wrapped stack; an entry with amount 64 yields a single
        // item carrying 64 of that resource.
        for (var entry : this.payment.resourceRefunds().object2LongEntrySet()) {
            drops.add(GenericStack.wrapInItemStack(entry.getKey(), entry.getLongValue()));
        }
    }
}
