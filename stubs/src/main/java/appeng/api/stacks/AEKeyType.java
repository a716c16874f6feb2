// Stand-in for AE2's AEKeyType: one kind of resource the ME network stores (items, fluids, add-on kinds), with its
// codec and packet reader, its units and how its amounts are written. Looked up by id in AEKeyTypes.
package appeng.api.stacks;

import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.Nullable;

public abstract class AEKeyType {
    /** A key type saves as its id; an id that no type is registered under fails to load. */
    public static final Codec<AEKeyType> CODEC = ResourceLocation.CODEC.flatXmap(
            id -> {
                AEKeyType type = AEKeyTypes.get(id);
                return type != null ? DataResult.success(type) : DataResult.error(() -> "Unknown AE key type " + id);
            },
            type -> DataResult.success(type.getId()));

    private static final String[] SUFFIXES = {"", "k", "M", "G", "T", "P", "E"};

    private final ResourceLocation id;
    private final Class<? extends AEKey> keyClass;
    private final Component description;

    public AEKeyType(ResourceLocation id, Class<? extends AEKey> keyClass, Component description) {
        this.id = id;
        this.keyClass = keyClass;
        this.description = description;
    }

    public static AEKeyType items() {
        return AEItemKeys.INSTANCE;
    }

    public static AEKeyType fluids() {
        return AEFluidKeys.INSTANCE;
    }

    public final ResourceLocation getId() {
        return id;
    }

    public final boolean contains(AEKey key) {
        return keyClass.isInstance(key);
    }

    /** The fields of one key of this type, without the type field. */
    public abstract MapCodec<? extends AEKey> codec();

    public abstract @Nullable AEKey readFromPacket(RegistryFriendlyByteBuf input);

    /** How much of this type one transfer operation moves. */
    public int getAmountPerOperation() {
        return 1;
    }

    /** How much makes one displayed unit (1000 for millibuckets shown as buckets). */
    public int getAmountPerUnit() {
        return 1;
    }

    /** How much of this type a storage cell keeps in one byte. */
    public int getAmountPerByte() {
        return 8 * getAmountPerUnit();
    }

    public @Nullable String getUnitSymbol() {
        return null;
    }

    /** The names of the tags keys of this type can have. */
    public Stream<TagKey<?>> getTagNames() {
        return Stream.empty();
    }

    public Component getDescription() {
        return description;
    }

    /**
     * FULL writes the amount in units, with as many decimals as the unit needs; SLOT shortens it
     * to at most four significant characters and a suffix (k, M, G, ...), rounding down.
     */
    public String formatAmount(long amount, AmountFormat format) {
        BigDecimal units = BigDecimal.valueOf(amount).divide(BigDecimal.valueOf(getAmountPerUnit()), MathContext.DECIMAL64);
        if (format == AmountFormat.FULL) {
            return units.stripTrailingZeros().toPlainString();
        }
        int suffix = 0;
        int digits = 4;
        while (units.abs().setScale(0, RoundingMode.DOWN).toPlainString().length() > digits && suffix < SUFFIXES.length - 1) {
            units = units.movePointLeft(3);
            suffix++;
        }
        int whole = units.abs().setScale(0, RoundingMode.DOWN).toPlainString().length();
        units = units.setScale(Math.max(0, digits - 1 - whole), RoundingMode.DOWN);
        return units.stripTrailingZeros().toPlainString() + SUFFIXES[suffix];
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
