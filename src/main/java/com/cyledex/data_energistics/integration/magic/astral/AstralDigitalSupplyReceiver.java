/*
 * Declares what a block entity must provide to the Astral Sorcery integration: an ME grid and
 * network storage, a separate constellation storage that keys are registered into, a state refresh
 * hook, its Astral link container, and a handler for incoming starlight transmission packets.
 */
package com.cyledex.data_energistics.integration.magic.astral;

import appeng.api.networking.IGrid;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;

import hellfirepvp.astralsorcery.common.linking.LinkContainer;
import hellfirepvp.astralsorcery.common.starlight.transmission.StarlightTransmissionPacket;

import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;

/**
 * Block-entity contract used by the Astral Sorcery integration.
 */
public interface AstralDigitalSupplyReceiver {
    @Nullable
    IGrid data_energistics$grid();

    @Nullable
    MEStorage data_energistics$networkStorage();

    /**
     * Unlike the grid and network storage above, this storage is non-null under the package's
     * null-marked default, so implementers must always return one.
     */
    MEStorage data_energistics$constellationStorage();

    void data_energistics$registerConstellationKey(AEKey key);

    void data_energistics$refreshState();

    LinkContainer data_energistics$astralLinkContainer();

    void data_energistics$receiveAstralTransmission(ServerLevel level, StarlightTransmissionPacket packet);
}
