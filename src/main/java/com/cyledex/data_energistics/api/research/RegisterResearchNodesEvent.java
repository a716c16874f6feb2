/*
 * NeoForge mod-bus event that gives listeners a register method; each call passes the node
 * unchanged to ResearchDefinitions.register.
 */
package com.cyledex.data_energistics.api.research;

import com.cyledex.data_energistics.data.research.ResearchDefinitions;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public final class RegisterResearchNodesEvent extends Event implements IModBusEvent {
    /// Registers a dynamic research node.
    public void register(ResearchNode node) {
        ResearchDefinitions.register(node);
    }
}
