/*
 * Exercises ResearchDefinitions from two sides: the default catalogue built at startup from the
 * registration event, and the reload listeners the mod adds through AddReloadListenerEvent, which
 * read JSON under researchtechnology and lay it over those defaults. The reload helper serves
 * in-memory files through a minimal ResourceManager and captures standard error. That lets the
 * tests check the resulting nodes() map, its revision counter and the text logged for refused
 * files. The last test calls publish directly with a hand-built catalogue to see how broken
 * prerequisite and exclusion graphs are pruned.
 */
package com.cyledex.data_energistics.data.research;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEItemKey;
import appeng.core.definitions.AEItems;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.research.RegisterResearchNodesEvent;
import com.cyledex.data_energistics.api.research.ResearchInput;
import com.cyledex.data_energistics.api.research.ResearchNode;
import com.cyledex.data_energistics.api.research.ResearchScope;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataKey;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.core.RegistryAccess;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Research definitions: Java registration through the mod-bus event, datapack overrides on reload. */
class ResearchDefinitionsTest {
    @BeforeAll
    static void start() throws Exception {
        // The start registers the five built-in node groups at common setup (ResearchRegistrationEvents).
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    /**
     * Runs every reload listener the mod registers against the given id-to-JSON map, then returns
     * what they printed to standard error, so refusals can be checked as text.
     */
    private static String reload(Map<String, String> files) {
        Map<ResourceLocation, Resource> resources = new LinkedHashMap<>();
        // Each resource opens a fresh stream over the UTF-8 bytes, so a listener can read the same
        // file more than once.
        files.forEach((id, json) -> resources.put(ResourceLocation.parse(id),
                new Resource(() -> new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)))));
        // Only resource listing is supplied. A file matches when its path lies under the requested
        // directory plus a slash and it passes the filter. The namespace is not checked, so files
        // of any namespace are offered, in the order they were put in the map.
        ResourceManager manager = (directory, filter) -> {
            Map<ResourceLocation, Resource> found = new LinkedHashMap<>();
            resources.forEach((id, resource) -> {
                if (id.getPath().startsWith(directory + "/") && filter.test(id)) found.put(id, resource);
            });
            return found;
        };
        // Completes each preparation at once, so preparation and application run back to back on
        // the calling thread, together with the direct executors passed below.
        var barrier = new PreparableReloadListener.PreparationBarrier() {
            @Override
            public <T> CompletableFuture<T> wait(T value) {
                return CompletableFuture.completedFuture(value);
            }
        };
        var log = new ByteArrayOutputStream();
        var err = System.err;
        // Standard error goes to a buffer while the listeners run, and the finally block restores
        // the original stream even if a listener throws.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            // The listeners the mod adds when the server loads its data, run as the server runs them.
            var event = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent(RegistryAccess.EMPTY));
            for (var listener : event.getListeners()) {
                // join waits for the listener's future and rethrows its failure, so a broken
                // listener fails the test instead of being skipped.
                listener.reload(barrier, manager, InactiveProfiler.INSTANCE, InactiveProfiler.INSTANCE, Runnable::run, Runnable::run).join();
            }
        } finally {
            System.setErr(err);
        }
        return log.toString(StandardCharsets.UTF_8);
    }

    @Test
    void registeredNodesAreOverriddenOnReload() {
        var terminal = PlayerTerminalResearch.TERMINAL;
        var magnet = PlayerTerminalResearch.MAGNET;
        // Read before the reload so the test can check the revision grew by exactly one, whatever
        // earlier tests published.
        long revision = ResearchDefinitions.revision();
        // Four files: a valid override of the terminal node, one with zero research ticks, one
        // whose target names an unknown item, and one whose id no Java node registered.
        var log = reload(Map.of(
                "data_energistics:researchtechnology/player_terminal.json",
                "{\"research_ticks\": 50, \"inputs\": {\"items\": {\"minecraft:string\": [3, {\"amount\": 2}]}, \"resources\": {\"data_energistics:data\": {\"amount\": 7}}}}",
                "data_energistics:researchtechnology/me_digital_anvil/fixed_penalty.json", "{\"research_ticks\": 0}",
                "data_energistics:researchtechnology/weapon_mode/rail.json", "{\"target\": {\"items\": [\"minecraft:nope\"]}}",
                "example:researchtechnology/extra.json", "{}"));

        var nodes = ResearchDefinitions.nodes();
        // Every built-in node, less the two refused overrides.
        assertEquals(ResearchDefinitions.defaults().size() - 2, nodes.size());
        assertEquals(revision + 1, ResearchDefinitions.revision());
        var overridden = nodes.get(terminal);
        assertEquals(50, overridden.researchTicks());
        // The items map expands into one input per list entry, in file order: the bare 3 and the
        // object's amount 2 both become string inputs. The data resource with 7 follows them.
        assertEquals(List.of(new ResearchInput(AEItemKey.of(Items.STRING), 3), new ResearchInput(AEItemKey.of(Items.STRING), 2),
                new ResearchInput(DataKey.of(), 7)), overridden.inputs());
        // Fields the file leaves out keep the Java values.
        assertEquals("research.data_energistics.player_terminal", overridden.name());
        assertEquals(2_000D, overridden.aePerTick());
        assertNotNull(nodes.get(magnet));
        // A refused override removes the node altogether instead of falling back to its Java
        // values.
        assertFalse(nodes.containsKey(Data_Energistics.id("me_digital_anvil/fixed_penalty")));
        assertFalse(nodes.containsKey(Data_Energistics.id("weapon_mode/rail")));
        // Each refusal is logged with its reason as text; the captured log doubles as the failure
        // message when a line is missing.
        assertTrue(log.contains("Research ticks must be positive"), log);
        assertTrue(log.contains("target.items: unknown item minecraft:nope"), log);
        assertTrue(log.contains("ID was not registered by Java: example:extra"), log);
        // Registration closed once the defaults were read.
        assertThrows(IllegalStateException.class, () -> ModLoader.postEvent(new RegisterResearchNodesEvent()));
    }

    @Test
    void everyBuiltInNodeHasItsNameAndDescriptionInTheLanguageFile() {
        // Collects every name and description key of the built-in nodes that the current Language
        // lacks; comparing with an empty list prints the missing keys on failure.
        var missing = ResearchDefinitions.defaults().values().stream()
                .flatMap(node -> Stream.of(node.name(), node.description()))
                .filter(key -> !Language.getInstance().has(key)).toList();
        assertEquals(List.of(), missing);
    }

    /**
     * Builds a technology node with fixed name keys and numbers and one speed card input, adding
     * each given id as a required prerequisite.
     */
    private static ResearchNode node(String path, ResearchScope scope, String... prerequisites) {
        var builder = ResearchNode.builder(Data_Energistics.id(path), scope, "k", "k.d", 1, 0)
                .input(new ResearchInput(AEItemKey.of(AEItems.SPEED_CARD), 1));
        for (String prerequisite : prerequisites) builder.requiredPrerequisite(Data_Energistics.id(prerequisite));
        return builder.build();
    }

    @Test
    void publishRejectsBrokenGraphsToAFixpoint() {
        // A linked map keeps insertion order, which the expected key order at the end depends on.
        var catalog = new Object2ObjectLinkedOpenHashMap<ResourceLocation, ResearchNode>();
        // The catalogue pairs sound nodes with each kind of fault: a missing prerequisite, a node
        // that needs the faulty one, a two-node cycle, an exclusion declared on one side only, and
        // a proper two-sided exclusion.
        for (var node : List.of(
                node("root", ResearchScope.TECHNOLOGY),
                node("child", ResearchScope.TECHNOLOGY, "root"),
                node("orphan", ResearchScope.TECHNOLOGY, "missing"),
                node("after_orphan", ResearchScope.TECHNOLOGY, "orphan"),
                node("cycle_a", ResearchScope.TECHNOLOGY, "cycle_b"),
                node("cycle_b", ResearchScope.TECHNOLOGY, "cycle_a"),
                ResearchNode.builder(Data_Energistics.id("one_sided"), ResearchScope.TECHNOLOGY, "k", "k.d", 1, 0)
                        .mutuallyExclusive(Data_Energistics.id("root_partner")).build(),
                node("root_partner", ResearchScope.TECHNOLOGY),
                ResearchNode.builder(Data_Energistics.id("left"), ResearchScope.TECHNOLOGY, "k", "k.d", 1, 0)
                        .mutuallyExclusive(Data_Energistics.id("right")).build(),
                ResearchNode.builder(Data_Energistics.id("right"), ResearchScope.TECHNOLOGY, "k", "k.d", 1, 0)
                        .mutuallyExclusive(Data_Energistics.id("left")).build())) {
            catalog.put(node.id(), node);
        }
        // publish replaces the live nodes() with what survives pruning. Removal repeats until
        // nothing more drops, which is why after_orphan goes too: its only fault is that it needs
        // orphan.
        ResearchDefinitions.publish(catalog);
        // A one-sided exclusion refuses both nodes; a node needing a refused node goes too.
        assertEquals(List.of("root", "child", "left", "right"),
                ResearchDefinitions.nodes().keySet().stream().map(ResourceLocation::getPath).toList());
    }
}
