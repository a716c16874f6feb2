// Stand-in for the "Configuration" library's TypeMatcher: decides which field types an adapter serves.
package dev.toma.configuration.config.adapter;

import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface TypeMatcher {
    ResourceLocation getIdentifier();

    boolean test(Class<?> type);

    final class NamedMatcherImpl implements TypeMatcher {
        private final ResourceLocation identifier;
        private final Predicate<Class<?>> predicate;

        public NamedMatcherImpl(ResourceLocation identifier, Predicate<Class<?>> predicate) {
            this.identifier = identifier;
            this.predicate = predicate;
        }

        @Override
        public ResourceLocation getIdentifier() {
            return identifier;
        }

        @Override
        public boolean test(Class<?> type) {
            return predicate.test(type);
        }
    }
}
