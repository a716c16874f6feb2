/*
 * Exposes the connector link bindings in scope, an online check for each binding, removal of
 * offline links returning an int, and the dimension id.
 */
package com.cyledex.data_energistics.api.registry.digitalsupply;

import com.cyledex.data_energistics.api.registry.connector.ConnectorLink;

import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.resources.ResourceLocation;

public interface DigitalSupplyLinkContext {
    ObjectList<ConnectorLink> bindings();

    boolean isOnline(ConnectorLink binding);

    int removeOfflineLinks();

    ResourceLocation dimensionId();
}
