// Stand-in for Minecraft's ServerboundMovePlayerPacket: a client's new position and rotation; a field it does not
// carry reads as the fallback given.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * Concrete and position-only here; Minecraft's class is abstract and sent as subclasses such as
 * Pos and PosRot.
 */
public class ServerboundMovePlayerPacket implements Packet<ServerGamePacketListenerImpl> {
    protected final double x;
    protected final double y;
    protected final double z;
    protected final boolean hasPos;

    public ServerboundMovePlayerPacket(double x, double y, double z, boolean hasPos) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.hasPos = hasPos;
    }

    public double getX(double fallback) {
        return hasPos ? x : fallback;
    }

    public double getY(double fallback) {
        return hasPos ? y : fallback;
    }

    public double getZ(double fallback) {
        return hasPos ? z : fallback;
    }
}
