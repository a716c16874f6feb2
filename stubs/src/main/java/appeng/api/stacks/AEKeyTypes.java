// Stand-in for AE2's AEKeyTypes: the registry of key types, holding AE2's items and fluids and any add-on's types.
package appeng.api.stacks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.Nullable;

public final class AEKeyTypes {
    private static final Map<ResourceLocation, AEKeyType> TYPES = new LinkedHashMap<>();

    static {
        register(AEKeyType.items());
        register(AEKeyType.fluids());
    }

    private AEKeyTypes() {
    }

    /** Adds a key type; a second type under one id is refused. */
    public static void register(AEKeyType keyType) {
        if (TYPES.putIfAbsent(keyType.getId(), keyType) != null) {
            throw new IllegalStateException("AE key type " + keyType.getId() + " is already registered");
        }
    }

    public static @Nullable AEKeyType get(ResourceLocation id) {
        return TYPES.get(id);
    }

    /** Every registered type, in registration order. */
    public static Set<AEKeyType> getAll() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(TYPES.values()));
    }
}
