// Stand-in for EMI's EmiStack: one item or fluid with its components and an amount.
package dev.emi.emi.api.stack;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

public final class EmiStack implements EmiIngredient {
    public static final EmiStack EMPTY = new EmiStack(ItemStack.EMPTY.getItem(), ItemStack.EMPTY, 0);

    private final Object key;
    private final ItemStack itemStack;
    private long amount;

    private EmiStack(Object key, ItemStack itemStack, long amount) {
        this.key = key;
        this.itemStack = itemStack;
        this.amount = amount;
    }

    public static EmiStack of(ItemStack stack) {
        // An empty ItemStack gives a new stack with amount zero here, where EMI returns
        // EmiStack.EMPTY.
        return new EmiStack(stack.getItem(), stack.copyWithCount(1), stack.getCount());
    }

    public static EmiStack of(Fluid fluid, long amount) {
        return new EmiStack(fluid, ItemStack.EMPTY, amount);
    }

    /** The item or fluid. */
    public Object getKey() {
        return key;
    }

    public ItemStack getItemStack() {
        return itemStack.copy();
    }

    @Override
    public long getAmount() {
        return amount;
    }

    public EmiStack setAmount(long amount) {
        this.amount = amount;
        return this;
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return List.of(this);
    }
}
