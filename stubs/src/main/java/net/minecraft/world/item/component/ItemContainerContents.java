// Stand-in for Minecraft's ItemContainerContents (with NeoForge's slot accessors): the immutable item list a container item stores.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    /**
     * This writes the plain list of stacks, empty ones included, where Minecraft writes each
     * non-empty stack together with its slot number.
     */
    public static final Codec<ItemContainerContents> CODEC =
            ItemStack.OPTIONAL_CODEC.listOf(0, 256).xmap(ItemContainerContents::fromItems, contents -> contents.items);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemContainerContents> STREAM_CODEC =
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list(256)).map(ItemContainerContents::fromItems, contents -> contents.items);

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    public static ItemContainerContents fromItems(List<ItemStack> items) {
        List<ItemStack> copies = new ArrayList<>(items.size());
        // Trailing empty stacks are kept here, so the slot count is the input's size. Minecraft
        // drops the empty slots after the last filled one, and gives EMPTY for an all-empty list.
        for (ItemStack stack : items) copies.add(stack.copy());
        return new ItemContainerContents(List.copyOf(copies));
    }

    public int getSlots() {
        return items.size();
    }

    public ItemStack getStackInSlot(int slot) {
        return items.get(slot).copy();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ItemContainerContents contents) || contents.items.size() != items.size()) return false;
        for (int slot = 0; slot < items.size(); slot++) {
            if (!ItemStack.matches(items.get(slot), contents.items.get(slot))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return items.size();
    }
}
