/*
 * Discovers and runs plugins during mod setup. entrypoints walks every mod file's scan data for
 * the entrypoint annotation and filters on the clientOnly and requiredMods values read from that
 * data. Only the classes that pass are loaded, so a class tied to an absent mod or to client code
 * is never touched. registerCommon and registerClient each construct the matching plugins through
 * a no-argument constructor, hand them the shared registry, and close it afterwards, after which
 * further registration throws. A class implementing both plugin interfaces is constructed twice,
 * once per setup.
 */
package com.cyledex.data_energistics.common.plugin;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsEntrypoint;
import com.cyledex.data_energistics.api.entrypoint.DataEnergisticsPlugin;
import com.cyledex.data_energistics.api.entrypoint.client.DataEnergisticsClientPlugin;
import com.cyledex.data_energistics.client.plugin.ClientPluginRegistries;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.List;
import java.util.Map;

import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforgespi.language.ModFileScanData;

import org.objectweb.asm.Type;

/**
 * Finds the classes annotated with {@link DataEnergisticsEntrypoint} in the loader's scan data, without loading the
 * ones that may not run here, and hands each plugin its registry.
 */
public final class PluginEntrypoints {
    /**
     * Scan data records annotation types as ASM types, so comparing against this avoids loading
     * any annotated class just to check it.
     */
    private static final Type ENTRYPOINT = Type.getType(DataEnergisticsEntrypoint.class);

    private PluginEntrypoints() {
    }

    /**
     * Common setup: every common plugin registers, then the common registries close.
     */
    public static void registerCommon(FMLCommonSetupEvent event) {
        for (Class<?> type : entrypoints()) {
            if (DataEnergisticsPlugin.class.isAssignableFrom(type)) {
                // Each plugin instance is built, registered and then not kept. Plugins run in
                // scan-data order, which decides registration order and therefore first-wins
                // lookups.
                construct(type.asSubclass(DataEnergisticsPlugin.class)).register(PluginRegistries.COMMON);
                Data_Energistics.LOGGER.info("Plugin {} registered", type.getName());
            }
        }
        // After this point a plugin that registers late gets an IllegalStateException.
        PluginRegistries.COMMON.close();
    }

    /**
     * Client setup, on the physical client only: every client plugin registers, then the client registries close.
     */
    public static void registerClient(FMLClientSetupEvent event) {
        // entrypoints() scans again here rather than reusing the common pass's list, and the
        // client filter picks only client plugin classes.
        for (Class<?> type : entrypoints()) {
            if (DataEnergisticsClientPlugin.class.isAssignableFrom(type)) {
                construct(type.asSubclass(DataEnergisticsClientPlugin.class)).register(ClientPluginRegistries.CLIENT);
                Data_Energistics.LOGGER.info("Client plugin {} registered", type.getName());
            }
        }
        ClientPluginRegistries.CLIENT.close();
    }

    /**
     * The annotated classes that may run here: a client-only one not on a dedicated server, and none whose required
     * mods are not all loaded.
     */
    static ObjectList<Class<?>> entrypoints() {
        ObjectList<Class<?>> types = new ObjectArrayList<>();
        for (ModFileScanData data : ModList.get().getAllScanData()) {
            for (ModFileScanData.AnnotationData annotation : data.getAnnotations()) {
                if (!ENTRYPOINT.equals(annotation.annotationType())) {
                    continue;
                }
                String name = annotation.clazz().getClassName();
                // Filtering happens before Class.forName, and the class is loaded with
                // initialization. A rejected class therefore never runs its static initializer.
                if (!accepts(annotation.annotationData())) {
                    Data_Energistics.LOGGER.info("Plugin {} skipped: {}", name, annotation.annotationData());
                    continue;
                }
                try {
                    // A class that passed the filter but cannot be found aborts setup instead of
                    // being skipped.
                    types.add(Class.forName(name, true, PluginEntrypoints.class.getClassLoader()));
                } catch (ClassNotFoundException exception) {
                    throw new IllegalStateException("Plugin " + name + " cannot be loaded", exception);
                }
            }
        }
        return types;
    }

    /**
     * Scan data hold only the values written out, so an absent one is the annotation's default.
     */
    private static boolean accepts(Map<String, Object> values) {
        // A missing clientOnly counts as false, so such a plugin is accepted on both sides.
        if (Boolean.TRUE.equals(values.get("clientOnly")) && !Data_Energistics.isClientSide()) {
            return false;
        }
        // Every listed mod id must be loaded, and an absent or empty list accepts. For example,
        // requiredMods of ["ae2", "jei"] with jei not loaded rejects the plugin.
        if (values.get("requiredMods") instanceof List<?> modIds) {
            for (Object modId : modIds) {
                if (!Data_Energistics.isModLoaded((String) modId)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static <T> T construct(Class<T> type) {
        try {
            // A public no-argument constructor is needed. A missing or inaccessible one raises a
            // ReflectiveOperationException, which is rethrown as IllegalStateException naming the
            // plugin.
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Plugin " + type.getName() + " cannot be constructed", exception);
        }
    }
}
