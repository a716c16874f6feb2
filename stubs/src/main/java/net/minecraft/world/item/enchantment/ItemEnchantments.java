// Stand-in for Minecraft's ItemEnchantments: the enchantments on an item (or stored in a book) with their levels.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntOpenHashMap<>(), true);
    /** Levels are kept within 1..255, as Minecraft does. */
    private static final int MAX_LEVEL = 255;
    private static final Codec<Map<ResourceLocation, Integer>> LEVELS_CODEC = Codec.unboundedMap(ResourceLocation.CODEC, Codec.intRange(1, MAX_LEVEL));
    /** A map of enchantment id to level, resolved against the enchantment registry of the registries it is read with. */
    public static final Codec<ItemEnchantments> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemEnchantments input) {
            Map<ResourceLocation, Integer> levels = new LinkedHashMap<>();
            for (var entry : input.enchantments.object2IntEntrySet()) {
                var key = entry.getKey().unwrapKey();
                if (key.isEmpty()) {
                    return DataResult.error(() -> "Unregistered enchantment " + entry.getKey().value());
                }
                levels.put(key.get().location(), entry.getIntValue());
            }
            return LEVELS_CODEC.encodeStart(ops, levels);
        }

        @Override
        public <T> DataResult<ItemEnchantments> parse(DynamicOps<T> ops, T input) {
            return LEVELS_CODEC.parse(ops, input).flatMap(levels -> {
                if (levels.isEmpty()) {
                    return DataResult.success(EMPTY);
                }
                if (!(ops instanceof RegistryOps<T> registryOps)) {
                    return DataResult.error(() -> "Enchantments need registries to be read");
                }
                var lookup = registryOps.registries().<Enchantment>lookup(Registries.ENCHANTMENT);
                if (lookup.isEmpty()) {
                    return DataResult.error(() -> "No enchantment registry");
                }
                var mutable = new Mutable(EMPTY);
                for (var entry : levels.entrySet()) {
                    var holder = lookup.get().get(ResourceKey.create(Registries.ENCHANTMENT, entry.getKey()));
                    if (holder.isEmpty()) {
                        return DataResult.error(() -> "Unknown enchantment " + entry.getKey());
                    }
                    mutable.set(holder.get(), entry.getValue());
                }
                return DataResult.success(mutable.toImmutable());
            });
        }
    };

    final Object2IntOpenHashMap<Holder<Enchantment>> enchantments;
    final boolean showInTooltip;

    /**
     * Minecraft's constructor throws for a level outside its allowed range; this one stores
     * whatever levels the map holds.
     */
    ItemEnchantments(Object2IntOpenHashMap<Holder<Enchantment>> enchantments, boolean showInTooltip) {
        this.enchantments = enchantments;
        this.showInTooltip = showInTooltip;
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return enchantments.getInt(enchantment);
    }

    public Set<Holder<Enchantment>> keySet() {
        return java.util.Collections.unmodifiableSet(enchantments.keySet());
    }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() {
        return java.util.Collections.unmodifiableSet(enchantments.object2IntEntrySet());
    }

    public int size() {
        return enchantments.size();
    }

    public boolean isEmpty() {
        return enchantments.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemEnchantments that && showInTooltip == that.showInTooltip && enchantments.equals(that.enchantments);
    }

    @Override
    public int hashCode() {
        return enchantments.hashCode() * 31 + (showInTooltip ? 1 : 0);
    }

    @Override
    public String toString() {
        return "ItemEnchantments{" + enchantments + "}";
    }

    public static class Mutable {
        private final Object2IntOpenHashMap<Holder<Enchantment>> enchantments = new Object2IntOpenHashMap<>();
        private final boolean showInTooltip;

        public Mutable(ItemEnchantments enchantments) {
            this.enchantments.putAll(enchantments.enchantments);
            this.showInTooltip = enchantments.showInTooltip;
        }

        /** A level of zero or less removes the enchantment. */
        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) {
                enchantments.removeInt(enchantment);
            } else {
                enchantments.put(enchantment, Math.min(level, MAX_LEVEL));
            }
        }

        public int getLevel(Holder<Enchantment> enchantment) {
            return enchantments.getInt(enchantment);
        }

        public Set<Holder<Enchantment>> keySet() {
            return enchantments.keySet();
        }

        public ItemEnchantments toImmutable() {
            return new ItemEnchantments(new Object2IntOpenHashMap<>(enchantments), showInTooltip);
        }
    }
}
