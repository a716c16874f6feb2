/*
 * Three research kinds; an ITEM_UPGRADE node must name a target item or tag.
 */
package com.cyledex.data_energistics.api.research;

public enum ResearchScope {
    TECHNOLOGY,
    ITEM_UPGRADE,
    PLAYER_UPGRADE
}
