// Stand-in for NeoForge's ItemCapability: a named capability of item stacks, one instance per name, answered by the
// providers registered for an item (RegisterCapabilitiesEvent.registerItem).
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public final class ItemCapability<T, C extends @Nullable Object> {
    private static final Map<ResourceLocation, ItemCapability<?, ?>> BY_NAME = new ConcurrentHashMap<>();

    private final ResourceLocation name;
    final Map<Item, List<ICapabilityProvider<ItemStack, C, T>>> providers = new ConcurrentHashMap<>();

    private ItemCapability(ResourceLocation name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public static <T> ItemCapability<T, @Nullable Void> createVoid(ResourceLocation name, Class<T> typeClass) {
        // typeClass is neither kept nor checked here, so a later call with the same name gets the
        // first instance back; NeoForge's ItemCapability keeps the type class.
        return (ItemCapability<T, @Nullable Void>) BY_NAME.computeIfAbsent(name, ItemCapability::new);
    }

    public ResourceLocation name() {
        return name;
    }

    /** The first non-null answer of the providers registered for the stack's item. */
    public @Nullable T getCapability(ItemStack stack, C context) {
        for (ICapabilityProvider<ItemStack, C, T> provider : providers.getOrDefault(stack.getItem(), List.of())) {
            T found = provider.getCapability(stack, context);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    void register(Item item, ICapabilityProvider<ItemStack, C, T> provider) {
        providers.computeIfAbsent(item, key -> new ArrayList<>()).add(provider);
    }
}
