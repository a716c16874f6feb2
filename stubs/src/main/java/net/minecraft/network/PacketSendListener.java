// Stand-in for Minecraft's PacketSendListener: told whether a sent packet went out, and may offer a packet
// to send instead when it failed.
package net.minecraft.network;

import java.util.function.Supplier;

import net.minecraft.network.protocol.Packet;

import org.jspecify.annotations.Nullable;

public interface PacketSendListener {
    static PacketSendListener thenRun(Runnable action) {
        return new PacketSendListener() {
            @Override
            public void onSuccess() {
                action.run();
            }
        };
    }

    static PacketSendListener exceptionallySend(Supplier<Packet<?>> fallback) {
        return new PacketSendListener() {
            @Override
            public Packet<?> onFailure() {
                return fallback.get();
            }
        };
    }

    default void onSuccess() {
    }

    default @Nullable Packet<?> onFailure() {
        return null;
    }
}
