// Stand-in for NeoForge's IGeometryBakingContext: what the model JSON around a geometry says (textures, transforms).
package net.neoforged.neoforge.client.model.geometry;

/**
 * Declares no methods; NeoForge's context offers the model's materials, transforms and render type
 * hints.
 */
public interface IGeometryBakingContext {
}
