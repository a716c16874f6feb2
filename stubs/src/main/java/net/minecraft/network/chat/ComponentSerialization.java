// Stand-in for Minecraft's ComponentSerialization: carries a Component over the network (literal text or a
// translation key with its arguments, then the siblings; an argument that is no Component goes as its text).
package net.minecraft.network.chat;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
            ComponentSerialization::write, ComponentSerialization::read);

    private ComponentSerialization() {
    }

    private static void write(RegistryFriendlyByteBuf buffer, Component component) {
        String key = component instanceof MutableComponent mutable ? mutable.getKey() : null;
        buffer.writeBoolean(key != null);
        buffer.writeUtf(component.contents());
        Object[] args = component instanceof MutableComponent mutable ? mutable.getArgs() : new Object[0];
        buffer.writeVarInt(args.length);
        for (Object arg : args) write(buffer, arg instanceof Component text ? text : Component.literal(String.valueOf(arg)));
        buffer.writeVarInt(component.getSiblings().size());
        for (Component sibling : component.getSiblings()) write(buffer, sibling);
    }

    private static Component read(RegistryFriendlyByteBuf buffer) {
        boolean translatable = buffer.readBoolean();
        String contents = buffer.readUtf();
        Object[] args = new Object[buffer.readVarInt()];
        for (int index = 0; index < args.length; index++) args[index] = read(buffer);
        MutableComponent component = translatable ? Component.translatable(contents, args) : Component.literal(contents);
        for (int count = buffer.readVarInt(); count > 0; count--) component.append(read(buffer));
        return component;
    }
}
