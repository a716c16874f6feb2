// Stand-in for Minecraft's SynchedEntityData: an entity's synced values, defined once per class by id and held per
// entity; nothing is sent to clients here.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_IDS = new HashMap<>();
    private final Object[] values;

    private SynchedEntityData(Object[] values) {
        this.values = values;
    }

    /** Ids continue from the superclasses' ids, as each class defines its own after theirs. */
    public static <T> EntityDataAccessor<T> defineId(Class<?> type, EntityDataSerializer<T> serializer) {
        synchronized (NEXT_IDS) {
            int id = NEXT_IDS.getOrDefault(type, -1) + 1;
            if (id == 0) {
                for (Class<?> parent = type.getSuperclass(); parent != null; parent = parent.getSuperclass()) {
                    if (NEXT_IDS.containsKey(parent)) {
                        id = NEXT_IDS.get(parent) + 1;
                        break;
                    }
                }
            }
            NEXT_IDS.put(type, id);
            return new EntityDataAccessor<>(id, serializer);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        return (T) values[accessor.id()];
    }

    /**
     * Unlike Minecraft, set does not compare with the old value or call the owner's
     * onSyncedDataUpdated, so nothing hears the change.
     */
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (values[accessor.id()] == null) throw new IllegalArgumentException("Undefined entity data id " + accessor.id());
        values[accessor.id()] = value;
    }

    public static class Builder {
        private final Object[] values = new Object[256];

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values[accessor.id()] != null) throw new IllegalArgumentException("Duplicate entity data id " + accessor.id());
            values[accessor.id()] = value;
            return this;
        }

        /**
         * Undefined ids below the highest are not checked here; Minecraft's build throws for them.
         */
        public SynchedEntityData build() {
            return new SynchedEntityData(values.clone());
        }
    }
}
