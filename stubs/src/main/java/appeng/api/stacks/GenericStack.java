// Stand-in for AE2's GenericStack: an amount of any AE key. Saves as the key's fields plus "#" for the amount; a
// stack of a non-item key rides in an item slot wrapped in a stand-in of AE2's wrapped-stack item.
package appeng.api.stacks;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public record GenericStack(AEKey what, long amount) {
    public static final MapCodec<GenericStack> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            AEKey.MAP_CODEC.forGetter(GenericStack::what),
            Codec.LONG.fieldOf("#").forGetter(GenericStack::amount)
    ).apply(instance, GenericStack::new));
    public static final Codec<GenericStack> CODEC = MAP_CODEC.codec();

    public static final StreamCodec<RegistryFriendlyByteBuf, GenericStack> STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> {
                AEKey.writeKey(buffer, stack.what());
                buffer.writeVarLong(stack.amount());
            },
            buffer -> new GenericStack(AEKey.readKey(buffer), buffer.readVarLong()));

    /** Stands in for AE2's wrapped generic stack item and the component that holds the wrapped stack. */
    private static final Item WRAPPED_ITEM = new Item(new Item.Properties().stacksTo(1));
    /**
     * Built with no codec and never registered, unlike AE2's wrapped-stack component, which is
     * registered with codecs that save and sync the wrapped stack.
     */
    private static final DataComponentType<GenericStack> WRAPPED_STACK = DataComponentType.<GenericStack>builder().build();

    public static @Nullable GenericStack readTag(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty()) {
            return null;
        }
        var result = CODEC.parse(NbtOps.INSTANCE, tag);
        return result.isSuccess() ? result.getOrThrow() : null;
    }

    public static CompoundTag writeTag(HolderLookup.Provider registries, @Nullable GenericStack stack) {
        return stack == null ? new CompoundTag() : (CompoundTag) CODEC.encodeStart(NbtOps.INSTANCE, stack).getOrThrow();
    }

    /** The stack a wrapped item holds, or the item stack itself as an item key with its count; null for an empty stack. */
    public static @Nullable GenericStack fromItemStack(ItemStack stack) {
        GenericStack wrapped = unwrapItemStack(stack);
        if (wrapped != null) {
            return wrapped;
        }
        AEItemKey key = AEItemKey.of(stack);
        return key == null ? null : new GenericStack(key, stack.getCount());
    }

    public static boolean isWrapped(ItemStack stack) {
        return stack.is(WRAPPED_ITEM);
    }

    public static @Nullable GenericStack unwrapItemStack(ItemStack stack) {
        return isWrapped(stack) ? stack.get(WRAPPED_STACK) : null;
    }

    public static ItemStack wrapInItemStack(GenericStack stack) {
        return wrapInItemStack(stack.what(), stack.amount());
    }

    public static ItemStack wrapInItemStack(AEKey what, long amount) {
        ItemStack stack = new ItemStack(WRAPPED_ITEM);
        stack.set(WRAPPED_STACK, new GenericStack(what, amount));
        return stack;
    }
}
