// Stand-in for Minecraft's ModelResourceLocation: the id of a model; standalone models are loaded on their own,
// an item's is its inventory variant.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public record ModelResourceLocation(ResourceLocation id, String variant) {
    public static final String STANDALONE_VARIANT = "standalone";
    public static final String INVENTORY_VARIANT = "inventory";

    /** The model an item is drawn with. */
    public static ModelResourceLocation inventory(ResourceLocation id) {
        return new ModelResourceLocation(id, INVENTORY_VARIANT);
    }

    public static ModelResourceLocation standalone(ResourceLocation id) {
        return new ModelResourceLocation(id, STANDALONE_VARIANT);
    }
}
