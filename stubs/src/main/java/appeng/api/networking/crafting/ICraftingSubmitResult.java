// Stand-in for AE2's ICraftingSubmitResult: whether submitting a crafting job worked, and why not.
package appeng.api.networking.crafting;

import org.jspecify.annotations.Nullable;

public interface ICraftingSubmitResult {
    default boolean successful() {
        return errorCode() == null;
    }

    @Nullable CraftingSubmitErrorCode errorCode();
}
