// Stand-in for AE2's EncodedSmithingTablePattern: what an encoded smithing table pattern item holds.
package appeng.crafting.pattern;

import appeng.api.stacks.AEItemKey;

import net.minecraft.resources.ResourceLocation;

public record EncodedSmithingTablePattern(AEItemKey template, AEItemKey base, AEItemKey addition, AEItemKey resultItem,
                                          ResourceLocation recipeId, boolean canSubstitute) {
}
