/*
 * Collects toolbar buttons from client plugins through the single CLIENT instance. The registry
 * returned by adaptivePatternProviderToolbar stores each button by action id in an
 * insertion-ordered map, and it rejects duplicate ids and any registration after close.
 * toolbarButtons copies the stored buttons and sorts them by order. Because the sort is stable and
 * the map keeps insertion order, ties stay in registration order.
 */
package com.cyledex.data_energistics.client.plugin;

import com.cyledex.data_energistics.api.entrypoint.client.DataEnergisticsClientRegistry;
import com.cyledex.data_energistics.api.registry.adaptive.client.AdaptivePatternProviderToolbarButton;
import com.cyledex.data_energistics.api.registry.adaptive.client.AdaptivePatternProviderToolbarContext;
import com.cyledex.data_energistics.api.registry.adaptive.client.AdaptivePatternProviderToolbarRegistry;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Comparator;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

/**
 * The registry handed to every client plugin, and the toolbar buttons they registered, in button order.
 */
public final class ClientPluginRegistries implements DataEnergisticsClientRegistry {
    public static final ClientPluginRegistries CLIENT = new ClientPluginRegistries();

    /**
     * One toolbar button: its action, its place on the toolbar, and how it is built.
     */
    public record ToolbarButton(
            ResourceLocation actionId,
            int order,
            Function<AdaptivePatternProviderToolbarContext, AdaptivePatternProviderToolbarButton> factory
    ) {
    }

    /**
     * A linked map, so iteration follows registration order; the stable sort in toolbarButtons
     * relies on that for ties.
     */
    private final Object2ObjectLinkedOpenHashMap<ResourceLocation, ToolbarButton> toolbar = new Object2ObjectLinkedOpenHashMap<>();
    private boolean closed;

    private ClientPluginRegistries() {
    }

    @Override
    public AdaptivePatternProviderToolbarRegistry adaptivePatternProviderToolbar() {
        // Each call returns a new lambda, but all of them write into the same map and check the
        // same closed flag.
        return (actionId, order, factory) -> {
            if (closed) {
                throw new IllegalStateException("Too late to register toolbar action " + actionId + ": registration closed");
            }
            // putIfAbsent keeps the first registration in place, so a duplicate id throws without
            // replacing the earlier button.
            if (toolbar.putIfAbsent(actionId, new ToolbarButton(actionId, order, factory)) != null) {
                throw new IllegalArgumentException("Duplicate toolbar action id " + actionId);
            }
        };
    }

    /**
     * The registered buttons by their order; equal orders keep registration order.
     */
    public ObjectList<ToolbarButton> toolbarButtons() {
        // A new list on each call, so sorting or changing it leaves the map untouched.
        ObjectList<ToolbarButton> buttons = new ObjectArrayList<>(toolbar.values());
        buttons.sort(Comparator.comparingInt(ToolbarButton::order));
        return buttons;
    }

    /**
     * After this, every registration throws IllegalStateException; buttons already stored stay,
     * and nothing here sets the flag back.
     */
    public void close() {
        closed = true;
    }
}
