// Stand-in for NeoForge's PacketDistributor: the static send methods. Nothing goes on a wire here;
// each send is checked against the registered direction (when the type is registered) and kept
// in an outbox that a test or the stand-in loader drains, and can pass on with
// PayloadRegistrar.deliver.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jspecify.annotations.Nullable;

public final class PacketDistributor {
    private static final List<Sent> OUTBOX = new ArrayList<>();

    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(Route.SERVER, null, payload, payloads);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(Route.PLAYER, player, payload, payloads);
    }

    public static void sendToPlayersTrackingEntityAndSelf(
            Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(Route.TRACKING_ENTITY_AND_SELF, entity, payload, payloads);
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(Route.DIMENSION, level, payload, payloads);
    }

    private static void send(Route route, @Nullable Object target, CustomPacketPayload first, CustomPacketPayload... rest) {
        List<CustomPacketPayload> all = new ArrayList<>(rest.length + 1);
        all.add(first);
        all.addAll(List.of(rest));
        for (CustomPacketPayload payload : all) {
            PayloadRegistrar.registration(payload.type().id()).ifPresent(registration -> {
                if (registration.toServer() != (route == Route.SERVER)) {
                    throw new IllegalStateException("Payload type " + payload.type().id() + " may only be sent "
                            + (registration.toServer() ? "to the server" : "to clients"));
                }
            });
        }
        synchronized (OUTBOX) {
            all.forEach(payload -> OUTBOX.add(new Sent(route, target, payload)));
        }
    }

    /** Returns and clears every payload sent so far, in send order. */
    public static List<Sent> drainSent() {
        synchronized (OUTBOX) {
            List<Sent> sent = List.copyOf(OUTBOX);
            OUTBOX.clear();
            return sent;
        }
    }

    /** Which send method was used. */
    public enum Route {
        SERVER, PLAYER, TRACKING_ENTITY_AND_SELF, DIMENSION
    }

    /**
     * One sent payload. target is null for SERVER, the ServerPlayer for PLAYER, the Entity for
     * TRACKING_ENTITY_AND_SELF, the ServerLevel for DIMENSION.
     */
    public record Sent(Route route, @Nullable Object target, CustomPacketPayload payload) {
    }
}
