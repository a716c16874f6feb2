/*
 * Checks SlottedPatternInputCapacity.limit, which bounds how many crafts of a pattern an adjacent
 * item handler can take. It simulates where each input would land, slot by slot, instead of
 * summing the free room. A plain block is placed, its item handler capability is pointed at the
 * local Slots record, and limit is asked about that block from its upper side with a per-craft
 * input list and a ceiling of 100.
 */
package com.cyledex.data_energistics.integration.ae.ae2.patternprovider.capacity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SlottedPatternInputCapacityTest {
    /** Slots of 64 that take anything matching what they hold. */
    record Slots(ItemStack[] stacks) implements IItemHandler {
        public int getSlots() {
            return stacks.length;
        }

        public ItemStack getStackInSlot(int slot) {
            return stacks[slot];
        }

        /**
         * Refuses a stack whose item differs from what a non-empty slot holds; only the item is
         * compared, not components. Otherwise it takes up to the room left under 64 and returns
         * the rest.
         */
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (!stacks[slot].isEmpty() && stacks[slot].getItem() != stack.getItem()) return stack;
            int taken = Math.min(stack.getCount(), 64 - stacks[slot].getCount());
            if (!simulate) stacks[slot] = stack.copyWithCount(stacks[slot].getCount() + taken);
            return stack.copyWithCount(stack.getCount() - taken);
        }

        /**
         * Nothing can be taken out, so the capacity check has only insertion to work with.
         */
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.EMPTY;
        }

        public int getSlotLimit(int slot) {
            return 64;
        }

        public boolean isItemValid(int slot, ItemStack stack) {
            return true;
        }
    }

    @Test
    void craftsAreLimitedByWhereEachInputLandsNotByTotalRoom(@TempDir Path world) {
        var level = new MinecraftServer(world).overworld();
        var machine = new Block(BlockBehaviour.Properties.of());
        var at = new BlockPos(0, 64, 0);
        level.setBlock(at, machine.defaultBlockState(), 3);
        // The first slot holds 60 strings, so it has room for 4; the second and third slots are
        // empty.
        var slots = new Slots(new ItemStack[] {new ItemStack(Items.STRING, 60), ItemStack.EMPTY, ItemStack.EMPTY});
        // The provider returns this same instance for every side, so the array can be read after
        // limit has run.
        new RegisterCapabilitiesEvent().registerBlock(Capabilities.ItemHandler.BLOCK, (l, pos, state, be, side) -> slots, machine);
        var perCraft = ObjectList.of(new GenericStack(AEItemKey.of(Items.BOOK), 2), new GenericStack(AEItemKey.of(Items.STRING), 1));

        // Room alone allows 64 crafts; but the books fill the second slot and, past 32 crafts, reach into the third,
        // leaving the strings only the 4 left in the first.
        assertEquals(32L, SlottedPatternInputCapacity.limit(level, at, Direction.UP, perCraft, 100));
        // limit simulates on copies, so the real first slot still holds 60 strings afterwards.
        assertEquals(60, slots.stacks()[0].getCount(), "only copies are filled");
        // The position above has no block with the capability, so the result is the requested
        // maximum itself.
        assertEquals(100L, SlottedPatternInputCapacity.limit(level, at.above(), Direction.UP, perCraft, 100),
                "no inventory there: nothing limits");
    }
}
