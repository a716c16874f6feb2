// Stand-in for AE2's EncodedStonecuttingPattern: what an encoded stonecutting pattern item holds.
package appeng.crafting.pattern;

import appeng.api.stacks.AEItemKey;

import net.minecraft.resources.ResourceLocation;

public record EncodedStonecuttingPattern(AEItemKey input, AEItemKey output, boolean canSubstitute, ResourceLocation recipeId) {
}
