// Stand-in for AE2's PatternProviderLogic: the provider's encoded patterns (9 slots), saved under "patterns", and the
// push of a pattern's inputs into the first target beside its host that takes all of them (what a target takes only in
// part waits in the send list, and the provider is busy until it is gone).
package appeng.helpers.patternprovider;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

public class PatternProviderLogic {
    private final ItemStack[] patterns = new ItemStack[9];
    private final @Nullable IManagedGridNode mainNode;
    private final @Nullable PatternProviderLogicHost host;
    private final List<GenericStack> sendList = new ArrayList<>();
    private final PatternProviderReturnInventory returnInv;

    public PatternProviderLogic() {
        this(null, null);
    }

    public PatternProviderLogic(@Nullable IManagedGridNode mainNode, @Nullable PatternProviderLogicHost host) {
        this.mainNode = mainNode;
        this.host = host;
        this.returnInv = new PatternProviderReturnInventory(() -> {
            if (host != null) {
                host.saveChanges();
            }
        });
        java.util.Arrays.fill(patterns, ItemStack.EMPTY);
    }

    public PatternProviderReturnInventory getReturnInv() {
        return returnInv;
    }

    /**
     * Nothing in this stub ever empties the send list, so once an input is left over the provider
     * stays busy for good; AE2 keeps sending the list to its targets on later ticks and frees the
     * provider once it is sent.
     */
    public boolean isBusy() {
        return !sendList.isEmpty();
    }

    public boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder) {
        if (host == null || mainNode == null || !mainNode.isOnline() || isBusy()) {
            return false;
        }
        BlockEntity blockEntity = host.getBlockEntity();
        Level level = blockEntity.getLevel();
        if (level == null) {
            return false;
        }
        // Sides are always tried in the same order here, and blocking mode is not checked; AE2
        // rotates the starting side between pushes and can skip a target that still holds pattern
        // inputs.
        for (Direction side : host.getTargets()) {
            BlockPos adjPos = blockEntity.getBlockPos().relative(side);
            PatternProviderTarget target = PatternProviderTarget.get(level, adjPos, level.getBlockEntity(adjPos),
                    side.getOpposite(), IActionSource.empty());
            if (target == null || !acceptsAll(target, inputHolder)) {
                continue;
            }
            for (KeyCounter inputs : inputHolder) {
                for (var entry : inputs) {
                    long inserted = target.insert(entry.getKey(), entry.getLongValue(), Actionable.MODULATE);
                    if (inserted < entry.getLongValue()) {
                        sendList.add(new GenericStack(entry.getKey(), entry.getLongValue() - inserted));
                    }
                }
                inputs.clear();
            }
            return true;
        }
        return false;
    }

    private static boolean acceptsAll(PatternProviderTarget target, KeyCounter[] inputHolder) {
        for (KeyCounter inputs : inputHolder) {
            for (var entry : inputs) {
                AEKey key = entry.getKey();
                if (target.insert(key, entry.getLongValue(), Actionable.SIMULATE) < entry.getLongValue()) {
                    return false;
                }
            }
        }
        return true;
    }

    public InternalInventory getPatternInv() {
        return new InternalInventory() {
            @Override
            public int size() {
                return patterns.length;
            }

            @Override
            public ItemStack getStackInSlot(int slotIndex) {
                return patterns[slotIndex];
            }

            @Override
            public void setItemDirect(int slotIndex, ItemStack stack) {
                patterns[slotIndex] = stack;
            }
        };
    }

    public void writeToNBT(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int slot = 0; slot < patterns.length; slot++) {
            if (!patterns[slot].isEmpty()) {
                CompoundTag entry = (CompoundTag) patterns[slot].save(registries);
                entry.putInt("slot", slot);
                list.add(entry);
            }
        }
        tag.put("patterns", list);
    }

    public void readFromNBT(CompoundTag tag, HolderLookup.Provider registries) {
        java.util.Arrays.fill(patterns, ItemStack.EMPTY);
        ListTag list = tag.getList("patterns", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            patterns[entry.getInt("slot")] = ItemStack.parseOptional(registries, entry);
        }
    }
}
