// Stand-in for Minecraft's ReloadableResourceManager: the client's resources and the listeners a reload runs, in order.
// The stand-in client has no resource packs to list.
package net.minecraft.server.packs.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public class ReloadableResourceManager implements ResourceManager {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void registerReloadListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /** Stand-in only: the listeners a reload runs, in order. */
    public List<PreparableReloadListener> listeners() {
        return List.copyOf(listeners);
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter) {
        return Map.of();
    }

    /** Stand-in only: prepares every listener, then applies them, on the calling thread. */
    public CompletableFuture<Void> reload() {
        // The barrier completes at once, so each listener prepares and applies before the next
        // begins, unlike Minecraft, where none applies until all have prepared.
        PreparableReloadListener.PreparationBarrier barrier = CompletableFuture::completedFuture;
        ProfilerFiller profiler = new ProfilerFiller() {
        };
        return CompletableFuture.allOf(listeners.stream()
                .map(listener -> listener.reload(barrier, this, profiler, profiler, Runnable::run, Runnable::run))
                .toArray(CompletableFuture[]::new));
    }
}
