package com.cyledex.data_energistics.integration.magic.astral;

import hellfirepvp.astralsorcery.common.starlight.api.TransmissionNode;

/**
 * Callbacks for adding and removing Starlight transmission nodes.
 */
public interface AstralStarlightNodeLifecycle {
    void dataEnergistics$addNode(TransmissionNode node);

    void dataEnergistics$removeNode(TransmissionNode node);
}
