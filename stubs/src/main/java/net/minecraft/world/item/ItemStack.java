// Stand-in for Minecraft's ItemStack: an item, a count and data components (the item's defaults, then the stack's own).
// It saves through its codecs (id, count, the components that differ from the item's defaults, by their registered ids)
// and syncs through its stream codecs; damage, names and enchantability as the anvil reads them; no use, tooltip or
// rendering behaviour.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.MutableDataComponentHolder;

import org.jspecify.annotations.Nullable;

public final class ItemStack implements MutableDataComponentHolder {
    public static final ItemStack EMPTY = new ItemStack((Void) null);

    /** The components of a stack, keyed by their registered ids; a component without a codec is not saved. */
    private static final Codec<Map<DataComponentType<?>, Object>> COMPONENTS_CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<DataComponentType<?>, Object> input) {
            Map<String, T> entries = new LinkedHashMap<>();
            for (var entry : input.entrySet()) {
                Codec<Object> codec = (Codec<Object>) entry.getKey().codec();
                ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey());
                if (codec == null || id == null) {
                    continue;
                }
                DataResult<T> value = codec.encodeStart(ops, entry.getValue());
                if (value.isError()) {
                    return value;
                }
                entries.put(id.toString(), value.getOrThrow());
            }
            return DataResult.success(ops.createMap(entries));
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<Map<DataComponentType<?>, Object>> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(entries -> {
                Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
                for (var entry : entries.entrySet()) {
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.tryParse(entry.getKey()));
                    if (type == null || type.codec() == null) {
                        return DataResult.error(() -> "Unknown data component " + entry.getKey());
                    }
                    DataResult<Object> value = ((Codec<Object>) type.codec()).parse(ops, entry.getValue());
                    if (value.isError()) {
                        return value.map(unused -> components);
                    }
                    components.put(type, value.getOrThrow());
                }
                return DataResult.success(components);
            });
        }
    };

    /**
     * Any int count loads here, where Minecraft's codec limits count to 1 through 99.
     */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.<ItemStack>create(instance -> instance.group(
            ResourceLocation.CODEC.fieldOf("id").forGetter((ItemStack stack) -> BuiltInRegistries.ITEM.getKey(stack.getItem())),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            COMPONENTS_CODEC.optionalFieldOf("components", Map.of()).forGetter(ItemStack::patch)
    ).apply(instance, ItemStack::fromSaved)).validate(stack -> stack.isEmpty()
            ? DataResult.error(() -> "Item must not be minecraft:air")
            : DataResult.success(stack));

    /** Like CODEC, but an empty stack saves as an empty map and an empty map loads as EMPTY. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack input) {
            return input.isEmpty() ? DataResult.success(ops.createMap(Map.of())) : CODEC.encodeStart(ops, input);
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            DataResult<Map<String, T>> map = ops.getMap(input);
            return map.isSuccess() && map.getOrThrow().isEmpty() ? DataResult.success(EMPTY) : CODEC.parse(ops, input);
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            ItemStack::write, ItemStack::read);

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> {
                if (stack.isEmpty()) {
                    throw new io.netty.handler.codec.EncoderException("Empty ItemStack not allowed");
                }
                write(buffer, stack);
            },
            buffer -> {
                ItemStack stack = read(buffer);
                if (stack.isEmpty()) {
                    throw new io.netty.handler.codec.DecoderException("Empty ItemStack not allowed");
                }
                return stack;
            });

    private final @Nullable Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    private ItemStack(@Nullable Void empty) {
        this.item = null;
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
        DataComponentMap defaults = this.item.components();
        defaults.keySet().forEach(type -> components.put(type, defaults.get(type)));
    }

    /** The components that differ from the item's defaults: what is saved and synced. */
    private Map<DataComponentType<?>, Object> patch() {
        // Only changed or added components make the patch, so a default component removed from the
        // stack returns on load or sync, unlike Minecraft's patch, which records removals.
        Map<DataComponentType<?>, Object> patch = new LinkedHashMap<>(components);
        DataComponentMap defaults = getItem().components();
        patch.entrySet().removeIf(entry -> entry.getValue().equals(defaults.get(entry.getKey())));
        return patch;
    }

    private static ItemStack fromSaved(ResourceLocation id, int count, Map<DataComponentType<?>, Object> components) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), count);
        stack.components.putAll(components);
        return stack;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : Objects.requireNonNull(item);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int increment) {
        setCount(count + increment);
    }

    /** Uses up the amount; no entity here has infinite materials (creative mode), so it always shrinks. */
    public void consume(int amount, @Nullable LivingEntity entity) {
        shrink(amount);
    }

    public void shrink(int decrement) {
        grow(-decrement);
    }

    public int getMaxStackSize() {
        // Read from the item's default, so a stack's own max stack size component is ignored,
        // unlike Minecraft.
        return getItem().getDefaultMaxStackSize();
    }

    /** Drawn with the enchantment glint: the stack carries enchantments. */
    public boolean hasFoil() {
        // Only enchantments count here; Minecraft also honours the glint override component.
        ItemEnchantments enchantments = get(DataComponents.ENCHANTMENTS);
        return enchantments != null && !enchantments.isEmpty();
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public boolean is(Holder<Item> item) {
        return is(item.value());
    }

    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && getItem().builtInRegistryHolder().is(tag);
    }

    public java.util.stream.Stream<TagKey<Item>> getTags() {
        return getItem().builtInRegistryHolder().tags();
    }

    @Override
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public Optional<net.minecraft.world.inventory.tooltip.TooltipComponent> getTooltipImage() {
        return getItem().getTooltipImage(this);
    }

    /** NeoForge's IItemStackExtension: the item capability's answer for this stack, or null. */
    public <T> @Nullable T getCapability(net.neoforged.neoforge.capabilities.ItemCapability<T, @Nullable Void> capability) {
        return isEmpty() ? null : capability.getCapability(this, null);
    }

    /** The custom name if the stack has one, else the item's name. */
    public void onUseTick(net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity livingEntity, int count) {
        getItem().onUseTick(level, livingEntity, this, count);
    }

    public void releaseUsing(net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity livingEntity, int timeLeft) {
        getItem().releaseUsing(this, level, livingEntity, timeLeft);
    }

    public int getUseDuration(net.minecraft.world.entity.LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getDescription();
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    public boolean isDamageableItem() {
        // UNBREAKABLE is not consulted here, unlike Minecraft, where it makes the stack
        // undamageable.
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public int getDamageValue() {
        return Math.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage());
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.clamp(damage, 0, getMaxDamage()));
    }

    public boolean supportsEnchantment(Holder<Enchantment> enchantment) {
        return enchantment.value().isSupportedItem(this);
    }

    /** NeoForge's IItemStackExtension: asks the item whether the book may be applied. */
    public boolean isBookEnchantable(ItemStack book) {
        return getItem().isBookEnchantable(this, book);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    @Override
    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> @Nullable T set(DataComponentType<? super T> type, @Nullable T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> @Nullable T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    /** All of the stack's components, its item's defaults included. */
    public DataComponentMap getComponents() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        components.forEach((type, value) -> put(builder, type, value));
        return builder.build();
    }

    /** Sets every component of the map on this stack. */
    public void applyComponents(DataComponentMap map) {
        map.keySet().forEach(type -> components.put(type, map.get(type)));
    }

    @SuppressWarnings("unchecked")
    private static <T> void put(DataComponentMap.Builder builder, DataComponentType<T> type, Object value) {
        builder.set(type, (T) value);
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(getItem(), count);
        copy.components.clear();
        copy.components.putAll(components);
        return copy;
    }

    public boolean isEnchanted() {
        var enchantments = get(DataComponents.ENCHANTMENTS);
        return enchantments != null && !enchantments.isEmpty();
    }

    /** NeoForge: whether pick-block may not replace this stack in the slot (an enchanted stack stays). */
    public boolean isNotReplaceableByPickAction(net.minecraft.world.entity.player.Player player, int inventorySlot) {
        return isEnchanted();
    }

    /** A stack of another item with this stack's own components. */
    public ItemStack transmuteCopy(ItemLike item, int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(patch());
        return copy;
    }

    /** Whether the item's feature flags are all enabled (every item is, in the stand-in). */
    public boolean isItemEnabled(net.minecraft.world.flag.FeatureFlagSet enabledFlags) {
        return isEmpty() || enabledFlags.contains(getItem());
    }

    /** Called for a crafted stack; the stand-in's items do nothing with it. */
    public void onCraftedBy(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, int amount) {
    }

    /** Takes up to amount items off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack split = copyWithCount(taken);
        shrink(taken);
        return split;
    }

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.is(second.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        return first.is(second.getItem()) && (first.isEmpty() && second.isEmpty() || first.components.equals(second.components));
    }

    public ItemStack getCraftingRemainingItem() {
        return isEmpty() ? EMPTY : getItem().getCraftingRemainingItem(this);
    }

    public static boolean matches(ItemStack first, ItemStack second) {
        return first == second || first.getCount() == second.getCount() && isSameItemSameComponents(first, second);
    }

    public Tag save(HolderLookup.Provider registries) {
        // The registries are ignored and plain NbtOps is used, where Minecraft encodes through a
        // context built from them.
        return CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow();
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        // A failed parse is dropped silently here; Minecraft logs the error.
        return CODEC.parse(NbtOps.INSTANCE, tag).result();
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @SuppressWarnings("unchecked")
    private static void write(RegistryFriendlyByteBuf buffer, ItemStack stack) {
        buffer.writeVarInt(stack.getCount());
        if (stack.isEmpty()) {
            return;
        }
        // Items and component types go out as resource locations, where Minecraft writes numeric
        // registry ids, so this format only matches this stub's read.
        buffer.writeResourceLocation(Objects.requireNonNull(BuiltInRegistries.ITEM.getKey(stack.getItem())));
        Map<ResourceLocation, Object> synced = new LinkedHashMap<>();
        stack.patch().forEach((type, value) -> {
            ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
            if (type.streamCodec() != null && id != null) {
                synced.put(id, value);
            }
        });
        buffer.writeVarInt(synced.size());
        synced.forEach((id, value) -> {
            buffer.writeResourceLocation(id);
            ((StreamCodec<RegistryFriendlyByteBuf, Object>) BuiltInRegistries.DATA_COMPONENT_TYPE.get(id).streamCodec())
                    .encode(buffer, value);
        });
    }

    @SuppressWarnings("unchecked")
    private static ItemStack read(RegistryFriendlyByteBuf buffer) {
        int count = buffer.readVarInt();
        if (count <= 0) {
            return EMPTY;
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(buffer.readResourceLocation()), count);
        for (int i = buffer.readVarInt(); i > 0; i--) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(buffer.readResourceLocation());
            if (type == null || type.streamCodec() == null) {
                throw new io.netty.handler.codec.DecoderException("Unknown synced data component");
            }
            stack.components.put(type, ((StreamCodec<RegistryFriendlyByteBuf, Object>) type.streamCodec()).decode(buffer));
        }
        return stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
