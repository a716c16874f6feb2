/*
 * Maps items to factories that build their configuration panels, with the floating gun bound when
 * the class loads. create returns a plain base panel for any item without a binding, so callers
 * never get null.
 */
package com.cyledex.data_energistics.common.weapon.platform.ui.configuration;

import com.cyledex.data_energistics.common.data.DEItems;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.function.Function;
import java.util.function.IntConsumer;

import net.minecraft.world.item.Item;

/**
 * Registration point for item-specific configuration panels.
 */
public final class WeaponConfigurationBindings {
    /**
     * Holds one factory per item, and the first binding registered for an item wins.
     */
    private static final Object2ObjectOpenHashMap<Item, Function<IntConsumer, WeaponConfigurationPanel>> BINDINGS =
        new Object2ObjectOpenHashMap<>();

    static {
        // Runs once during class initialization, so calling register for this item later throws.
        BINDINGS.put(DEItems.DIGITAL_FLOATING_GUN.get(), FloatingGunConfigurationPanel::new);
    }

    private WeaponConfigurationBindings() {}

    public static void register(Item item, Function<IntConsumer, WeaponConfigurationPanel> factory) {
        // putIfAbsent leaves the existing factory in place, then the duplicate is rejected.
        if (BINDINGS.putIfAbsent(item, factory) != null) {
            throw new IllegalArgumentException("Weapon configuration is already bound: " + item);
        }
    }

    public static WeaponConfigurationPanel create(Item item, IntConsumer ammunitionSelection) {
        var factory = BINDINGS.get(item);
        // Only bound factories receive the ammunition callback; the default panel never uses it.
        return factory == null ? new WeaponConfigurationPanel() : factory.apply(ammunitionSelection);
    }
}
