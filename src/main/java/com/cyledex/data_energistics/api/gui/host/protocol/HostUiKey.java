/*
 * Identifies a host sub UI by a single resource id.
 */
package com.cyledex.data_energistics.api.gui.host.protocol;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * 子 UI 的打开键：host GUI 用它找到 provider，客户端和服务端用它指代同一个子 UI。
 */
public record HostUiKey(ResourceLocation id) {
    /**
     * Encodes the key as its ResourceLocation alone and rebuilds it through the record constructor
     * when decoding.
     */
    public static final StreamCodec<ByteBuf, HostUiKey> STREAM_CODEC =
            ResourceLocation.STREAM_CODEC.map(HostUiKey::new, HostUiKey::id);
}
