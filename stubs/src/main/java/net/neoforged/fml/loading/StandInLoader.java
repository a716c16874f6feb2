// Stand-in for NeoForge's mod loader (FML): finds the mods on the class path by their META-INF/neoforge.mods.toml,
// scans their class files for annotations (ModList's scan data), constructs their @Mod classes with a real event bus, registers @EventBusSubscriber classes on the game bus, and
// posts the registration and setup events in NeoForge's order for a client or a dedicated server (filling the
// LoadingModList the mixin config plugins read first), and binds the
// mods' item tags as the server does when it loads data. It applies no
// mixins, transforms no classes and starts no game: it does the host's part of loading, no more.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.ElementType;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import appeng.api.ids.AEComponents;
import appeng.api.parts.RegisterPartCapabilitiesEvent;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lowdragmc.lowdraglib2.gui.factory.PlayerUIMenuType;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLDedicatedServerSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.model.geometry.GeometryLoaderManager;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.fml.loading.moddiscovery.ModInfo;
import net.neoforged.neoforgespi.language.ModFileScanData;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public final class StandInLoader {
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
    private static final Pattern VERSION = Pattern.compile("^\\s*version\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);

    /** What one start loaded: the mods, and the @Mod instances it constructed. */
    public record Loaded(Dist dist, List<ModContainer> mods, List<Object> constructed, List<Class<?>> subscribers) {
    }

    private StandInLoader() {
    }

    /** {@code client|server [modId[@version] ...]}: the side to start, then the ids of other mods to list as loaded. */
    public static void main(String[] args) throws IOException {
        Dist dist = args.length > 0 && args[0].equals("server") ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        Loaded loaded = start(dist, Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
        System.out.println("Started as " + dist + "; mods loaded: " + loaded.mods().stream().map(ModContainer::getModId).toList());
        loaded.constructed().forEach(mod -> System.out.println("  constructed " + mod.getClass().getName()));
        loaded.subscribers().forEach(type -> System.out.println("  game-bus subscriber " + type.getName()));
        Set<String> namespaces = new LinkedHashSet<>();
        loaded.mods().forEach(mod -> namespaces.add(mod.getModId()));
        for (Registry<?> registry : registries()) {
            List<ResourceLocation> own = registry.keySet().stream().filter(id -> namespaces.contains(id.getNamespace())).toList();
            if (!own.isEmpty()) {
                System.out.println("  registry " + registry.key().location() + ": " + own);
            }
        }
        List<ResourceLocation> keyTypes = AEKeyTypes.getAll().stream().map(AEKeyType::getId)
                .filter(id -> namespaces.contains(id.getNamespace())).toList();
        if (!keyTypes.isEmpty()) {
            System.out.println("  AE2 key types: " + keyTypes);
        }
        for (MenuType<?> menu : BuiltInRegistries.MENU) {
            ResourceLocation id = BuiltInRegistries.MENU.getKey(menu);
            if (namespaces.contains(id.getNamespace()) && MenuScreens.getConstructor(menu) != null) {
                System.out.println("  screen for menu " + id);
            }
        }
        SHADERS.forEach(shader -> System.out.println("  core shader " + shader.getName()));
        if (dist.isClient()) {
            for (KeyMapping mapping : Minecraft.getInstance().options.keyMappings) {
                if (namespaces.contains(mapping.getName().replaceAll("^[^.]*\\.|\\..*$", ""))) {
                    System.out.println("  key mapping " + mapping.getName());
                }
            }
            System.out.println("  client reload listeners: "
                    + ((ReloadableResourceManager) Minecraft.getInstance().getResourceManager()).listeners().size());
            GeometryLoaderManager.ids().forEach(id -> System.out.println("  geometry loader " + id));
            for (EntityType<?> type : EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context()).keySet()) {
                System.out.println("  entity renderer for " + BuiltInRegistries.ENTITY_TYPE.getKey(type));
            }
            Minecraft.getInstance().getEntityRenderDispatcher().getSkinMap().forEach((skin, renderer) -> System.out.println("  layers of the "
                    + skin + " player renderer: " + ((PlayerRenderer) renderer).layers.stream().map(layer -> layer.getClass().getSimpleName()).toList()));
        }
        STANDALONE_MODELS.forEach(model -> System.out.println("  standalone model " + model.id()));
        for (var particle : net.minecraft.client.particle.ParticleEngine.registeredTypes()) {
            ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(particle);
            if (id != null && namespaces.contains(id.getNamespace())) {
                System.out.println("  particle provider for " + id);
            }
        }
        guiLayers.getLayers().stream().filter(id -> namespaces.contains(id.getNamespace()))
                .forEach(id -> System.out.println("  HUD layer " + id));
        PlayerUIMenuType.ids().forEach(id -> System.out.println("  player UI " + id));
        capabilities.registered().forEach((capability, targets) -> System.out.println("  " + capability + " capability for " + targets));
        partCapabilities.registered().forEach((capability, parts) -> System.out.println("  part capability " + capability + " for " + parts));
        PayloadRegistrar.registrations().forEach(payload -> System.out.println(
                "  payload " + payload.type().id() + (payload.toServer() ? " (to server)" : " (to client)")));
    }

    /** The core shaders the client loaded. */
    private static final List<ShaderInstance> SHADERS = new ArrayList<>();
    /** The standalone models the client loaded beside the block and item models. */
    private static final Set<ModelResourceLocation> STANDALONE_MODELS = new LinkedHashSet<>();
    /** The HUD layers the mods placed at the client start. */
    private static RegisterGuiLayersEvent guiLayers = new RegisterGuiLayersEvent();

    /** The capabilities the mods registered, and AE2's part capabilities. */
    private static RegisterCapabilitiesEvent capabilities = new RegisterCapabilitiesEvent();
    private static RegisterPartCapabilitiesEvent partCapabilities = new RegisterPartCapabilitiesEvent();

    /** The capabilities of the last start, each with the blocks or items it was registered for. */
    public static RegisterCapabilitiesEvent capabilities() {
        return capabilities;
    }

    /** The HUD layers of the last client start, bottom first. */
    public static RegisterGuiLayersEvent guiLayers() {
        return guiLayers;
    }

    /** A client resource: assets/<namespace>/<path> on the class path. */
    private static Optional<Resource> asset(ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        if (StandInLoader.class.getClassLoader().getResource(path) == null) return Optional.empty();
        return Optional.of(new Resource(() -> StandInLoader.class.getClassLoader().getResourceAsStream(path)));
    }

    /** Loads every mod found on the class path, as NeoForge would on the given side. Call once per JVM. */
    public static Loaded start(Dist dist, String... otherModIds) throws IOException {
        FMLEnvironment.dist = dist;
        Map<String, String> versions = new HashMap<>();
        Map<String, Path> roots = findMods(versions);
        List<ModContainer> mods = new ArrayList<>();
        roots.keySet().forEach(modId -> mods.add(new ModContainer(modId, BusBuilder.builder()
                .markerType(IModBusEvent.class)
                .allowPerPhasePost()
                .build())));
        for (String listed : otherModIds) {
            String modId = listed.split("@")[0];
            if (!roots.containsKey(modId)) {
                mods.add(new ModContainer(modId, null));
                versions.put(modId, listed.contains("@") ? listed.substring(modId.length() + 1) : "0");
            }
        }
        // What the mixin config plugins read before any mod class loads.
        LoadingModList.of(mods.stream().map(mod -> new ModInfo(mod.getModId(), new DefaultArtifactVersion(versions.get(mod.getModId())))).toList());
        List<Class<?>> classes = new ArrayList<>();
        List<ModFileScanData> scanData = new ArrayList<>();
        for (Path root : new LinkedHashSet<>(roots.values())) {
            ModFileScanData data = new ModFileScanData();
            classes.addAll(scan(root, data));
            scanData.add(data);
        }
        ModList.of(mods, scanData);
        List<Object> constructed = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (ModContainer mod : mods) {
            for (Class<?> type : classes) {
                Mod annotation = type.getAnnotation(Mod.class);
                if (annotation != null && annotation.value().equals(mod.getModId()) && Arrays.asList(annotation.dist()).contains(dist)) {
                    constructed.add(construct(type, mod, dist));
                }
            }
        }
        for (Class<?> type : classes) {
            EventBusSubscriber annotation = type.getAnnotation(EventBusSubscriber.class);
            // The modid element is never read: every class annotated for this side goes on the
            // game bus, whatever mod it belongs to. FML registers a class only for the mod its
            // modid names.
            if (annotation != null && Arrays.asList(annotation.value()).contains(dist)) {
                NeoForge.EVENT_BUS.register(type);
                subscribers.add(type);
            }
        }

        // AE2's data components are registered at the start, as AE2 does, before a saved or synced stack names one.
        Object ae2 = AEComponents.STORED_ENERGY;
        for (Registry<?> registry : registries()) {
            ModLoader.postEvent(new RegisterEvent(registry));
        }
        capabilities = new RegisterCapabilitiesEvent();
        ModLoader.postEvent(capabilities);
        // AE2's part of capability registration: its parts' capabilities, answered by the cable bus.
        partCapabilities = new RegisterPartCapabilitiesEvent();
        ModLoader.postEvent(partCapabilities);
        partCapabilities.registerOnCableBus(capabilities);
        ModLoader.postEvent(new FMLCommonSetupEvent());
        ModLoader.postEvent(dist.isClient() ? new FMLClientSetupEvent() : new FMLDedicatedServerSetupEvent());
        if (dist.isClient()) {
            ModLoader.postEvent(new RegisterKeyMappingsEvent(Minecraft.getInstance().options));
            ModLoader.postEvent(new RegisterMenuScreensEvent());
            ModLoader.postEvent(new RegisterClientTooltipComponentFactoriesEvent());
            ModLoader.postEvent(new RegisterClientExtensionsEvent());
            ModLoader.postEvent(new RegisterColorHandlersEvent.Item(Minecraft.getInstance().getItemColors()));
            ModLoader.postEvent(new RegisterParticleProvidersEvent());
            ModLoader.postEvent(new RegisterClientReloadListenersEvent((ReloadableResourceManager) Minecraft.getInstance().getResourceManager()));
            guiLayers = new RegisterGuiLayersEvent();
            ModLoader.postEvent(guiLayers);
        }
        ModLoader.postEvent(new RegisterPayloadHandlersEvent());
        ModLoader.postEvent(new FMLLoadCompleteEvent());
        if (dist.isClient()) {
            ModLoader.postEvent(new EntityRenderersEvent.RegisterRenderers());
            // The client loads its resources: the mods' core shaders from the assets on the class path.
            RegisterShadersEvent shaders = new RegisterShadersEvent(StandInLoader::asset);
            ModLoader.postEvent(shaders);
            SHADERS.addAll(shaders.getShaders());
            ModLoader.postEvent(new ModelEvent.RegisterGeometryLoaders());
            ModLoader.postEvent(new ModelEvent.RegisterAdditional(STANDALONE_MODELS));
            // With the models loaded, the entity renderers are made; then the mods add layers to the player renderers.
            ModLoader.postEvent(new EntityRenderersEvent.AddLayers(Minecraft.getInstance().getEntityRenderDispatcher().getSkinMap(),
                    new EntityRendererProvider.Context()));
        }
        bindItemTags(new LinkedHashSet<>(roots.values()));
        return new Loaded(dist, List.copyOf(mods), constructed, subscribers);
    }

    /**
     * The server's part when it loads the data packs: the item tags under data/<namespace>/tags/item/ (plain item ids,
     * no nested tags) are bound to the items' holders.
     */
    private static void bindItemTags(Set<Path> roots) throws IOException {
        Map<Item, Set<TagKey<Item>>> tags = new HashMap<>();
        for (Path root : roots) {
            if (!Files.isDirectory(root.resolve("data"))) continue;
            try (Stream<Path> files = Files.walk(root.resolve("data"))) {
                for (Path file : files.filter(path -> path.toString().endsWith(".json")).toList()) {
                    Path relative = root.resolve("data").relativize(file);
                    if (relative.getNameCount() < 4 || !relative.getName(1).toString().equals("tags") || !relative.getName(2).toString().equals("item")) continue;
                    String path = relative.subpath(3, relative.getNameCount()).toString().replace('\\', '/');
                    TagKey<Item> tag = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath(relative.getName(0).toString(), path.substring(0, path.length() - ".json".length())));
                    for (JsonElement value : JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonArray("values")) {
                        if (value.getAsString().startsWith("#")) continue;
                        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(value.getAsString()));
                        if (item != null) tags.computeIfAbsent(item, key -> new LinkedHashSet<>()).add(tag);
                    }
                }
            }
        }
        tags.forEach((item, bound) -> item.builtInRegistryHolder().bindTags(bound));
    }

    /** The mods on the class path and their roots; fills in the versions their tables give (a placeholder counts as 0). */
    private static Map<String, Path> findMods(Map<String, String> versions) throws IOException {
        Map<String, Path> roots = new LinkedHashMap<>();
        Enumeration<URL> tomls = StandInLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            URL toml = tomls.nextElement();
            String text;
            try (InputStream in = toml.openStream()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Path root = rootOf(toml);
            // Only the [[mods]] tables declare mods; [[dependencies.*]] tables name other mods' ids.
            for (String table : text.split("(?m)^(?=\\s*\\[)")) {
                Matcher matcher = MOD_ID.matcher(table);
                if (table.strip().startsWith("[[mods]]") && matcher.find()) {
                    roots.put(matcher.group(1), root);
                    Matcher version = VERSION.matcher(table);
                    versions.put(matcher.group(1), version.find() && !version.group(1).startsWith("${") ? version.group(1) : "0");
                }
            }
        }
        return roots;
    }

    private static Path rootOf(URL toml) throws IOException {
        try {
            if (toml.getProtocol().equals("jar")) {
                String jar = toml.getPath().substring("file:".length(), toml.getPath().indexOf('!'));
                return Path.of(new URL("file:" + jar).toURI());
            }
            return Path.of(toml.toURI()).getParent().getParent();
        } catch (URISyntaxException exception) {
            throw new IOException(exception);
        }
    }

    private static List<Class<?>> scan(Path root, ModFileScanData data) throws IOException {
        if (Files.isDirectory(root)) {
            return scanTree(root, data);
        }
        try (FileSystem jar = FileSystems.newFileSystem(root)) {
            return scanTree(jar.getPath("/"), data);
        }
    }

    private static List<Class<?>> scanTree(Path root, ModFileScanData data) throws IOException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).sorted().toList()) {
                String name = root.relativize(file).toString().replace('\\', '/');
                name = name.substring(0, name.length() - ".class".length()).replace('/', '.');
                if (name.endsWith("package-info") || name.endsWith("module-info")) {
                    continue;
                }
                readAnnotations(Files.readAllBytes(file), data);
                try {
                    // Every class is loaded, though not initialised, so that its annotations can
                    // be read by reflection. FML finds @Mod and @EventBusSubscriber classes from
                    // the scan data and loads only those.
                    classes.add(Class.forName(name, false, StandInLoader.class.getClassLoader()));
                } catch (ClassNotFoundException | LinkageError exception) {
                    // A class that cannot even be loaded carries no annotation the loader could act on.
                }
            }
        }
        return classes;
    }

    /** Records the annotations on the class and its methods with the values written out, as NeoForge's scanner does. */
    private static void readAnnotations(byte[] classFile, ModFileScanData data) {
        new ClassReader(classFile).accept(new ClassVisitor(Opcodes.ASM9) {
            private Type clazz;

            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                clazz = Type.getObjectType(name);
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                Map<String, Object> values = new HashMap<>();
                data.getAnnotations().add(new ModFileScanData.AnnotationData(Type.getType(descriptor), ElementType.TYPE, clazz,
                        clazz.getClassName(), values));
                return new Values(values);
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                        Map<String, Object> values = new HashMap<>();
                        data.getAnnotations().add(new ModFileScanData.AnnotationData(Type.getType(annotation), ElementType.METHOD, clazz,
                                name + descriptor, values));
                        return new Values(values);
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }

    /** Plain values and arrays of them; enum and nested annotation values are not read, as nothing here asks for them. */
    private static final class Values extends AnnotationVisitor {
        private final Map<String, Object> values;

        Values(Map<String, Object> values) {
            super(Opcodes.ASM9);
            this.values = values;
        }

        @Override
        public void visit(String name, Object value) {
            values.put(name, value);
        }

        @Override
        public AnnotationVisitor visitArray(String name) {
            List<Object> list = new ArrayList<>();
            values.put(name, list);
            return new AnnotationVisitor(Opcodes.ASM9) {
                @Override
                public void visit(String ignored, Object value) {
                    list.add(value);
                }
            };
        }
    }

    /** Fills constructor parameters by type, as FML does: the mod's bus, its container, and the side. */
    private static Object construct(Class<?> type, ModContainer mod, Dist dist) {
        Constructor<?>[] constructors = type.getConstructors();
        if (constructors.length != 1) {
            throw new IllegalStateException(type.getName() + " must have exactly one public constructor");
        }
        Constructor<?> constructor = constructors[0];
        Object[] args = new Object[constructor.getParameterCount()];
        Class<?>[] parameters = constructor.getParameterTypes();
        for (int index = 0; index < parameters.length; index++) {
            if (parameters[index] == IEventBus.class) {
                args[index] = mod.getEventBus();
            } else if (parameters[index] == ModContainer.class) {
                args[index] = mod;
            } else if (parameters[index] == Dist.class) {
                args[index] = dist;
            } else {
                throw new IllegalStateException("Unsupported constructor parameter " + parameters[index] + " in " + type.getName());
            }
        }
        try {
            return constructor.newInstance(args);
        } catch (InvocationTargetException exception) {
            throw new IllegalStateException("Failed to construct " + type.getName(), exception.getCause());
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to construct " + type.getName(), exception);
        }
    }

    /** Minecraft's built-in registries, then NeoForge's own. */
    private static List<Registry<?>> registries() {
        List<Registry<?>> registries = new ArrayList<>(BuiltInRegistries.REGISTRY);
        registries.add(NeoForgeRegistries.ATTACHMENT_TYPES);
        registries.add(NeoForgeRegistries.FLUID_TYPES);
        return registries;
    }
}
