// Stand-in for NeoForge's ConnectionType: which kind of connection a registry buffer belongs to.
package net.neoforged.neoforge.network.connection;

public enum ConnectionType {
    /**
     * This stub has only OTHER; NeoForge also has NEOFORGE.
     */
    OTHER
}
