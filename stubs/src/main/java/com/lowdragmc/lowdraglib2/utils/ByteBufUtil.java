// Stand-in for LDLib2's ByteBufUtil: writes custom data into bytes through a registry-aware buffer, and reads it back.
package com.lowdragmc.lowdraglib2.utils;

import io.netty.buffer.Unpooled;

import java.util.function.Consumer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.neoforged.neoforge.network.connection.ConnectionType;

public final class ByteBufUtil {
    private ByteBufUtil() {
    }

    public static byte[] writeCustomData(Consumer<RegistryFriendlyByteBuf> writer, RegistryAccess registryAccess) {
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess, ConnectionType.OTHER);
        writer.accept(buffer);
        var bytes = new byte[buffer.readableBytes()];
        buffer.readBytes(bytes);
        return bytes;
    }

    public static void readCustomData(byte[] bytes, Consumer<RegistryFriendlyByteBuf> reader, RegistryAccess registryAccess) {
        reader.accept(new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), registryAccess, ConnectionType.OTHER));
    }
}
