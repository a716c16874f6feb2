/*
 * Holds a set of objects without keeping them alive. Each element is wrapped in a weak Entry
 * registered with one shared reference queue, and the entries live in a fastutil open hash set.
 * The query and mutation methods first drain that queue to drop entries whose referents were
 * collected. Lookups build a temporary Entry with no queue and rely on its cached hash and on
 * referent equality. Iteration walks a list copy of the entries, so cleared entries can be deleted
 * from the backing set along the way. Elements must be non-null, because Entry calls hashCode on
 * them.
 */
package com.cyledex.data_energistics.util.collection;

import it.unimi.dsi.fastutil.objects.AbstractObjectSet;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectIterator;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.NoSuchElementException;

/**
 * Fastutil set whose elements are held weakly.
 */
public final class WeakOpenHashObjectSet<E> extends AbstractObjectSet<E> {
    private final ReferenceQueue<E> collected = new ReferenceQueue<>();
    private final ObjectOpenHashSet<Entry<E>> entries = new ObjectOpenHashSet<>();

    @Override
    public boolean add(E value) {
        expungeCollected();
        // If an equal live element is already present, the new Entry is discarded and add returns
        // false.
        var added = entries.add(new Entry<>(value, collected));
        // The fence keeps the argument strongly reachable until the hash operation has finished,
        // so equality between referents cannot change partway through.
        Reference.reachabilityFence(value);
        return added;
    }

    @Override
    public boolean contains(Object value) {
        expungeCollected();
        // The probe entry has no queue, so it is never enqueued. It matches a stored entry through
        // referent equals and the cached hash.
        var contains = entries.contains(new Entry<>(value, null));
        Reference.reachabilityFence(value);
        return contains;
    }

    @Override
    public boolean remove(Object value) {
        expungeCollected();
        var removed = entries.remove(new Entry<>(value, null));
        Reference.reachabilityFence(value);
        return removed;
    }

    @Override
    public int size() {
        expungeCollected();
        // Clearing can happen before enqueuing, so entries whose referent is already gone are also
        // swept here. Without this sweep the count could include dead elements.
        entries.removeIf(entry -> entry.refersTo(null));
        return entries.size();
    }

    @Override
    public void clear() {
        entries.clear();
        // Draining after the clear empties references that are still queued. Their removals hit an
        // empty set and change nothing.
        expungeCollected();
    }

    @Override
    public int hashCode() {
        var sum = 0;
        // Sums hashes over the live elements only, matching the Set contract that equality checks
        // compare against.
        for (var value : this) sum += value.hashCode();
        return sum;
    }

    @Override
    public ObjectIterator<E> iterator() {
        expungeCollected();
        // Iterating a copy means removals from entries, in hasNext or remove, never disturb an
        // iterator over the hash set itself.
        var iterator = new ObjectArrayList<>(entries).iterator();
        return new ObjectIterator<>() {
            private E next;
            private Entry<E> nextEntry;
            private Entry<E> lastReturned;

            @Override
            public boolean hasNext() {
                // Skips cleared entries and deletes them from the backing set. Keeping the found
                // element in next holds it strongly until next() hands it out.
                while (next == null && iterator.hasNext()) {
                    var entry = iterator.next();
                    var value = entry.get();
                    if (value == null) {
                        entries.remove(entry);
                    } else {
                        next = value;
                        nextEntry = entry;
                    }
                }
                return next != null;
            }

            @Override
            public E next() {
                if (!hasNext()) throw new NoSuchElementException();
                var value = next;
                next = null;
                lastReturned = nextEntry;
                nextEntry = null;
                return value;
            }

            @Override
            public void remove() {
                var entry = lastReturned;
                if (entry == null) throw new IllegalStateException();
                // Removes by identity: Entry.equals returns true when the object is the same
                // instance, even after its referent is cleared.
                entries.remove(entry);
                lastReturned = null;
            }
        };
    }

    private void expungeCollected() {
        Reference<? extends E> reference;
        while ((reference = collected.poll()) != null) {
            // A polled reference is already cleared, so removal depends on the identity check in
            // equals together with the cached hash.
            entries.remove(reference);
        }
    }

    /**
     * Caches the element hash so the entry stays findable after its referent is cleared.
     */
    private static final class Entry<E> extends WeakReference<E> {
        private final int hash;

        private Entry(E value, ReferenceQueue<E> queue) {
            super(value, queue);
            this.hash = value.hashCode();
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) return true;
            if (!(object instanceof Entry<?> entry)) return false;

            var current = get();
            var currentOther = entry.get();
            // A cleared entry equals only itself, so two cleared entries never collide, and a
            // cleared entry never equals a live one.
            return current != null && current.equals(currentOther);
        }
    }
}
