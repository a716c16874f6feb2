// Stand-in for FML's ParallelDispatchEvent: a setup event whose queued work the stand-in loader runs at once on its one thread.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // Runs the work before returning; FML queues it until after dispatch.
        return CompletableFuture.runAsync(work, Runnable::run);
    }

    public <T> CompletableFuture<T> enqueueWork(Supplier<T> work) {
        return CompletableFuture.supplyAsync(work, Runnable::run);
    }
}
