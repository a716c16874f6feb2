// Stand-in for LDLib2's RPCEventBuilder: builds RPC events from typed handlers.
package com.lowdragmc.lowdraglib2.gui.sync.rpc;

import java.util.List;
import java.util.function.BiConsumer;

public final class RPCEventBuilder {
    private RPCEventBuilder() {
    }

    @SuppressWarnings("unchecked")
    public static <A, B> RPCEvent simple(Class<A> first, Class<B> second, BiConsumer<A, B> handler) {
        return new RPCEvent(List.of(first, second), args -> handler.accept((A) args[0], (B) args[1]));
    }
}
