// Stand-in for AE2's RegisterPartCapabilitiesEvent: posted on each mod bus while capabilities are registered, so mods
// give their part classes capability providers. The part mounted on the queried side of a cable bus answers them.
package appeng.api.parts;

import appeng.core.definitions.AEBlockEntities;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import org.jspecify.annotations.Nullable;

public class RegisterPartCapabilitiesEvent extends Event implements IModBusEvent {
    private final Map<BlockCapability<?, ?>, Map<Class<?>, IPartCapabilityProvider<?, ?, ?>>> providers = new LinkedHashMap<>();

    public <T, C extends @Nullable Object, P extends IPart> void register(BlockCapability<T, C> capability,
            IPartCapabilityProvider<T, C, P> provider, Class<P> partClass) {
        providers.computeIfAbsent(capability, key -> new LinkedHashMap<>()).put(partClass, provider);
    }

    /** Stand-in only: each capability registered here with the part classes it was registered for, in order. */
    public Map<String, List<String>> registered() {
        Map<String, List<String>> registered = new LinkedHashMap<>();
        providers.forEach((capability, parts) -> registered.put(capability.name().toString(),
                parts.keySet().stream().map(Class::getSimpleName).toList()));
        return registered;
    }

    /**
     * AE2's part once the event has been posted: each capability registered here is registered on the cable bus, where
     * the provider for the class of the part on the queried side answers it.
     */
    public void registerOnCableBus(RegisterCapabilitiesEvent event) {
        providers.forEach((capability, parts) -> registerOnCableBus(event, capability, parts));
    }

    @SuppressWarnings("unchecked")
    private static <T, C extends @Nullable Object> void registerOnCableBus(RegisterCapabilitiesEvent event, BlockCapability<T, C> capability,
            Map<Class<?>, IPartCapabilityProvider<?, ?, ?>> parts) {
        event.registerBlockEntity(capability, AEBlockEntities.CABLE_BUS.get(), (bus, context) -> {
            IPart part = context instanceof Direction side ? bus.getPart(side) : null;
            var provider = part == null ? null : (IPartCapabilityProvider<T, C, IPart>) parts.get(part.getClass());
            return provider == null ? null : provider.getCapability(part, context);
        });
    }
}
