// Stand-in for AE2's ICraftingCPU: a crafting CPU of a grid.
package appeng.api.networking.crafting;

import org.jspecify.annotations.Nullable;

public interface ICraftingCPU {
    boolean isBusy();

    @Nullable CraftingJobStatus getJobStatus();
}
