// Stand-in for Forbidden Arcanus' FARegistries: the keys of its registries (only the ritual one is asked for).
package com.stal111.forbidden_arcanus.core.registry;

import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.Ritual;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class FARegistries {
    public static final ResourceKey<Registry<Ritual>> RITUAL = ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("forbidden_arcanus", "ritual"));

    private FARegistries() {
    }
}
