// Stand-in for Minecraft's HolderSet: a fixed set of registry holders (an enchantment's supported items or exclusive set).
package net.minecraft.core;

import java.util.List;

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
}
