// Stand-in for LDLib2's RPCPacketHandler: how a registered remote call turns its arguments into bytes and back, and
// what it does on the receiving side.
package com.lowdragmc.lowdraglib2.networking.rpc;

import com.lowdragmc.lowdraglib2.syncdata.rpc.RPCSender;

public interface RPCPacketHandler {
    byte[] args2Bytes(Object... args);

    Object[] bytes2Args(byte[] bytes);

    void handler(RPCSender sender, Object... args);
}
