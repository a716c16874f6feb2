// Stand-in for AE2's EncodedSmithingTablePattern: what an encoded smithing table pattern item holds, with the codecs
// that save and sync it.
package appeng.crafting.pattern;

import appeng.api.stacks.AEItemKey;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record EncodedSmithingTablePattern(AEItemKey template, AEItemKey base, AEItemKey addition, AEItemKey resultItem,
                                          ResourceLocation recipeId, boolean canSubstitute) {
    public static final Codec<EncodedSmithingTablePattern> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            AEItemKey.CODEC.fieldOf("template").forGetter(EncodedSmithingTablePattern::template),
            AEItemKey.CODEC.fieldOf("base").forGetter(EncodedSmithingTablePattern::base),
            AEItemKey.CODEC.fieldOf("addition").forGetter(EncodedSmithingTablePattern::addition),
            AEItemKey.CODEC.fieldOf("result").forGetter(EncodedSmithingTablePattern::resultItem),
            ResourceLocation.CODEC.fieldOf("recipe").forGetter(EncodedSmithingTablePattern::recipeId),
            Codec.BOOL.fieldOf("substitute").forGetter(EncodedSmithingTablePattern::canSubstitute)
    ).apply(instance, EncodedSmithingTablePattern::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, EncodedSmithingTablePattern> STREAM_CODEC = StreamCodec.of(
            (buffer, pattern) -> {
                for (AEItemKey key : new AEItemKey[]{pattern.template, pattern.base, pattern.addition, pattern.resultItem}) {
                    key.writeToPacket(buffer);
                }
                buffer.writeResourceLocation(pattern.recipeId);
                buffer.writeBoolean(pattern.canSubstitute);
            },
            buffer -> new EncodedSmithingTablePattern(read(buffer), read(buffer), read(buffer), read(buffer),
                    buffer.readResourceLocation(), buffer.readBoolean()));

    private static AEItemKey read(RegistryFriendlyByteBuf buffer) {
        return AEItemKey.of(ItemStack.STREAM_CODEC.decode(buffer));
    }
}
