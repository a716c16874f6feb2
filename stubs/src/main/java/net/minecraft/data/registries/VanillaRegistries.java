// Stand-in for Minecraft's VanillaRegistries: a lookup of vanilla's data-driven registries as the built-in data pack
// defines them (here: the enchantments named in Enchantments).
package net.minecraft.data.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

public final class VanillaRegistries {
    private VanillaRegistries() {
    }

    public static HolderLookup.Provider createLookup() {
        Map<ResourceKey<Enchantment>, Holder.Reference<Enchantment>> enchantments = new LinkedHashMap<>();
        for (ResourceKey<Enchantment> key : new ResourceKey[] {Enchantments.SILK_TOUCH, Enchantments.FORTUNE, Enchantments.EFFICIENCY}) {
            enchantments.put(key, new Holder.Reference<>(key, new Enchantment(
                    Component.translatable("enchantment." + key.location().getNamespace() + "." + key.location().getPath()),
                    Enchantment.definition(HolderSet.empty(), 1, key == Enchantments.SILK_TOUCH ? 1 : key == Enchantments.FORTUNE ? 3 : 5, 4),
                    HolderSet.empty())));
        }
        HolderLookup.RegistryLookup<Enchantment> lookup = new HolderLookup.RegistryLookup<>() {
            @Override
            public ResourceKey<? extends Registry<? extends Enchantment>> key() {
                return Registries.ENCHANTMENT;
            }

            @Override
            public Optional<Holder.Reference<Enchantment>> get(ResourceKey<Enchantment> key) {
                return Optional.ofNullable(enchantments.get(key));
            }
        };
        return new HolderLookup.Provider() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
                // Only the enchantment registry is served, with three entries; Minecraft's lookup
                // holds every data-driven vanilla registry and all their entries.
                return registryKey.equals(Registries.ENCHANTMENT) ? Optional.of((HolderLookup.RegistryLookup<T>) (Object) lookup) : Optional.empty();
            }
        };
    }
}
