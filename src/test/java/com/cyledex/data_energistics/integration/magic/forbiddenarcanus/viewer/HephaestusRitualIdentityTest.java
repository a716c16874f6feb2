/*
 * Checks that HephaestusRitualIdentity.resolve maps a ritual object to its id in the ritual
 * registry reached through a RegistryAccess. It returns null for anything not registered and for
 * anything that is not a ritual, and it throws if the access has no ritual registry.
 */
package com.cyledex.data_energistics.integration.magic.forbiddenarcanus.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.Ritual;
import com.stal111.forbidden_arcanus.core.registry.FARegistries;

import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** A Hephaestus Forge ritual is known by its id in the server's ritual registry. */
class HephaestusRitualIdentityTest {
    @Test
    void aRitualIsNamedByItsRegistryIdAndAnythingElseByNone() {
        // A registry for FARegistries.RITUAL holding one ritual, wrapped in a RegistryAccess that
        // holds only that registry.
        var rituals = new MappedRegistry<>(FARegistries.RITUAL);
        var ritual = new Ritual();
        rituals.register(ResourceLocation.parse("forbidden_arcanus:eternal_stella"), ritual);
        var server = new RegistryAccess.ImmutableRegistryAccess(List.of(rituals));

        assertEquals(ResourceLocation.parse("forbidden_arcanus:eternal_stella"), HephaestusRitualIdentity.resolve(ritual, server));
        // A second Ritual built the same way but never registered gets no id.
        assertNull(HephaestusRitualIdentity.resolve(new Ritual(), server), "a ritual that was never registered");
        // A string equal to the registered id is not a ritual, so it resolves to null and is not
        // parsed.
        assertNull(HephaestusRitualIdentity.resolve("forbidden_arcanus:eternal_stella", server));
        // A missing registry throws instead of returning null, so callers can tell "unknown
        // ritual" from "no registry".
        assertThrows(IllegalStateException.class, () -> HephaestusRitualIdentity.resolve(ritual, RegistryAccess.EMPTY), "no ritual registry");
    }
}
