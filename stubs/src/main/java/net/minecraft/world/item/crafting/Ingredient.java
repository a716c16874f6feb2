// Stand-in for Minecraft's Ingredient: a test on item stacks, here made of the items it accepts (no tags). In data
// files it is {"item": id} or a list of those; on the network, the item ids.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    private static final Codec<Item> ITEM_CODEC = ResourceLocation.CODEC.flatXmap(
            id -> BuiltInRegistries.ITEM.containsKey(id)
                    ? DataResult.success(BuiltInRegistries.ITEM.get(id))
                    : DataResult.error(() -> "Unknown item: " + id),
            item -> DataResult.success(BuiltInRegistries.ITEM.getKey(item)));
    private static final Codec<Item> VALUE_CODEC = ITEM_CODEC.fieldOf("item").codec();

    public static final Codec<Ingredient> CODEC_NONEMPTY = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Ingredient input) {
            return input.items.size() == 1
                    ? VALUE_CODEC.encodeStart(ops, input.items.getFirst())
                    : VALUE_CODEC.listOf().encodeStart(ops, input.items);
        }

        @Override
        public <T> DataResult<Ingredient> parse(DynamicOps<T> ops, T input) {
            DataResult<List<Item>> items = ops.getList(input).result().isPresent()
                    ? VALUE_CODEC.listOf().parse(ops, input)
                    : VALUE_CODEC.parse(ops, input).map(List::of);
            return items.flatMap(list -> list.isEmpty()
                    ? DataResult.error(() -> "Item array cannot be empty, at least one item must be defined")
                    : DataResult.success(new Ingredient(List.copyOf(list))));
        }
    };

    /**
     * Only item ids go over the network, so stacks given to of(Stream) lose their counts and
     * components after a round trip, unlike Minecraft, which sends the ingredient's full stacks.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = ResourceLocation.STREAM_CODEC
            .map(BuiltInRegistries.ITEM::get, BuiltInRegistries.ITEM::getKey)
            .apply(ByteBufCodecs.list())
            .map(items -> new Ingredient(List.copyOf(items)), ingredient -> ingredient.items)
            .cast();

    public static final Ingredient EMPTY = new Ingredient(List.of());

    private final List<Item> items;
    private final List<ItemStack> stacks;

    private Ingredient(List<Item> items) {
        this.items = items;
        this.stacks = items.stream().map(ItemStack::new).toList();
    }

    private Ingredient(List<Item> items, List<ItemStack> stacks) {
        this.items = items;
        this.stacks = stacks;
    }

    /** Accepts the stacks' items; getItems hands the stacks back as given (with their counts). */
    public static Ingredient of(Stream<ItemStack> stacks) {
        List<ItemStack> list = stacks.filter(stack -> !stack.isEmpty()).map(ItemStack::copy).toList();
        return new Ingredient(list.stream().map(ItemStack::getItem).toList(), list);
    }

    public static Ingredient of(ItemLike... items) {
        // Air is kept here, so of(Items.AIR) is not empty, where Minecraft drops empty stacks and
        // gives an empty ingredient.
        return new Ingredient(Arrays.stream(items).map(ItemLike::asItem).toList());
    }

    /** Accepts a non-empty stack of one of its items. */
    @Override
    public boolean test(ItemStack stack) {
        // An empty stack is rejected even by the empty ingredient, whereas Minecraft's empty
        // ingredient accepts exactly the empty stacks.
        return !stack.isEmpty() && items.contains(stack.getItem());
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** A stack of each of its items. */
    public ItemStack[] getItems() {
        return stacks.stream().map(ItemStack::copy).toArray(ItemStack[]::new);
    }
}
