/*
 * Strikes living non-player entities in the block space above it, at most one every
 * STRIKE_INTERVAL ticks, using a fake player that holds the stored weapon. A confirmed kill is
 * turned into output by the extractor rule table for that weapon and entity type. That output is
 * merged with additions from a posted DataExtractorKillEvent and added to the pending output.
 * flush() pushes pending output into the ME network on every tick and on each kill, keeping
 * whatever the network refuses. The weapon and the pending output are saved with the block.
 */
package com.cyledex.data_energistics.common.blockentity.machine;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.blockentity.grid.AENetworkedBlockEntity;

import com.cyledex.data_energistics.api.production.DataExtractorKillEvent;
import com.cyledex.data_energistics.api.production.DataProductionOutput;
import com.cyledex.data_energistics.api.production.rule.DataProductionContext;
import com.cyledex.data_energistics.common.data.DEBlockEntities;
import com.cyledex.data_energistics.configuration.rules.DataExtractorRuleTable;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.items.IItemHandler;

import org.jspecify.annotations.NullMarked;

/**
 * Kills the mobs standing on it with its weapon, as a fake player, and turns each kill into data by the extractor
 * rule table plus what listeners of {@link DataExtractorKillEvent} add. The output goes into its ME network; what the
 * network does not take waits in the extractor and is offered again on later ticks.
 */
@NullMarked
public class DataExtractorBlockEntity extends AENetworkedBlockEntity {
    /** Ticks between two strikes. */
    public static final int STRIKE_INTERVAL = 20;
    /**
     * Fixed profile, so every strike comes from the same named fake player.
     */
    private static final GameProfile PROFILE = new GameProfile(UUID.fromString("6a0e4bb4-2b1f-4d0e-9d5c-2f4b4b7a1e01"), "[Data Extractor]");

    private ItemStack weapon = ItemStack.EMPTY;
    /**
     * Output waiting for network space; flush() shrinks it and extract() grows it.
     */
    private DataProductionOutput pending = DataProductionOutput.empty();
    /**
     * Counts down once per tick; it starts at zero, so the first tick already strikes.
     */
    private int cooldown;

    public DataExtractorBlockEntity(BlockPos pos, BlockState state) {
        super(DEBlockEntities.DATA_EXTRACTOR_BLOCK_ENTITY.get(), pos, state);
    }

    public ItemStack getWeapon() {
        // Returns a copy, so callers cannot change the stored weapon.
        return weapon.copy();
    }

    public void setWeapon(ItemStack weapon) {
        // Stored as a copy and marked for saving.
        this.weapon = weapon.copy();
        saveChanges();
    }

    /** Automation's reach into the weapon slot: one weapon goes in while the slot is empty, and comes out. */
    public IItemHandler getExternalItemHandler() {
        return new IItemHandler() {
            @Override
            public int getSlots() {
                return 1;
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return weapon;
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                // Refuses an empty stack, and refuses anything while a weapon is held.
                if (stack.isEmpty() || !weapon.isEmpty()) {
                    return stack;
                }
                if (!simulate) {
                    setWeapon(stack.copyWithCount(1));
                }
                // Takes exactly one: inserting 16 stores 1 and hands back 15, and the same 15 come
                // back when simulating.
                return stack.copyWithCount(stack.getCount() - 1);
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                // Any positive amount takes the whole weapon, since the slot holds at most one.
                ItemStack taken = amount > 0 ? getWeapon() : ItemStack.EMPTY;
                if (!simulate && !taken.isEmpty()) {
                    setWeapon(ItemStack.EMPTY);
                }
                return taken;
            }

            @Override
            public int getSlotLimit(int slot) {
                return 1;
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return true;
            }
        };
    }

    /** Output produced but not yet taken by the network. */
    public DataProductionOutput getPendingOutput() {
        return pending;
    }

    public void serverTick() {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Flushing runs on every tick, also during cooldown, so waiting output is retried as soon
        // as the network can take it.
        flush();
        // After a strike the cooldown is 20; the next 19 ticks bring it down to 1 and return, and
        // the 20th tick reaches 0 and strikes.
        if (--cooldown > 0) {
            return;
        }
        // Reset even when no target is found, so the area is checked once per interval.
        cooldown = STRIKE_INTERVAL;
        for (LivingEntity target : serverLevel.getEntitiesOfClass(LivingEntity.class, new AABB(worldPosition.above()),
                entity -> entity.isAlive() && !(entity instanceof Player))) {
            // Only the first matching entity is struck per interval.
            extract(serverLevel, target);
            return;
        }
    }

    /**
     * Strikes the target with the whole of its health. A kill yields the rules' output for the weapon and the target,
     * and the event's additions; both wait for the network.
     */
    public DataProductionOutput extract(ServerLevel level, LivingEntity target) {
        FakePlayer attacker = FakePlayerFactory.get(level, PROFILE);
        attacker.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        DamageSource source = level.damageSources().playerAttack(attacker);
        float health = target.getHealth();
        // The context is taken before the hit, with the experience reward and the health at that
        // moment.
        DataProductionContext context = new DataProductionContext(target.getExperienceReward(level, attacker), health, health);
        // A hit that is refused, or that leaves the target alive, yields nothing and leaves
        // pending untouched.
        if (!target.hurt(source, health) || !target.isDeadOrDying()) {
            return DataProductionOutput.empty();
        }
        EntityType<?> type = target.getType();
        DataProductionOutput output = type == null ? DataProductionOutput.empty()
                : DataExtractorRuleTable.current().extractorRules(weapon, EntityType.getKey(type)).evaluate(context);
        DataExtractorKillEvent event = NeoForge.EVENT_BUS.post(new DataExtractorKillEvent(this, level, target, attacker, weapon, source));
        // Listener additions are merged with the rule output before it is queued.
        output = output.merge(event.buildAdditionalOutput());
        pending = pending.merge(output);
        flush();
        saveChanges();
        // Returns what this kill produced, not what reached the network.
        return output;
    }

    /** Inserts what waits into the network, as far as it goes. */
    private void flush() {
        IGrid grid = getMainNode().getGrid();
        if (pending.isEmpty() || grid == null || !getMainNode().isOnline()) {
            return;
        }
        DataProductionOutput.Accumulator left = DataProductionOutput.accumulator();
        boolean changed = false;
        // Each key is inserted on its own: pending 100 of a key with room for 60 leaves 40 to
        // wait.
        for (var entry : pending.amounts().object2LongEntrySet()) {
            AEKey key = entry.getKey();
            long inserted = grid.getStorageService().getInventory().insert(key, entry.getLongValue(), Actionable.MODULATE, IActionSource.ofMachine(this));
            changed |= inserted > 0;
            if (inserted < entry.getLongValue()) {
                left.add(key, entry.getLongValue() - inserted);
            }
        }
        // Replaces pending entirely with the leftovers, so amounts already inserted are never
        // offered twice.
        pending = left.build();
        if (changed) {
            // Saved only when something moved.
            saveChanges();
        }
    }

    @Override
    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        super.loadTag(data, registries);
        // A missing weapon tag reads as an empty stack.
        weapon = ItemStack.parseOptional(registries, data.getCompound("weapon"));
        pending = DataProductionOutput.readFromNbt(registries, data.getList("pending", Tag.TAG_COMPOUND));
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        // An empty weapon is not written.
        if (!weapon.isEmpty()) {
            data.put("weapon", weapon.save(registries));
        }
        data.put("pending", pending.writeToNbt(registries));
    }
}
