// Stand-in for LDLib2's RPCPacketDistributor: remote calls by id. The stand-in connection has no server behind it: a
// client's calls to the server are kept, in order, for whoever reads them.
package com.lowdragmc.lowdraglib2.networking.rpc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RPCPacketDistributor {
    private static final List<Call> SENT = new ArrayList<>();

    private RPCPacketDistributor() {
    }

    public static void rpcToServer(String id, Object... args) {
        SENT.add(new Call(id, List.of(args)));
    }

    /** Stand-in only: the calls sent to the server, oldest first. */
    public static List<Call> sent() {
        return Collections.unmodifiableList(SENT);
    }

    public record Call(String id, List<Object> args) {
    }
}
