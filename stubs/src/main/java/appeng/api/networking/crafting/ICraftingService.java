// Stand-in for AE2's ICraftingService: patterns, crafting calculations and CPUs of a grid.
package appeng.api.networking.crafting;

import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyFilter;

import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.concurrent.Future;

import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public interface ICraftingService {
    boolean isCraftable(AEKey what);

    /** The patterns that make the key. */
    java.util.Collection<appeng.api.crafting.IPatternDetails> getCraftingFor(AEKey whatToCraft);

    Set<AEKey> getCraftables(AEKeyFilter filter);

    /** How much of the key running crafting jobs were asked for. */
    long getRequestedAmount(AEKey what);

    Future<ICraftingPlan> beginCraftingCalculation(Level level, ICraftingSimulationRequester simRequester, AEKey what, long amount,
            CalculationStrategy strategy);

    ICraftingSubmitResult submitJob(ICraftingPlan job, @Nullable ICraftingRequester requestingMachine, @Nullable ICraftingCPU target,
            boolean prioritizePower, IActionSource src);

    ImmutableSet<ICraftingCPU> getCpus();
}
