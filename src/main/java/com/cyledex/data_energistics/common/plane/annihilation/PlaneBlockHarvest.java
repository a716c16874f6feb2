/*
 * Breaks one target block into the ME network. It reuses the blacklist, drop and energy helpers of
 * AE2's item pickup strategy. harvest checks several conditions in order: the block can be broken,
 * it matches a block filter, the owner's fake player may interact, there is enough power, and
 * every drop fits in a simulated insert. Only after all pass does it post a break event, destroy
 * the block, draw the break power and insert the drops, spawning whatever does not fit. Item
 * entities that appear during the break are then collected, while those already present are left
 * alone. recover is also used by the area plane for loose items.
 */
package com.cyledex.data_energistics.common.plane.annihilation;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.StorageHelper;
import appeng.parts.automation.ItemPickupStrategy;
import appeng.util.Platform;

import com.cyledex.data_energistics.common.plane.configuration.PlaneConfiguration;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.jspecify.annotations.Nullable;

final class PlaneBlockHarvest extends ItemPickupStrategy {
    private final ServerLevel level;
    private final BlockPos target;
    private final @Nullable UUID owner;

    PlaneBlockHarvest(ServerLevel level, BlockPos target, Direction side, BlockEntity host,
            ItemEnchantments enchantments, @Nullable UUID owner) {
        super(level, target, side, host, enchantments, owner);
        this.level = level;
        this.target = target;
        this.owner = owner;
    }

    void harvest(PlaneConfiguration configuration, IGrid grid, IActionSource source) {
        var state = level.getBlockState(target);
        // Air, liquid blocks, unbreakable blocks (negative destroy speed) and blacklisted blocks
        // are never broken.
        if (state.isAir() || state.getBlock() instanceof LiquidBlock || state.getDestroySpeed(level, target) < 0
                || isBlockBlacklisted(state.getBlock())) {
            return;
        }

        // An empty filter set matches every block; otherwise a filter must be an item key whose
        // block item places this block, so fluid filters never match here.
        var matchedBlock = configuration.filters().isEmpty();
        for (var filter : configuration.filters().values()) {
            if (filter instanceof AEItemKey itemKey && itemKey.getItem() instanceof BlockItem blockItem
                    && state.is(blockItem.getBlock())) {
                matchedBlock = true;
                break;
            }
        }
        if (!matchedBlock) {
            return;
        }

        var player = Platform.getFakePlayer(level, owner);
        if (!level.mayInteract(player, target)) {
            return;
        }

        var drops = obtainBlockDrops(level, target);
        var breakPower = calculateEnergyUsage(level, target, drops);
        long transferRequirement = 0;
        // Drops of the same kind are summed, so two stacks of 32 of one item become one
        // requirement of 64 and the simulation checks their combined space.
        var requirements = new Object2LongOpenHashMap<AEItemKey>();
        for (var drop : drops) {
            requirements.addTo(AEItemKey.of(drop), drop.getCount());
            transferRequirement += drop.getCount();
        }

        // One power unit is added per dropped item, so a break that yields 3 items needs the break
        // cost plus 3; the 0.01 margin absorbs floating-point error in the simulated extraction.
        var requiredPower = breakPower + transferRequirement;
        if (grid.getEnergyService().extractAEPower(requiredPower, Actionable.SIMULATE, PowerMultiplier.CONFIG)
                < requiredPower - 0.01) {
            return;
        }

        // Only break the block when every drop fits into the network
        var inventory = grid.getStorageService().getInventory();
        for (var requirement : requirements.object2LongEntrySet()) {
            if (inventory.insert(requirement.getKey(), requirement.getLongValue(), Actionable.SIMULATE, source)
                    < requirement.getLongValue()) {
                return;
            }
        }

        // Another handler may cancel the event or change the block, so the state is compared again
        // before destroying.
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, target, state, player)).isCanceled()
                || level.getBlockState(target) != state) {
            return;
        }

        var capture = new AABB(target).inflate(0.2);
        // IDs of item entities already near the target, so the pickup after the break only takes
        // new ones.
        var existingEntities = new IntOpenHashSet();
        for (var item : level.getEntitiesOfClass(ItemEntity.class, capture)) {
            existingEntities.add(item.getId());
        }
        if (!level.destroyBlock(target, false, player)) {
            return;
        }

        // Only the break cost is drawn here; insert goes through poweredInsert, which draws power
        // for what it stores.
        grid.getEnergyService().extractAEPower(breakPower, Actionable.MODULATE, PowerMultiplier.CONFIG);

        for (var drop : drops) {
            var inserted = insert(drop, grid, source);
            if (inserted < drop.getCount()) {
                // The part that did not fit is spawned at the block centre and recorded as
                // existing, so the pickup loop below does not retry it.
                drop.shrink(inserted);
                var remainder = new ItemEntity(level, target.getX() + 0.5, target.getY() + 0.5, target.getZ() + 0.5,
                        drop);
                level.addFreshEntity(remainder);
                existingEntities.add(remainder.getId());
            }
        }

        // Pick up items that appeared while the block was destroyed
        for (var item : level.getEntitiesOfClass(ItemEntity.class, capture)) {
            if (!existingEntities.contains(item.getId())
                    && configuration.matches(item.getItem())
                    && !isItemBlacklisted(item.getItem().getItem())) {
                recover(item, grid, source);
            }
        }
    }

    /**
     * A partial insert shrinks the entity's stack; the entity is discarded only once its stack is
     * empty.
     */
    static void recover(ItemEntity item, IGrid grid, IActionSource source) {
        var inserted = insert(item.getItem(), grid, source);
        if (inserted == 0) {
            return;
        }
        item.getItem().shrink(inserted);
        if (item.getItem().isEmpty()) {
            item.discard();
        }
    }

    /**
     * The inserted amount is at most the stack count, so the cast to int cannot overflow.
     */
    private static int insert(ItemStack stack, IGrid grid, IActionSource source) {
        return (int) StorageHelper.poweredInsert(grid.getEnergyService(), grid.getStorageService().getInventory(),
                AEItemKey.of(stack), stack.getCount(), source);
    }
}
