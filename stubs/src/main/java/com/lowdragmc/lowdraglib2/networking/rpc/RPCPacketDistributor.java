// Stand-in for LDLib2's RPCPacketDistributor: remote calls by id, each turned into bytes and back by its registered
// handler. Besides the handlers registered by hand, the static @RPCPacket methods the mods' scan data name are registered
// when a call names an id not registered yet (LDLib2's annotation scan); their int, boolean and String arguments travel
// as bytes. A client's call to the server is kept, in order, and on a client beside a running server that holds the
// client's player it reaches its handler with that player as sender. A call to a player goes through its registered
// handler's bytes and back, is kept for that player, and on a client reaches the handler as sent by the server.
package com.lowdragmc.lowdraglib2.networking.rpc;

import com.lowdragmc.lowdraglib2.Platform;
import com.lowdragmc.lowdraglib2.syncdata.rpc.RPCSender;
import com.lowdragmc.lowdraglib2.utils.ByteBufUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.objectweb.asm.Type;

public final class RPCPacketDistributor {
    /** The client's default view distance in chunks, within which a player tracks a chunk. */
    private static final int VIEW_DISTANCE = 10;
    private static final List<Call> SENT = new ArrayList<>();
    private static final Map<String, RPCPacketHandler> HANDLERS = new HashMap<>();
    private static final Map<UUID, List<Call>> RECEIVED = new HashMap<>();

    private RPCPacketDistributor() {
    }

    public static void registerPacket(String id, RPCPacketHandler handler) {
        HANDLERS.put(id, handler);
    }

    public static void rpcToServer(String id, Object... args) {
        var handler = handler(id);
        var bytes = handler.args2Bytes(args);
        SENT.add(new Call(id, List.of(args)));
        var server = ServerLifecycleHooks.getCurrentServer();
        var client = FMLEnvironment.dist == Dist.CLIENT ? Minecraft.getInstance().player : null;
        var sender = server == null || client == null ? null : server.getPlayerList().getPlayer(client.getUUID());
        if (sender != null)
            handler.handler(RPCSender.ofClient(sender), handler.bytes2Args(bytes));
    }

    public static void rpcToPlayer(ServerPlayer player, String id, Object... args) {
        var handler = handler(id);
        var decoded = handler.bytes2Args(handler.args2Bytes(args));
        RECEIVED.computeIfAbsent(player.getUUID(), key -> new ArrayList<>()).add(new Call(id, List.of(decoded)));
        if (FMLEnvironment.dist == Dist.CLIENT)
            handler.handler(RPCSender.ofServer(), decoded);
    }

    public static void rpcToTracking(ServerLevel level, ChunkPos pos, String id, Object... args) {
        for (var player : List.copyOf(level.players())) {
            var at = new ChunkPos(player.blockPosition());
            if (Math.abs(at.x - pos.x) <= VIEW_DISTANCE && Math.abs(at.z - pos.z) <= VIEW_DISTANCE)
                rpcToPlayer(player, id, args);
        }
    }

    private static RPCPacketHandler handler(String id) {
        if (!HANDLERS.containsKey(id)) {
            for (var data : ModList.get().getAllScanData()) {
                for (var annotation : data.getAnnotations()) {
                    if (annotation.annotationType().equals(Type.getType(RPCPacket.class)))
                        registerAnnotated(annotation.clazz().getClassName(), annotation.memberName());
                }
            }
        }
        var handler = HANDLERS.get(id);
        if (handler == null)
            throw new IllegalStateException("No remote call registered as " + id);
        return handler;
    }

    private static void registerAnnotated(String className, String member) {
        try {
            for (Method method : Class.forName(className).getDeclaredMethods()) {
                if ((method.getName() + Type.getMethodDescriptor(method)).equals(member))
                    registerPacket(method.getAnnotation(RPCPacket.class).value(), new MethodHandler(method));
            }
        } catch (ClassNotFoundException exception) {
            throw new IllegalStateException("Remote call class " + className + " cannot be loaded", exception);
        }
    }

    /** Stand-in only: the calls sent to the server, oldest first. */
    public static List<Call> sent() {
        return Collections.unmodifiableList(SENT);
    }

    /** Stand-in only: the calls the server sent to this player, oldest first, as the player decoded them. */
    public static List<Call> received(ServerPlayer player) {
        return Collections.unmodifiableList(RECEIVED.getOrDefault(player.getUUID(), List.of()));
    }

    public record Call(String id, List<Object> args) {
    }

    /** A static @RPCPacket method: the sender, then the arguments, written and read by the parameters' types. */
    private record MethodHandler(Method method) implements RPCPacketHandler {
        @Override
        public byte[] args2Bytes(Object... args) {
            Class<?>[] types = method.getParameterTypes();
            if (args.length != types.length - 1)
                throw new IllegalArgumentException(method + " takes " + (types.length - 1) + " arguments, not " + args.length);
            return ByteBufUtil.writeCustomData(buffer -> {
                for (int index = 1; index < types.length; index++) {
                    Object arg = args[index - 1];
                    if (types[index] == int.class) buffer.writeVarInt((Integer) arg);
                    else if (types[index] == boolean.class) buffer.writeBoolean((Boolean) arg);
                    else if (types[index] == String.class) buffer.writeUtf((String) arg);
                    else throw new IllegalStateException("No argument type " + types[index] + " in " + method);
                }
            }, Platform.getFrozenRegistry());
        }

        @Override
        public Object[] bytes2Args(byte[] bytes) {
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length - 1];
            ByteBufUtil.readCustomData(bytes, buffer -> {
                for (int index = 1; index < types.length; index++)
                    args[index - 1] = types[index] == int.class ? buffer.readVarInt() : types[index] == boolean.class ? buffer.readBoolean() : buffer.readUtf();
            }, Platform.getFrozenRegistry());
            return args;
        }

        @Override
        public void handler(RPCSender sender, Object... args) {
            Object[] all = new Object[args.length + 1];
            all[0] = sender;
            System.arraycopy(args, 0, all, 1, args.length);
            try {
                method.invoke(null, all);
            } catch (InvocationTargetException exception) {
                if (exception.getCause() instanceof RuntimeException runtime) throw runtime;
                throw new IllegalStateException(exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }
}
