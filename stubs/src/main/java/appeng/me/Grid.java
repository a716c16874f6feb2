// Stand-in for AE2's Grid: a small in-memory network. Storage holds up to a number of units (all keys
// together; any amount unless given) and energy up to a number of AE; crafting knows the patterns and
// CPUs it was given, plans against storage at once, and starts a submitted job on the first idle CPU.
// A program creates one and hands it to the nodes that join it.
package appeng.me;

import appeng.api.config.Actionable;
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
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyFilter;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.me.service.EnergyService;
import appeng.me.service.StorageService;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class Grid implements IGrid {
    private final StorageService storage;
    private final EnergyService energy;
    private final Map<AEKey, KeyCounter> patterns = new LinkedHashMap<>();
    private final List<Cpu> cpus = new ArrayList<>();
    private final Set<Object> machines = new LinkedHashSet<>();

    public Grid() {
        this(Long.MAX_VALUE, Double.MAX_VALUE);
    }

    public Grid(long storageCapacity, double energyCapacity) {
        this.storage = new StorageService(storageCapacity);
        this.energy = new EnergyService(energyCapacity);
    }

    private final ICraftingService crafting = new ICraftingService() {
        @Override
        public boolean isCraftable(AEKey what) {
            return patterns.containsKey(what);
        }

        /** Each added pattern as a processing pattern of its inputs for one output. */
        @Override
        public java.util.Collection<appeng.api.crafting.IPatternDetails> getCraftingFor(AEKey whatToCraft) {
            KeyCounter perUnit = patterns.get(whatToCraft);
            if (perUnit == null) return List.of();
            List<GenericStack> inputs = new ArrayList<>();
            perUnit.forEach(input -> inputs.add(new GenericStack(input.getKey(), input.getLongValue())));
            var definition = appeng.api.stacks.AEItemKey.of(appeng.api.crafting.PatternDetailsHelper.encodeProcessingPattern(
                    inputs, List.of(new GenericStack(whatToCraft, 1))));
            return List.of(() -> definition);
        }

        @Override
        public Set<AEKey> getCraftables(AEKeyFilter filter) {
            Set<AEKey> craftables = new LinkedHashSet<>();
            patterns.keySet().stream().filter(filter::matches).forEach(craftables::add);
            return craftables;
        }

        @Override
        public long getRequestedAmount(AEKey what) {
            long requested = 0;
            for (var cpu : cpus) {
                if (cpu.job != null && cpu.job.crafting().what().equals(what)) requested += cpu.job.crafting().amount();
            }
            return requested;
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
                // Only one level is planned here: a missing input is never crafted from its own
                // pattern, as AE2's calculation would do. Amounts are per output, so a pattern
                // needing 2 of an input, asked for 3, needs 6; with 4 stored, 4 are used and 2 are
                // missing.
                for (var input : perUnit) {
                    long needed = Math.multiplyExact(input.getLongValue(), amount);
                    long available = Math.min(needed, storage.getInventory().get(input.getKey()));
                    if (available > 0) used.add(input.getKey(), available);
                    if (needed > available) missing.add(input.getKey(), needed - available);
                }
            }
            return CompletableFuture.completedFuture(new Plan(new GenericStack(what, amount), !missing.isEmpty(), used, missing));
        }

        @Override
        public ICraftingSubmitResult submitJob(ICraftingPlan job, @Nullable ICraftingRequester requestingMachine, @Nullable ICraftingCPU target,
                boolean prioritizePower, IActionSource src) {
            var inventory = storage.getInventory();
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
            // The job never advances or ends in this stub, so this CPU stays busy and the output
            // never arrives; an AE2 CPU crafts the job step by step and frees itself when the job
            // is done.
            cpu.job = new CraftingJobStatus(job.finalOutput(), job.finalOutput().amount(), 0, 0);
            return () -> null;
        }

        @Override
        public ImmutableSet<ICraftingCPU> getCpus() {
            return ImmutableSet.copyOf(cpus);
        }
    };

    void addPowerListener(Runnable listener) {
        energy.addPowerListener(listener);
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
    public StorageService getStorageService() {
        return storage;
    }

    @Override
    public EnergyService getEnergyService() {
        return energy;
    }

    @Override
    public ICraftingService getCraftingService() {
        return crafting;
    }

    /** Stand-in only: a machine (e.g. a pattern provider) joins the grid, powered. */
    public void addMachine(Object machine) {
        machines.add(machine);
    }

    /** Stand-in only: a machine leaves the grid. */
    public void removeMachine(Object machine) {
        machines.remove(machine);
    }

    @Override
    public Iterable<Class<?>> getMachineClasses() {
        Set<Class<?>> classes = new LinkedHashSet<>();
        machines.forEach(machine -> classes.add(machine.getClass()));
        return classes;
    }

    @Override
    public <T> Set<T> getActiveMachines(Class<T> machineClass) {
        Set<T> found = new LinkedHashSet<>();
        for (Object machine : machines) {
            if (machine.getClass() == machineClass) found.add(machineClass.cast(machine));
        }
        return found;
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
