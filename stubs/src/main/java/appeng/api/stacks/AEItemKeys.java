// Stand-in for AE2's AEItemKeys: the key type of items.
package appeng.api.stacks;

import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public final class AEItemKeys extends AEKeyType {
    static final AEItemKeys INSTANCE = new AEItemKeys();

    private AEItemKeys() {
        super(ResourceLocation.fromNamespaceAndPath("ae2", "i"), AEItemKey.class, Component.translatable("gui.ae2.Items"));
    }

    @Override
    public Stream<TagKey<?>> getTagNames() {
        return StreamSupport.stream(BuiltInRegistries.ITEM.spliterator(), false)
                .flatMap(item -> item.builtInRegistryHolder().tags()).distinct().map(tag -> tag);
    }

    @Override
    public MapCodec<AEItemKey> codec() {
        return AEItemKey.MAP_CODEC;
    }

    @Override
    public @Nullable AEItemKey readFromPacket(RegistryFriendlyByteBuf input) {
        return AEItemKey.of(ItemStack.STREAM_CODEC.decode(input));
    }
}
