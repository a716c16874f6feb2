/*
 * Builds the adaptive pattern provider's toolbar by joining two registries. One is the sorted list
 * of button factories from client plugins, captured once by initialize. The other is the set of
 * toolbar actions declared by the common adaptive dispatch registrations, read again on every
 * create. A factory runs only when some registration declares its action id, so the buttons keep
 * the factories' order.
 */
package com.cyledex.data_energistics.client.registry.adaptive;

import com.cyledex.data_energistics.api.registry.adaptive.AdaptivePatternProviderRegistration;
import com.cyledex.data_energistics.api.registry.adaptive.AdaptivePatternProviderToolbarAction;
import com.cyledex.data_energistics.api.registry.adaptive.client.AdaptivePatternProviderToolbarButton;
import com.cyledex.data_energistics.api.registry.adaptive.client.AdaptivePatternProviderToolbarContext;
import com.cyledex.data_energistics.client.plugin.ClientPluginRegistries;
import com.cyledex.data_energistics.common.plugin.PluginRegistries;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import net.minecraft.resources.ResourceLocation;

/**
 * The adaptive pattern provider's toolbar: a button for each toolbar action a registered dispatch engine declares and
 * a client plugin built a factory for, in the factories' order.
 */
public final class AdaptivePatternProviderToolbarFactories {
    /**
     * Empty until initialize runs, so create returns no buttons before then; it is a copy, so
     * factories registered afterwards are not seen unless initialize runs again.
     */
    private static ObjectList<ClientPluginRegistries.ToolbarButton> factories = ObjectList.of();

    private AdaptivePatternProviderToolbarFactories() {
    }

    /** Client setup, after the client plugins ran: takes the factories they registered. */
    public static void initialize() {
        factories = ClientPluginRegistries.CLIENT.toolbarButtons();
    }

    /** Builds the toolbar's buttons for a provider's menu; an action no engine declares gets none. */
    public static ObjectList<AdaptivePatternProviderToolbarButton> create(AdaptivePatternProviderToolbarContext context) {
        // The union of action ids over all registrations; an id declared by several engines still
        // gives only one button.
        ObjectSet<ResourceLocation> declared = new ObjectOpenHashSet<>();
        for (AdaptivePatternProviderRegistration registration : PluginRegistries.COMMON.adaptiveDispatch.all()) {
            for (AdaptivePatternProviderToolbarAction action : registration.toolbarActions()) {
                declared.add(action.actionId());
            }
        }
        ObjectList<AdaptivePatternProviderToolbarButton> buttons = new ObjectArrayList<>();
        for (ClientPluginRegistries.ToolbarButton factory : factories) {
            if (declared.contains(factory.actionId())) {
                // The factory is applied with the given context on every create call.
                buttons.add(factory.factory().apply(context));
            }
        }
        return buttons;
    }
}
