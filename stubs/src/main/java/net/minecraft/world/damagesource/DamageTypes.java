// Stand-in for Minecraft's DamageTypes: the keys of the vanilla damage types the mod deals, and (stand-in only) their
// registry as vanilla's data pack defines it; levels hand it out through their registry access.
package net.minecraft.world.damagesource;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    private static final MappedRegistry<DamageType> REGISTRY = new MappedRegistry<>(Registries.DAMAGE_TYPE);
    public static final ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack", "player");
    public static final ResourceKey<DamageType> GENERIC = register("generic", "generic");

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> register(String name, String msgId) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
        REGISTRY.register(key.location(), new DamageType(msgId));
        return key;
    }

    /** Stand-in only: the damage type registry of the loaded data. */
    public static Registry<DamageType> registry() {
        return REGISTRY;
    }
}
