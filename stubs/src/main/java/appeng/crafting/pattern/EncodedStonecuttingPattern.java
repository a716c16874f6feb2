// Stand-in for AE2's EncodedStonecuttingPattern: what an encoded stonecutting pattern item holds, with the codecs
// that save and sync it.
package appeng.crafting.pattern;

import appeng.api.stacks.AEItemKey;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record EncodedStonecuttingPattern(AEItemKey input, AEItemKey output, boolean canSubstitute, ResourceLocation recipeId) {
    private static final StreamCodec<RegistryFriendlyByteBuf, AEItemKey> KEY_STREAM_CODEC =
            ItemStack.STREAM_CODEC.map(AEItemKey::of, AEItemKey::getReadOnlyStack);

    public static final Codec<EncodedStonecuttingPattern> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            AEItemKey.CODEC.fieldOf("input").forGetter(EncodedStonecuttingPattern::input),
            AEItemKey.CODEC.fieldOf("output").forGetter(EncodedStonecuttingPattern::output),
            Codec.BOOL.fieldOf("substitute").forGetter(EncodedStonecuttingPattern::canSubstitute),
            ResourceLocation.CODEC.fieldOf("recipe").forGetter(EncodedStonecuttingPattern::recipeId)
    ).apply(instance, EncodedStonecuttingPattern::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, EncodedStonecuttingPattern> STREAM_CODEC = StreamCodec.composite(
            KEY_STREAM_CODEC, EncodedStonecuttingPattern::input,
            KEY_STREAM_CODEC, EncodedStonecuttingPattern::output,
            ByteBufCodecs.BOOL, EncodedStonecuttingPattern::canSubstitute,
            ResourceLocation.STREAM_CODEC, EncodedStonecuttingPattern::recipeId,
            EncodedStonecuttingPattern::new);
}
