// Stand-in for AE2's Locatables: hosts that register under a long key so others can find them, here the quantum
// network bridges under their singularity frequency. One server runs in the stand-ins, so keys are server-wide.
package appeng.api.features;

import appeng.api.networking.security.IActionHost;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public final class Locatables {
    private static final Type<IActionHost> QUANTUM_NETWORK_BRIDGES = new Type<>();

    private Locatables() {
    }

    public static Type<IActionHost> quantumNetworkBridges() {
        return QUANTUM_NETWORK_BRIDGES;
    }

    public static final class Type<T> {
        private final Long2ObjectOpenHashMap<T> registered = new Long2ObjectOpenHashMap<>();

        public void register(Level level, long key, T locatable) {
            registered.put(key, locatable);
        }

        public void unregister(Level level, long key) {
            registered.remove(key);
        }

        public @Nullable T get(Level level, long key) {
            return registered.get(key);
        }
    }
}
