// Stand-in for NeoForge's PayloadRegistrar: records each payload type with its stream codec,
// handler, direction and version. Registrations are kept in one static table, so the stand-in
// loader or a test can list them and deliver a payload to its handler (deliver), which plays the
// part of the network connection: encode, decode a fresh copy, then handle it.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import org.jspecify.annotations.Nullable;

public class PayloadRegistrar {
    private static final Map<ResourceLocation, Registration<?>> REGISTRATIONS = new LinkedHashMap<>();

    /**
     * The version is only stored with each registration, and no code here compares it, whereas
     * NeoForge checks a mod's payload versions against the other side when a connection is
     * negotiated.
     */
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    /** Registers a type that only a client may send; its handler runs on the server. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
        record(new Registration<>(type, codec, handler, true, version));
        return this;
    }

    /** Registers a type that only the server may send; its handler runs on the client. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
        record(new Registration<>(type, codec, handler, false, version));
        return this;
    }

    private static void record(Registration<?> registration) {
        synchronized (REGISTRATIONS) {
            ResourceLocation id = registration.type().id();
            if (REGISTRATIONS.containsKey(id)) {
                throw new IllegalStateException("Payload type " + id + " is already registered");
            }
            REGISTRATIONS.put(id, registration);
        }
    }

    /** Every registration so far, in registration order. */
    public static List<Registration<?>> registrations() {
        synchronized (REGISTRATIONS) {
            return List.copyOf(new ArrayList<>(REGISTRATIONS.values()));
        }
    }

    public static Optional<Registration<?>> registration(ResourceLocation id) {
        synchronized (REGISTRATIONS) {
            return Optional.ofNullable(REGISTRATIONS.get(id));
        }
    }

    /**
     * Sends payload over a stand-in connection: it must be registered for that direction (toServer
     * for client-to-server), is encoded with its stream codec, decoded into a fresh copy, and the
     * copy is handed to the handler with context. Throws IllegalStateException for an unregistered
     * type or the wrong direction; codec failures propagate.
     */
    public static void deliver(
            CustomPacketPayload payload, boolean toServer, IPayloadContext context, @Nullable RegistryAccess registries) {
        ResourceLocation id = payload.type().id();
        Registration<?> registration = registration(id)
                .orElseThrow(() -> new IllegalStateException("Payload type " + id + " is not registered"));
        if (registration.toServer() != toServer) {
            throw new IllegalStateException("Payload type " + id + " may only be sent "
                    + (registration.toServer() ? "to the server" : "to clients"));
        }
        registration.receive(payload, context, registries);
    }

    /** A context that runs enqueued work at once on the calling thread. */
    public static IPayloadContext directContext(Player player) {
        return new IPayloadContext() {
            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                try {
                    task.run();
                    return CompletableFuture.completedFuture(null);
                } catch (RuntimeException exception) {
                    return CompletableFuture.failedFuture(exception);
                }
            }

            @Override
            public Player player() {
                return player;
            }
        };
    }

    /** One registered payload type. toServer is true for playToServer, false for playToClient. */
    public record Registration<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler,
            boolean toServer,
            String version) {

        /** Encodes payload, decodes a fresh copy from the bytes and hands the copy to the handler. */
        @SuppressWarnings("unchecked")
        public void receive(CustomPacketPayload payload, IPayloadContext context, @Nullable RegistryAccess registries) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries, ConnectionType.OTHER);
            try {
                codec.encode(buffer, (T) payload);
                T copy = codec.decode(buffer);
                if (buffer.isReadable()) {
                    throw new IllegalStateException("Payload " + type.id() + " left " + buffer.readableBytes() + " unread bytes");
                }
                handler.handle(copy, context);
            } finally {
                buffer.release();
            }
        }
    }
}
