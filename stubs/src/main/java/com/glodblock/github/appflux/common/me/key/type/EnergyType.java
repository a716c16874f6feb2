// Stand-in for Applied Flux's EnergyType: the kinds of energy its flux keys hold.
package com.glodblock.github.appflux.common.me.key.type;

public enum EnergyType {
    FE,
    GTEU
}
