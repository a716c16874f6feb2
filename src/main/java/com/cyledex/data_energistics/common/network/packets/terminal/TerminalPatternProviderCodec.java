/*
 * Converts a synced pattern provider list to and from a standalone byte array. It uses a temporary
 * registry-aware buffer so the list's own packet encoding can be carried as opaque bytes inside
 * other data.
 */
package com.cyledex.data_energistics.common.network.packets.terminal;

import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu;

import io.netty.buffer.Unpooled;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.neoforged.neoforge.network.connection.ConnectionType;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class TerminalPatternProviderCodec {

    private TerminalPatternProviderCodec() {
    }

    public static byte[] encode(PatternEncodingPreviewMenu.SyncedPatternProviderList providers, RegistryAccess registries) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries, ConnectionType.OTHER);
        try {
            providers.writeToPacket(buffer);
            // Copies exactly the bytes written so far into an array sized by readableBytes. The
            // finally block releases the buffer even if writing throws.
            byte[] data = new byte[buffer.readableBytes()];
            buffer.readBytes(data);
            return data;
        } finally {
            buffer.release();
        }
    }

    public static PatternEncodingPreviewMenu.SyncedPatternProviderList decode(byte[] data, RegistryAccess registries) {
        // An empty array decodes to the shared EMPTY list without creating a buffer.
        if (data.length == 0) return PatternEncodingPreviewMenu.SyncedPatternProviderList.EMPTY;
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(data), registries, ConnectionType.OTHER);
        try {
            var state = new PatternEncodingPreviewMenu.SyncedPatternProviderList(buffer);
            // Leftover bytes are rejected, so data must hold exactly one encoded list with nothing
            // after it.
            if (buffer.isReadable()) throw new IllegalArgumentException("Trailing terminal upload data");
            return state;
        } finally {
            buffer.release();
        }
    }
}
