package com.cyledex.data_energistics.integration.magic.astral;

import com.cyledex.data_energistics.common.data.DEBlockEntities;

import hellfirepvp.astralsorcery.common.lumen.ILumenHandler;

import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Registers the Astral Sorcery lumen capability for the digital supply interface.
 */
public final class AstralSorceryRegistration {
    private AstralSorceryRegistration() {
    }

    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The factory receives a DigitalSupplyInterfaceBlockEntity. The side argument is ignored,
        // so every face gets the same kind of handler.
        event.registerBlockEntity(
                ILumenHandler.BLOCK,
                DEBlockEntities.DIGITAL_SUPPLY_INTERFACE.get(),
                (interfaceBlockEntity, ignored) -> new AstralLumenStorage(
                        interfaceBlockEntity::networkStorage
                )
        );
    }
}
