// Stand-in for Minecraft's ComponentSerialization: saves a component as its literal text or translation key with the
// key's arguments (as components) and its appended siblings.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class ComponentSerialization {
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

    private ComponentSerialization() {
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
            List<Component> arguments = new ArrayList<>();
            if (component instanceof MutableComponent mutable) {
                for (Object argument : mutable.getArgs()) {
                    arguments.add(argument instanceof Component text ? text : Component.literal(String.valueOf(argument)));
                }
            }
            return key == null
                    ? new Stored(Optional.of(component.contents()), Optional.empty(), List.of(), component.getSiblings())
                    : new Stored(Optional.empty(), Optional.of(key), arguments, component.getSiblings());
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
