// Stand-in for Minecraft's MenuType: the registered kind of a menu, which makes the client's copy of one from the data
// the server wrote when it opened it.
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.IContainerFactory;

import org.jspecify.annotations.Nullable;

public class MenuType<T extends AbstractContainerMenu> {
    private final @Nullable IContainerFactory<T> factory;

    public MenuType(@Nullable IContainerFactory<T> factory) {
        this.factory = factory;
    }

    /** NeoForge's IMenuTypeExtension: the client's menu, made from the data the server wrote. */
    public T create(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        if (factory == null) {
            // NeoForge falls back to the plain supplier when the type was not built from an
            // IContainerFactory; this stub throws instead.
            throw new UnsupportedOperationException("This menu type reads no opening data");
        }
        return factory.create(containerId, playerInventory, extraData);
    }
}
