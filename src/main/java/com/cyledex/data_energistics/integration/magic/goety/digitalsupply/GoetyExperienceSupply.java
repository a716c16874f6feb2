/*
 * Tops up a caster's experience from AE2 networks around a Goety altar when the levels already
 * taken fall short of an enchant ritual's cost. The shortfall becomes a raw point count. A cube
 * around the altar is scanned for active Digital Supply Interfaces, keeping one per grid. Each is
 * simulated, and only if the simulated total covers the request are extractions committed in turn
 * and the points granted. A failure during commit reinserts what was already taken, in reverse
 * order.
 */
package com.cyledex.data_energistics.integration.magic.goety.digitalsupply;

import appeng.api.networking.IGrid;

import com.Polarice3.Goety.common.ritual.EnchantItemRitual;
import com.cyledex.data_energistics.api.registry.digitalsupply.DigitalSupplyInterfaceTarget;
import com.cyledex.data_energistics.api.registry.digitalsupply.DigitalSupplyTransferContext;
import com.cyledex.data_energistics.integration.ae.ae2.key.ExperienceKey;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class GoetyExperienceSupply {
    /**
     * A radius of 7 scans a 15×15×15 cube, which is 3375 positions.
     */
    private static final int SEARCH_RADIUS = 7;
    /**
     * Keeps the request within int, because the grant goes through giveExperiencePoints.
     */
    private static final long MAX_TRANSFER = Integer.MAX_VALUE;

    private GoetyExperienceSupply() {
    }

    public static boolean ensureExperience(
            ServerLevel level,
            BlockPos altarPosition,
            EnchantItemRitual ritual,
            ItemStack activation,
            Player caster,
            int experienceTaken) {
        var requiredLevel = Math.max(0, ritual.getLevelCost(activation));
        // For example, a cost of 5 with 3 levels taken leaves a shortage of 2.
        var levelShortage = Math.max(0, requiredLevel - Math.max(0, experienceTaken));
        if (levelShortage == 0) {
            return true;
        }

        // Asks for the points needed to reach level shortage + 1. A caster already at or above
        // that level needs nothing, so true is returned.
        long requiredRawXp = rawExperienceToLevel(caster, levelShortage + 1);
        if (requiredRawXp <= 0) {
            return true;
        }
        return transferExperience(level, altarPosition, caster, requiredRawXp);
    }

    /**
     * Adds the unfilled part of the current level to the full cost of each level in between. For
     * example, a caster at level 0 with no progress needs 7 + 9 + 11 = 27 points to reach level 3.
     * addExact throws ArithmeticException on overflow.
     */
    public static long rawExperienceToLevel(Player player, int targetLevel) {
        if (targetLevel <= player.experienceLevel) {
            return 0;
        }

        long result = (long) Math.ceil(Math.max(0D,
                (1D - player.experienceProgress) * player.getXpNeededForNextLevel()));
        for (int level = player.experienceLevel + 1; level < targetLevel; level++) {
            result = Math.addExact(result, xpNeededForLevel(level));
        }
        return result;
    }

    private static boolean transferExperience(
            ServerLevel level,
            BlockPos center,
            Player caster,
            long requested) {
        // Requests above int range are refused before any network is touched.
        if (requested <= 0 || requested > MAX_TRANSFER) {
            return false;
        }

        var supplies = findSupplies(level, center);
        if (supplies.isEmpty()) {
            return false;
        }

        // First pass: each supply is simulated for the whole request, and its answer is stored for
        // the commit pass.
        long simulated = 0;
        for (var supply : supplies) {
            long amount = supply.context().simulateNetworkExtract(ExperienceKey.INSTANCE, requested);
            // Bad simulation results are thrown here, outside the try, so no rollback runs. None
            // is needed, since nothing has been extracted yet.
            if (amount < 0 || amount > requested) {
                throw new IllegalStateException(
                        "Digital Supply Interface returned an invalid simulated experience amount");
            }
            supply.simulated(amount);
            simulated = Math.addExact(simulated, amount);
        }
        // If all grids together cannot cover the request, nothing is extracted.
        if (simulated < requested) {
            return false;
        }

        long remaining = requested;
        try {
            for (var supply : supplies) {
                // Each supply gives its simulated amount or whatever is still needed. For example,
                // with a request of 27 and supplies simulating 20 and 15, the commits are 20 then
                // 7.
                long planned = Math.min(supply.simulated(), remaining);
                if (planned <= 0) {
                    continue;
                }
                long amount = supply.context().commitNetworkExtract(ExperienceKey.INSTANCE, planned);
                if (amount < 0 || amount > planned) {
                    throw new IllegalStateException(
                            "Digital Supply Interface returned an invalid experience amount");
                }
                // The amount is recorded before the mismatch check, so rollback returns even a
                // partial extraction.
                supply.committed(amount);
                if (amount != planned) {
                    throw new IllegalStateException(
                            "Digital Supply Interface experience changed during an atomic commit");
                }
                remaining -= amount;
                if (remaining == 0) {
                    break;
                }
            }
            if (remaining != 0) {
                throw new IllegalStateException(
                        "Digital Supply Interface experience commit was incomplete");
            }

            // toIntExact cannot fail, because requested is capped at MAX_TRANSFER. The grant comes
            // only after every commit has succeeded.
            caster.giveExperiencePoints(Math.toIntExact(requested));
            return true;
        } catch (RuntimeException exception) {
            rollback(supplies, exception);
            return false;
        }
    }

    /**
     * putIfAbsent keeps the first interface found per grid, so one network is never simulated or
     * drained twice. The list follows the map's iteration order, not the scan order. Unloaded
     * positions, inactive nodes, and targets without a grid or storage are skipped.
     */
    private static ObjectList<Supply> findSupplies(ServerLevel level, BlockPos center) {
        var byGrid = new Reference2ObjectOpenHashMap<IGrid, Supply>();
        var min = center.offset(-SEARCH_RADIUS, -SEARCH_RADIUS, -SEARCH_RADIUS);
        var max = center.offset(SEARCH_RADIUS, SEARCH_RADIUS, SEARCH_RADIUS);
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    var position = new BlockPos(x, y, z);
                    if (!level.isLoaded(position)) {
                        continue;
                    }
                    var blockEntity = level.getBlockEntity(position);
                    if (!(blockEntity instanceof DigitalSupplyInterfaceTarget target)) {
                        continue;
                    }
                    var node = target.gridNode();
                    if (node != null
                            && node.isActive()
                            && node.getGrid() != null
                            && target.networkStorage() != null) {
                        var grid = node.getGrid();
                        byGrid.putIfAbsent(grid, new Supply(target.transferContext()));
                    }
                }
            }
        }
        return new ObjectArrayList<>(byGrid.values());
    }

    /**
     * Reinserts committed amounts from the last supply back to the first. It stops at the first
     * reinsert that fails or falls short and throws. Supplies earlier in the list are then left
     * drained.
     */
    private static void rollback(ObjectList<Supply> supplies, RuntimeException cause) {
        RuntimeException failure = null;
        for (int index = supplies.size() - 1; index >= 0; index--) {
            var supply = supplies.get(index);
            if (supply.committed() <= 0) {
                continue;
            }
            try {
                long inserted = supply.context().commitNetworkInsert(
                        ExperienceKey.INSTANCE,
                        supply.committed());
                if (inserted != supply.committed()) {
                    failure = new IllegalStateException(
                            "Failed to roll back committed Goety experience",
                            cause);
                    break;
                }
            } catch (RuntimeException exception) {
                failure = new IllegalStateException(
                        "Failed to roll back committed Goety experience",
                        exception);
                break;
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    /**
     * Uses the same piecewise formula as vanilla's per-level experience cost. For example, level
     * 20 costs 37 + 5 × 5 = 62.
     */
    private static int xpNeededForLevel(int level) {
        if (level >= 30) {
            return 112 + (level - 30) * 9;
        }
        if (level >= 15) {
            return 37 + (level - 15) * 5;
        }
        return 7 + level * 2;
    }

    /**
     * Per-grid transfer state: the context, the amount promised by simulation, and the amount
     * actually extracted, which rollback uses.
     */
    private static final class Supply {
        private final DigitalSupplyTransferContext context;
        private long simulated;
        private long committed;

        private Supply(DigitalSupplyTransferContext context) {
            this.context = context;
        }

        private DigitalSupplyTransferContext context() {
            return context;
        }

        private long simulated() {
            return simulated;
        }

        private void simulated(long amount) {
            simulated = amount;
        }

        private long committed() {
            return committed;
        }

        private void committed(long amount) {
            committed = amount;
        }
    }
}
