// Stand-in for AE2's AEItemKey: an item with its data components, counted without a stack size. It saves as the
// fields of Minecraft's item stack (id, components) without the count.
package appeng.api.stacks;

import net.minecraft.tags.TagKey;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public final class AEItemKey extends AEKey {
    public static final MapCodec<AEItemKey> MAP_CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<AEItemKey> decode(DynamicOps<T> ops, Map<String, T> input) {
            Map<String, T> fields = new LinkedHashMap<>(input);
            fields.remove("count");
            return ItemStack.CODEC.parse(ops, ops.createMap(fields)).map(AEItemKey::of);
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(AEItemKey input, DynamicOps<T> ops, Map<String, T> output) {
            return ItemStack.CODEC.encodeStart(ops, input.stack).flatMap(ops::getMap).map(fields -> {
                fields.remove("count");
                output.putAll(fields);
                return output;
            });
        }
    };
    public static final Codec<AEItemKey> CODEC = MAP_CODEC.codec();

    /** One item with this key's components; never handed out, only copies of it. */
    private final ItemStack stack;

    private AEItemKey(ItemStack stack) {
        this.stack = stack.copyWithCount(1);
    }

    /** The key of a stack's item and components, or null for an empty stack. */
    public static @Nullable AEItemKey of(ItemStack stack) {
        return stack.isEmpty() ? null : new AEItemKey(stack);
    }

    public static AEItemKey of(ItemLike item) {
        return new AEItemKey(new ItemStack(item));
    }

    @Override
    public AEKeyType getType() {
        return AEKeyType.items();
    }

    public boolean isTagged(TagKey<?> tag) {
        return stack.getTags().anyMatch(tag::equals);
    }

    public Item getItem() {
        return stack.getItem();
    }

    public boolean is(ItemLike item) {
        return stack.is(item.asItem());
    }

    public boolean matches(ItemStack other) {
        return ItemStack.isSameItemSameComponents(stack, other);
    }

    /** A data component of the stack this key stands for. */
    public <T> @Nullable T get(net.minecraft.core.component.DataComponentType<T> type) {
        return stack.get(type);
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        return stack.copyWithCount(count);
    }

    /** The key's own stack of one; callers must not change it. */
    public ItemStack getReadOnlyStack() {
        return stack;
    }

    public int getMaxStackSize() {
        return stack.getMaxStackSize();
    }

    /** Whole stacks of at most the item's stack size. */
    @Override
    public void addDrops(long amount, List<ItemStack> drops, Level level, BlockPos pos) {
        while (amount > 0) {
            int count = (int) Math.min(amount, getMaxStackSize());
            drops.add(toStack(count));
            amount -= count;
        }
    }

    @Override
    public ResourceLocation getId() {
        return Objects.requireNonNull(BuiltInRegistries.ITEM.getKey(getItem()));
    }

    @Override
    public void writeToPacket(RegistryFriendlyByteBuf data) {
        ItemStack.STREAM_CODEC.encode(data, stack);
    }

    @Override
    protected Component computeDisplayName() {
        return stack.getHoverName();
    }

    @Override
    public ItemStack wrapForDisplayOrFilter() {
        return toStack();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AEItemKey key && ItemStack.isSameItemSameComponents(stack, key.stack);
    }

    @Override
    public int hashCode() {
        return getItem().hashCode();
    }

    @Override
    public String toString() {
        return getId().toString();
    }
}
