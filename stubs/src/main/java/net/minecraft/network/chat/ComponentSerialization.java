// Stand-in for Minecraft's ComponentSerialization: saves and sends a Component as its literal text or translation key
// with the key's arguments (an argument that is no Component goes as its text), then its appended siblings.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    /**
     * Encodes no style, so colour and hover are lost on save. It also accepts only a map, while
     * Minecraft's codec stores style fields, other content types and plain strings.
     */
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component input) {
            return Stored.CODEC.encodeStart(ops, Stored.of(input));
        }

        @Override
        public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
            return Stored.CODEC.parse(ops, input).map(Stored::component);
        }
    };

    /**
     * A custom binary layout here, while Minecraft's STREAM_CODEC sends the component as NBT
     * through fromCodecWithRegistries(CODEC), so the bytes differ.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
            ComponentSerialization::write, ComponentSerialization::read);

    private ComponentSerialization() {
    }

    private static List<Component> arguments(Component component) {
        List<Component> arguments = new ArrayList<>();
        if (component instanceof MutableComponent mutable) {
            for (Object argument : mutable.getArgs()) {
                arguments.add(argument instanceof Component text ? text : Component.literal(String.valueOf(argument)));
            }
        }
        return arguments;
    }

    private static void write(RegistryFriendlyByteBuf buffer, Component component) {
        String key = component instanceof MutableComponent mutable ? mutable.getKey() : null;
        buffer.writeBoolean(key != null);
        buffer.writeUtf(component.contents());
        List<Component> args = arguments(component);
        buffer.writeVarInt(args.size());
        for (Component arg : args) write(buffer, arg);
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

    private record Stored(Optional<String> text, Optional<String> translate, List<Component> with, List<Component> extra) {
        static final Codec<Stored> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.optionalFieldOf("text").forGetter(Stored::text),
                Codec.STRING.optionalFieldOf("translate").forGetter(Stored::translate),
                ComponentSerialization.CODEC.listOf().optionalFieldOf("with", List.of()).forGetter(Stored::with),
                ComponentSerialization.CODEC.listOf().optionalFieldOf("extra", List.of()).forGetter(Stored::extra)
        ).apply(instance, Stored::new));

        static Stored of(Component component) {
            String key = component instanceof MutableComponent mutable ? mutable.getKey() : null;
            return key == null
                    ? new Stored(Optional.of(component.contents()), Optional.empty(), List.of(), component.getSiblings())
                    : new Stored(Optional.empty(), Optional.of(key), arguments(component), component.getSiblings());
        }

        Component component() {
            MutableComponent component = translate.isPresent()
                    ? Component.translatable(translate.get(), with.toArray())
                    : Component.literal(text.orElse(""));
            extra.forEach(component::append);
            return component;
        }
    }
}
