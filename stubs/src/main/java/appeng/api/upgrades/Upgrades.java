// Stand-in for AE2's Upgrades: which upgrade card goes into which machine or part, and how many of it.
package appeng.api.upgrades;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

import org.jspecify.annotations.Nullable;

public final class Upgrades {
    private static final Map<Item, Map<Item, Integer>> MAX_BY_CARD = new HashMap<>();

    private Upgrades() {
    }

    /**
     * tooltipGroup is ignored here; AE2 uses it to group entries in the card's tooltip.
     */
    public static synchronized void add(ItemLike upgradeCard, ItemLike upgradableObject, int maxSupported,
            @Nullable String tooltipGroup) {
        MAX_BY_CARD.computeIfAbsent(upgradeCard.asItem(), card -> new HashMap<>())
                .put(upgradableObject.asItem(), maxSupported);
    }

    /** 0 when the card is not registered for the object. */
    public static synchronized int getMaxInstallable(ItemLike card, ItemLike upgradableObject) {
        return MAX_BY_CARD.getOrDefault(card.asItem(), Map.of()).getOrDefault(upgradableObject.asItem(), 0);
    }

    public static Item createUpgradeCardItem(Item.Properties properties) {
        return new Item(properties);
    }
}
