// Stand-in for Minecraft's HolderSet: a fixed set of registry holders (an enchantment's supported items or exclusive set).
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> {
    boolean contains(Holder<T> holder);

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) {
        List<Holder<T>> contents = List.of(holders);
        return contents::contains;
    }

    static <T> HolderSet<T> empty() {
        return holder -> false;
    }

    /** The members of a tag. */
    class Named<T> implements HolderSet<T>, Iterable<Holder<T>> {
        private final TagKey<T> key;
        private final List<Holder<T>> contents;

        public Named(TagKey<T> key, List<Holder<T>> contents) {
            this.key = key;
            this.contents = List.copyOf(contents);
        }

        public TagKey<T> key() {
            return key;
        }

        @Override
        public boolean contains(Holder<T> holder) {
            // Membership is the copied list, not holder.is(key) as in Minecraft's Named.
            return contents.contains(holder);
        }

        @Override
        public Iterator<Holder<T>> iterator() {
            return contents.iterator();
        }
    }
}
