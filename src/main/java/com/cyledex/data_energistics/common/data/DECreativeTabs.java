/*
 * Registers the mod's single creative tab and fills it from the item register whenever the tab's
 * contents are built. The contents come from iterating DEItems.ITEMS, so any item added to that
 * register appears here without changes to this class.
 */
package com.cyledex.data_energistics.common.data;

import com.cyledex.data_energistics.common.item.plane.AreaPlaneBlockItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's creative tab: every registered item in order; items that list their own variants add
 * them through addToMainCreativeTab.
 */
public final class DECreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "data_energistics");

    /**
     * The icon is given as a method reference, so the plane's stack is only created when the tab
     * asks for it, after items exist.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.data_energistics"))
            .icon(DEItems.EXTREMELY_LARGE_FORMATION_PLANE::toStack)
            .displayItems((parameters, output) -> {
                for (var entry : DEItems.ITEMS.getEntries()) {
                    // Area plane items place their own stacks through addToMainCreativeTab, and
                    // the else branch never runs for them, so the tab shows only what that method
                    // adds.
                    if (entry.get() instanceof AreaPlaneBlockItem plane) {
                        plane.addToMainCreativeTab(parameters, output);
                    } else {
                        // Every other item goes in once, in the order DEItems registered it.
                        output.accept(entry.get());
                    }
                }
            })
            .build());

    private DECreativeTabs() {
    }

    public static void register(IEventBus modEventBus) {
        TABS.register(modEventBus);
    }
}
