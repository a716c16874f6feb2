// Stand-in for Minecraft's SynchedEntityData: the values an entity syncs to clients, by accessor id; ids are counted
// per class hierarchy as Minecraft counts them. Nothing is sent; a set marks the value dirty.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();
    private final Object[] values;
    private boolean dirty;

    private SynchedEntityData(Object[] values) {
        this.values = values;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        synchronized (ID_COUNTS) {
            int id = 0;
            for (Class<?> type = owner.getSuperclass(); type != null; type = type.getSuperclass()) {
                Integer count = ID_COUNTS.get(type);
                if (count != null) {
                    id = count;
                    break;
                }
            }
            int next = Math.max(ID_COUNTS.getOrDefault(owner, id), id);
            ID_COUNTS.put(owner, next + 1);
            return new EntityDataAccessor<>(next, serializer);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        return (T) values[accessor.id()];
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!value.equals(values[accessor.id()])) {
            values[accessor.id()] = accessor.serializer().copy(value);
            dirty = true;
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public static class Builder {
        private final Map<Integer, Object> values = new HashMap<>();

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.putIfAbsent(accessor.id(), value) != null) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            }
            return this;
        }

        public SynchedEntityData build() {
            int size = values.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
            Object[] array = new Object[size];
            values.forEach((id, value) -> array[id] = value);
            return new SynchedEntityData(array);
        }
    }
}
