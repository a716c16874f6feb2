// Stand-in for AE2's PatternProviderTarget: where a pattern provider pushes a pattern's inputs. The stand-in finds
// a block's NeoForge item handler on the side it is reached from and takes item keys only.
package appeng.helpers.patternprovider;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.jspecify.annotations.Nullable;

public interface PatternProviderTarget {
    long insert(AEKey what, long amount, Actionable type);

    boolean containsPatternInput(Set<AEKey> patternInputs);

    static @Nullable PatternProviderTarget get(Level level, BlockPos pos, @Nullable BlockEntity blockEntity, Direction side,
            IActionSource source) {
        IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side);
        if (handler == null) {
            return null;
        }
        return new PatternProviderTarget() {
            @Override
            public long insert(AEKey what, long amount, Actionable type) {
                // Non-item keys such as fluids are refused here; AE2 can also push other key types
                // that the neighbouring block's storage exposes.
                if (!(what instanceof AEItemKey item)) {
                    return 0;
                }
                ItemStack rest = item.toStack((int) Math.min(amount, Integer.MAX_VALUE));
                for (int slot = 0; slot < handler.getSlots() && !rest.isEmpty(); slot++) {
                    rest = handler.insertItem(slot, rest, type == Actionable.SIMULATE);
                }
                return amount - rest.getCount();
            }

            @Override
            public boolean containsPatternInput(Set<AEKey> patternInputs) {
                for (int slot = 0; slot < handler.getSlots(); slot++) {
                    AEItemKey key = AEItemKey.of(handler.getStackInSlot(slot));
                    if (key != null && patternInputs.contains(key)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }
}
