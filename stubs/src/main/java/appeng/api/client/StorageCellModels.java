// Stand-in for AE2's StorageCellModels: the model a drive shows for each cell item.
package appeng.api.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

import org.jspecify.annotations.Nullable;

public final class StorageCellModels {
    private static final Map<Item, ResourceLocation> MODELS = new ConcurrentHashMap<>();

    private StorageCellModels() {
    }

    public static void registerModel(ItemLike itemLike, ResourceLocation model) {
        if (MODELS.putIfAbsent(itemLike.asItem(), model) != null) {
            throw new IllegalArgumentException("Cell " + itemLike + " already has a model");
        }
    }

    public static @Nullable ResourceLocation model(ItemLike itemLike) {
        return MODELS.get(itemLike.asItem());
    }
}
