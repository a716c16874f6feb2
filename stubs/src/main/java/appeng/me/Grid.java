// Stand-in for AE2's Grid: a small in-memory network. Storage holds any amount of any key; energy
// is a single buffer; crafting knows the patterns and CPUs it was given, plans against storage at
// once, and starts a submitted job on the first idle CPU.
package appeng.me;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.CraftingJobStatus;
import appeng.api.networking.crafting.CraftingSubmitErrorCode;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.crafting.ICraftingSimulationRequester;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class Grid implements IGrid {
    private final KeyCounter stored = new KeyCounter();
    private final Map<AEKey, KeyCounter> patterns = new LinkedHashMap<>();
    private final List<Cpu> cpus = new ArrayList<>();
    private final List<Runnable> powerListeners = new ArrayList<>();
    private double storedPower;

    private final MEStorage inventory = new MEStorage() {
        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            if (mode == Actionable.MODULATE) stored.add(what, amount);
            return amount;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            long taken = Math.min(amount, stored.get(what));
            if (mode == Actionable.MODULATE && taken > 0) {
                stored.remove(what, taken);
                stored.removeZeros();
            }
            return taken;
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            out.addAll(stored);
        }
    };

    private final IEnergyService energy = new IEnergyService() {
        @Override
        public double extractAEPower(double amount, Actionable mode, PowerMultiplier multiplier) {
            double wanted = multiplier.multiply(amount);
            double taken = Math.min(wanted, storedPower);
            if (mode == Actionable.MODULATE) setPower(storedPower - taken);
            return multiplier.divide(taken);
        }

        @Override
        public double injectPower(double amount, Actionable mode) {
            if (mode == Actionable.MODULATE) setPower(storedPower + amount);
            return 0;
        }

        @Override
        public double getStoredPower() {
            return storedPower;
        }

        @Override
        public boolean isNetworkPowered() {
            return storedPower > 0;
        }
    };

    private final ICraftingService crafting = new ICraftingService() {
        @Override
        public boolean isCraftable(AEKey what) {
            return patterns.containsKey(what);
        }

        @Override
        public Future<ICraftingPlan> beginCraftingCalculation(Level level, ICraftingSimulationRequester simRequester, AEKey what,
                long amount, CalculationStrategy strategy) {
            KeyCounter used = new KeyCounter();
            KeyCounter missing = new KeyCounter();
            KeyCounter perUnit = patterns.get(what);
            if (perUnit == null) {
                missing.add(what, amount);
            } else {
                for (var input : perUnit) {
                    long needed = Math.multiplyExact(input.getLongValue(), amount);
                    long available = Math.min(needed, stored.get(input.getKey()));
                    if (available > 0) used.add(input.getKey(), available);
                    if (needed > available) missing.add(input.getKey(), needed - available);
                }
            }
            return CompletableFuture.completedFuture(new Plan(new GenericStack(what, amount), !missing.isEmpty(), used, missing));
        }

        @Override
        public ICraftingSubmitResult submitJob(ICraftingPlan job, @Nullable ICraftingRequester requestingMachine, @Nullable ICraftingCPU target,
                boolean prioritizePower, IActionSource src) {
            if (job.simulation()) return () -> CraftingSubmitErrorCode.INCOMPLETE_PLAN;
            if (cpus.isEmpty()) return () -> CraftingSubmitErrorCode.NO_CPU_FOUND;
            Cpu cpu = cpus.stream().filter(candidate -> !candidate.isBusy()).findFirst().orElse(null);
            if (cpu == null) return () -> CraftingSubmitErrorCode.CPU_BUSY;
            for (var input : job.usedItems()) {
                if (inventory.extract(input.getKey(), input.getLongValue(), Actionable.SIMULATE, src) < input.getLongValue()) {
                    return () -> CraftingSubmitErrorCode.MISSING_INGREDIENT;
                }
            }
            job.usedItems().forEach(input -> inventory.extract(input.getKey(), input.getLongValue(), Actionable.MODULATE, src));
            cpu.job = new CraftingJobStatus(job.finalOutput(), job.finalOutput().amount(), 0, 0);
            return () -> null;
        }

        @Override
        public ImmutableSet<ICraftingCPU> getCpus() {
            return ImmutableSet.copyOf(cpus);
        }
    };

    private void setPower(double power) {
        boolean was = storedPower > 0;
        storedPower = power;
        if (was != storedPower > 0) powerListeners.forEach(Runnable::run);
    }

    void addPowerListener(Runnable listener) {
        powerListeners.add(listener);
    }

    /** Stand-in only: a pattern making one output from the given inputs. */
    public void addPattern(AEKey output, KeyCounter inputsPerUnit) {
        patterns.put(output, inputsPerUnit);
    }

    /** Stand-in only: adds an idle crafting CPU. */
    public void addCpu() {
        cpus.add(new Cpu());
    }

    @Override
    public IStorageService getStorageService() {
        return () -> inventory;
    }

    @Override
    public IEnergyService getEnergyService() {
        return energy;
    }

    @Override
    public ICraftingService getCraftingService() {
        return crafting;
    }

    private record Plan(GenericStack finalOutput, boolean simulation, KeyCounter usedItems, KeyCounter missingItems) implements ICraftingPlan {
    }

    private static final class Cpu implements ICraftingCPU {
        private @Nullable CraftingJobStatus job;

        @Override
        public boolean isBusy() {
            return job != null;
        }

        @Override
        public @Nullable CraftingJobStatus getJobStatus() {
            return job;
        }
    }
}
