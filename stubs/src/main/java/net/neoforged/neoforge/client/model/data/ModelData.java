// Stand-in for NeoForge's ModelData: extra data a model renders with; EMPTY carries none.
package net.neoforged.neoforge.client.model.data;

/**
 * Holds no properties and has no builder, unlike NeoForge's ModelData.
 */
public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}
