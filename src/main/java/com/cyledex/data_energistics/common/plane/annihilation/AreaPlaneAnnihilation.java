/*
 * Runs an area annihilation plane once per call to tick. For each working cell of the layout it
 * finds a target position and pulls matching dropped items there into the network. If the target
 * holds a matching fluid source, it tries to pick up the fluid; otherwise it breaks the block
 * through a harvester kept for that slot. Harvesters and fluid strategies are cached by slot index
 * and cleared together when facing, owner or enchantments change, because each one was built with
 * those values. An upward plane at the top of the world instead adds up elapsed ticks and inserts
 * sky dust.
 */
package com.cyledex.data_energistics.common.plane.annihilation;

import appeng.api.behaviors.PickupStrategy;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.StorageHelper;
import appeng.core.AEConfig;
import appeng.core.definitions.AEItems;
import appeng.parts.automation.FluidPickupStrategy;
import appeng.parts.automation.ItemPickupStrategy;
import appeng.util.Platform;

import com.cyledex.data_energistics.common.blockentity.plane.AreaPlaneBlockEntity;
import com.cyledex.data_energistics.common.plane.configuration.PlaneConfiguration;
import com.cyledex.data_energistics.common.plane.model.PlaneLayout;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

public final class AreaPlaneAnnihilation {
    /**
     * Number of accumulated ticks that buy one unit of sky dust.
     */
    private static final int SKY_DUST_INTERVAL = 200;

    private final AreaPlaneBlockEntity host;
    /**
     * Block harvesters keyed by working-cell slot, built lazily by computeIfAbsent in tick.
     */
    private final Int2ObjectMap<PlaneBlockHarvest> harvests = new Int2ObjectOpenHashMap<>();
    private final Int2ObjectMap<FluidPickupStrategy> fluidHarvests = new Int2ObjectOpenHashMap<>();
    private @Nullable Direction facing;
    private @Nullable UUID owner;
    private ItemEnchantments enchantments = ItemEnchantments.EMPTY;
    /**
     * Ticks carried toward the next sky dust; reset to zero on every tick that harvests instead.
     */
    private int generationTicks;

    public AreaPlaneAnnihilation(AreaPlaneBlockEntity host) {
        this.host = host;
    }

    public void tick(ServerLevel level, PlaneLayout layout, PlaneConfiguration configuration, IGrid grid,
            IActionSource source, @Nullable UUID owner, int elapsedTicks) {
        var enchantments = host.getEnchantments();
        // The cached strategies captured facing, enchantments and owner when they were built, so a
        // change in any of them discards both caches before use.
        if (facing != layout.facing() || !Objects.equals(this.owner, owner) || !this.enchantments.equals(enchantments)) {
            harvests.clear();
            fluidHarvests.clear();
            facing = layout.facing();
            this.owner = owner;
            this.enchantments = enchantments;
        }

        // An upward-facing plane at the top of the world produces sky dust instead of harvesting
        if (AEConfig.instance().isAnnihilationPlaneSkyDustGenerationEnabled()
                && layout.facing() == Direction.UP
                && host.getBlockPos().getY() + 1 >= level.getMaxBuildHeight()) {
            generateSkyDust(configuration, grid, source, elapsedTicks);
            return;
        }
        generationTicks = 0;

        for (int slot = 0; slot < layout.variant().getWorkingCellCount(); ++slot) {
            var target = layout.targetPosition(host.getBlockPos(), slot);
            // Skips targets outside build height, beyond the world border or in unloaded chunks;
            // shifting block x and z right by 4 gives chunk coordinates, since a chunk is 16
            // blocks wide.
            if (level.isOutsideBuildHeight(target)
                    || !level.getWorldBorder().isWithinBounds(target)
                    || !level.getChunkSource().hasChunk(target.getX() >> 4, target.getZ() >> 4)) {
                continue;
            }

            for (var item : level.getEntitiesOfClass(ItemEntity.class, new AABB(target))) {
                // The box query can return entities that merely overlap the block, so only
                // entities whose position lies inside the target block are recovered.
                if (item.isAlive() && BlockPos.containing(item.position()).equals(target)
                        && configuration.matches(item.getItem())
                        && !ItemPickupStrategy.isItemBlacklisted(item.getItem().getItem())) {
                    PlaneBlockHarvest.recover(item, grid, source);
                }
            }

            var fluid = level.getFluidState(target);
            if (fluid.isSource() && configuration.matches(AEFluidKey.of(fluid.getType()))
                    && level.mayInteract(Platform.getFakePlayer(level, owner), target)) {
                var strategy = fluidHarvests.computeIfAbsent(slot,
                        ignored -> new FluidPickupStrategy(level, target, layout.facing().getOpposite(), host,
                                enchantments, owner));
                // The sink checks the filter again and returns 0 for a rejected key, so nothing is
                // stored for it.
                var result = strategy.tryPickup(grid.getEnergyService(), (key, amount, mode) -> configuration
                        .matches(key)
                                ? StorageHelper.poweredInsert(grid.getEnergyService(), grid.getStorageService()
                                        .getInventory(), key, amount, source, mode)
                                : 0);
                // Any result other than CANT_PICKUP means the fluid step handled this slot, so the
                // block is not also broken this tick.
                if (result != PickupStrategy.Result.CANT_PICKUP) {
                    continue;
                }
            }

            var harvest = harvests.computeIfAbsent(slot,
                    ignored -> new PlaneBlockHarvest(level, target, layout.facing().getOpposite(), host, enchantments, owner));
            harvest.harvest(configuration, grid, source);
        }
    }

    private void generateSkyDust(PlaneConfiguration configuration, IGrid grid, IActionSource source, int elapsedTicks) {
        generationTicks += elapsedTicks;
        if (generationTicks < SKY_DUST_INTERVAL) {
            return;
        }
        // Example: with 450 accumulated ticks, amount is 2 and 50 ticks carry over to the next
        // call.
        var amount = generationTicks / SKY_DUST_INTERVAL;
        generationTicks %= SKY_DUST_INTERVAL;
        var dust = AEItemKey.of(AEItems.SKY_DUST);
        // If the filter rejects sky dust, the ticks are still used up and nothing is inserted.
        if (configuration.matches(dust)) {
            StorageHelper.poweredInsert(grid.getEnergyService(), grid.getStorageService().getInventory(), dust, amount,
                    source);
        }
    }
}
