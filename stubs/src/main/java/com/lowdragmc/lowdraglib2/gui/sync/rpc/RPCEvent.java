// Stand-in for LDLib2's RPCEvent: a remote call an element accepts, with its argument types and handler.
package com.lowdragmc.lowdraglib2.gui.sync.rpc;

import java.util.List;
import java.util.function.Consumer;

public final class RPCEvent {
    private final List<Class<?>> argumentTypes;
    private final Consumer<Object[]> handler;

    RPCEvent(List<Class<?>> argumentTypes, Consumer<Object[]> handler) {
        this.argumentTypes = argumentTypes;
        this.handler = handler;
    }

    /** Runs the handler with arguments received from the other side; arguments of the wrong type are refused. */
    public void handle(Object... args) {
        if (args.length != argumentTypes.size()) {
            throw new IllegalArgumentException("Expected " + argumentTypes.size() + " arguments, got " + args.length);
        }
        for (int i = 0; i < args.length; i++) {
            if (!argumentTypes.get(i).isInstance(args[i])) {
                throw new IllegalArgumentException("Argument " + i + " is not a " + argumentTypes.get(i).getSimpleName());
            }
        }
        handler.accept(args);
    }
}
