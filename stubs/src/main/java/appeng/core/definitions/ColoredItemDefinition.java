// Stand-in for AE2's ColoredItemDefinition: one item per colour (cables).
package appeng.core.definitions;

import appeng.api.util.AEColor;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.Item;

public final class ColoredItemDefinition<T extends Item> {
    private final Map<AEColor, ItemDefinition<T>> items = new EnumMap<>(AEColor.class);

    void add(AEColor color, ItemDefinition<T> definition) {
        items.put(color, definition);
    }

    public T item(AEColor color) {
        return items.get(color).get();
    }
}
