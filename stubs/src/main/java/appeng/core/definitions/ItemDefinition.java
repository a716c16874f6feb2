// Stand-in for AE2's ItemDefinition: one of AE2's items, registered under the ae2 namespace when its holder class loads.
package appeng.core.definitions;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class ItemDefinition<T extends Item> implements ItemLike, Supplier<T> {
    private final ResourceLocation id;
    private final T item;

    public ItemDefinition(String name, T item) {
        this.id = ResourceLocation.fromNamespaceAndPath("ae2", name);
        // The item goes into the item registry at once, in the constructor, unlike AE2, which
        // hands its items to NeoForge's deferred registry and registers them when the registry
        // event fires.
        this.item = Registry.register(BuiltInRegistries.ITEM, id, item);
    }

    public ResourceLocation id() {
        return id;
    }

    @Override
    public T get() {
        return item;
    }

    @Override
    public T asItem() {
        return item;
    }

    public ItemStack stack() {
        return new ItemStack(item);
    }

    public ItemStack stack(int stackSize) {
        return new ItemStack(item, stackSize);
    }

    public boolean is(ItemStack stack) {
        return stack.is(item);
    }

    public boolean is(AEKey key) {
        return key instanceof AEItemKey itemKey && itemKey.getItem() == item;
    }
}
