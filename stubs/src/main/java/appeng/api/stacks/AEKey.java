// Stand-in for AE2's AEKey: an immutable resource id (an item with its components, a fluid, an add-on's resource)
// that ME storage counts amounts of. Saves as its type's id under "#t" plus the type's own fields.
package appeng.api.stacks;

import net.minecraft.tags.TagKey;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AEKey {
    public static final String TYPE_FIELD = "#t";
    public static final MapCodec<AEKey> MAP_CODEC = AEKeyType.CODEC.dispatchMap(TYPE_FIELD, AEKey::getType, AEKeyType::codec);
    public static final Codec<AEKey> CODEC = MAP_CODEC.codec();

    private static final Logger LOGGER = LoggerFactory.getLogger(AEKey.class);

    private @Nullable Component displayName;

    public abstract AEKeyType getType();

    /** The type field and the type's own fields, readable by fromTagGeneric. */
    public final CompoundTag toTagGeneric(HolderLookup.Provider registries) {
        return (CompoundTag) CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow();
    }

    /** The key saved by toTagGeneric, or null (logged) where it can't be read, e.g. its type is gone. */
    public static @Nullable AEKey fromTagGeneric(HolderLookup.Provider registries, CompoundTag tag) {
        var result = CODEC.parse(NbtOps.INSTANCE, tag);
        if (result.isError()) {
            LOGGER.warn("Cannot load AE key from {}: {}", tag, result.error().orElseThrow().message());
            return null;
        }
        return result.getOrThrow();
    }

    public abstract ResourceLocation getId();

    /** Whether the key's item or fluid has the tag. */
    public boolean isTagged(TagKey<?> tag) {
        return false;
    }

    public String getModId() {
        return getId().getNamespace();
    }

    public abstract void writeToPacket(RegistryFriendlyByteBuf data);

    public static void writeKey(RegistryFriendlyByteBuf data, AEKey key) {
        data.writeResourceLocation(key.getType().getId());
        key.writeToPacket(data);
    }

    public static @Nullable AEKey readKey(RegistryFriendlyByteBuf data) {
        ResourceLocation typeId = data.readResourceLocation();
        AEKeyType type = AEKeyTypes.get(typeId);
        if (type == null) {
            throw new io.netty.handler.codec.DecoderException("Unknown AE key type " + typeId);
        }
        return type.readFromPacket(data);
    }

    public final int getAmountPerOperation() {
        return getType().getAmountPerOperation();
    }

    public final int getAmountPerUnit() {
        return getType().getAmountPerUnit();
    }

    public final @Nullable String getUnitSymbol() {
        return getType().getUnitSymbol();
    }

    public String formatAmount(long amount, AmountFormat format) {
        return getType().formatAmount(amount, format);
    }

    protected abstract Component computeDisplayName();

    public final Component getDisplayName() {
        if (displayName == null) {
            displayName = computeDisplayName();
        }
        return displayName;
    }

    /** An item stack standing for this key, in slots that show or filter by it. */
    public ItemStack wrapForDisplayOrFilter() {
        return GenericStack.wrapInItemStack(this, 0);
    }

    /** Adds what an amount of this key drops as items when the block holding it breaks; none by default. */
    public void addDrops(long amount, List<ItemStack> drops, Level level, BlockPos pos) {
    }

    public final boolean matches(@Nullable GenericStack stack) {
        return stack != null && stack.what().equals(this);
    }
}
