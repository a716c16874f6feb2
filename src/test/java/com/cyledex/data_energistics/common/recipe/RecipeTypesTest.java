/*
 * Loads a small data pack onto a server, once for the whole class, and checks the mod's other
 * recipe types: the data ripper reassembler, condenser output, time shift and radix containment
 * sphere right click. While the pack reloads, System.err goes into reloadLog so that a test can
 * look for the message about a refused recipe. The reassembler test goes through
 * DataRipperReassemblerRecipeResolver and covers summed inputs, excluded ids and a stream codec
 * round trip. The other tests read recipes straight from the recipe manager and call their matches
 * and check methods.
 */
package com.cyledex.data_energistics.common.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.TestData;
import com.cyledex.data_energistics.api.recipe.containmentsphere.RadixContainmentSphereRightClickRecipeInput;
import com.cyledex.data_energistics.api.recipe.reassembler.DataRipperReassemblerRecipeInput;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.data.DERecipes;
import com.cyledex.data_energistics.common.recipe.condition.TimeShiftTimeCondition;
import com.cyledex.data_energistics.common.recipe.reassembler.DataRipperReassemblerRecipeResolver;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataKey;

import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.connection.ConnectionType;

import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's other recipe types, read from the data pack by their serializers and matched as their machines ask. */
class RecipeTypesTest {
    private static MinecraftServer server;
    private static Fluid water;
    private static String reloadLog;

    @BeforeAll
    static void start(@TempDir Path world) throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        water = Fluids.WATER;
        server = new MinecraftServer(world);
        var log = new ByteArrayOutputStream();
        var err = System.err;
        // Capture stays on only for the reload; the finally block puts the real stream back even
        // if the reload throws.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            reload();
        } finally {
            System.setErr(err);
        }
        reloadLog = log.toString(StandardCharsets.UTF_8);
    }

    private static void reload() {
        // Four recipes: a wet reassembler, a condenser with power 0, a time shift whose time is
        // "dusk", and a sphere recipe naming a block that does not exist.
        server.reloadResources(TestData.pack(Map.of(
                "example:recipe/wet.json", """
                        {"type": "data_energistics:data_ripper_reassembler", "items": [{"ingredient": {"item": "minecraft:book"}}, {"ingredient": {"item": "minecraft:string"}, "count": 2}],
                         "fluids": [{"#t": "ae2:f", "id": "minecraft:water", "#": 1000}], "results": [{"id": "minecraft:book", "count": 2}]}""",
                "example:recipe/free_power.json", """
                        {"type": "data_energistics:condenser_output", "result": {"id": "minecraft:book"}, "power": 0}""",
                "example:recipe/any_time.json", """
                        {"type": "data_energistics:time_shift", "ingredient": {"item": "minecraft:string"}, "result": {"id": "minecraft:book"}, "time": "dusk"}""",
                "example:recipe/nowhere.json", """
                        {"type": "data_energistics:radix_containment_sphere_right_click", "ingredient": {"item": "minecraft:book"},
                         "block": "minecraft:nope", "result": {"id": "minecraft:book"}}""")));
    }

    /**
     * Items come in four slots, two strings, an empty slot and a book, so item counts must be
     * summed across slots. The varargs keys go through Arrays.asList, which allows null entries.
     */
    private static DataRipperReassemblerRecipeInput reassembler(ObjectList<GenericStack> fluids, @Nullable GenericStack... keys) {
        return new DataRipperReassemblerRecipeInput(ObjectArrayList.of(new ItemStack(Items.STRING), ItemStack.EMPTY, new ItemStack(Items.BOOK),
                new ItemStack(Items.STRING)), fluids, new ObjectArrayList<>(Arrays.asList(keys)));
    }

    @Test
    void reassemblerRecipesMatchCountedItemsAndSummedAmounts() {
        var level = server.overworld();
        var resolver = DataRipperReassemblerRecipeResolver.INSTANCE;
        ObjectSet<ResourceLocation> none = new ObjectOpenHashSet<>();
        // Data stacks of 10 and 6, with a null in between, sum to 16 and select the data_processor
        // recipe.
        var found = resolver.find(level, reassembler(ObjectArrayList.of(), new GenericStack(DataKey.of(), 10), null, new GenericStack(DataKey.of(), 6)), none);
        assertEquals(ResourceLocation.parse("data_energistics:data_ripper_reassembler/data_processor"), found.id());
        assertTrue(ItemStack.matches(new ItemStack(DEItems.DATA_PROCESSOR.get()), found.value().getResultItem(RegistryAccess.EMPTY)));
        // 15 data is one short of the 16 that the recipe needs, so the lookup by id fails.
        assertNull(resolver.findById(level, found.id(), reassembler(ObjectArrayList.of(), new GenericStack(DataKey.of(), 15))), "one data short");

        // 600 + 400 water sum to the 1000 that example:wet asks for.
        var wet = reassembler(ObjectArrayList.of(new GenericStack(AEFluidKey.of(water), 600), new GenericStack(AEFluidKey.of(water), 400)),
                new GenericStack(DataKey.of(), 16));
        // With no id excluded, the first match in load order is the data_processor recipe, not
        // example:wet.
        assertEquals(found.id(), resolver.find(level, wet, none).id(), "the first loaded match");
        // Excluding the data_processor id lets the search reach example:wet.
        assertEquals(ResourceLocation.parse("example:wet"), resolver.find(level, wet, new ObjectOpenHashSet<>(new ResourceLocation[]{found.id()})).id());
        var dry = reassembler(ObjectArrayList.of(new GenericStack(AEFluidKey.of(water), 999)));
        // 999 water is below the 1000 required, and no data is offered, so nothing matches.
        assertNull(resolver.find(level, dry, none));
        var withGlass = new DataRipperReassemblerRecipeInput(ObjectArrayList.of(new ItemStack(Items.STRING, 2), new ItemStack(Items.BOOK), new ItemStack(Items.DROPPER)),
                wet.fluidInputs(), ObjectArrayList.of());
        // A dropper is in the inputs but no requirement of example:wet takes it, so the lookup by
        // id gives null.
        assertNull(resolver.findById(level, ResourceLocation.parse("example:wet"), withGlass), "an item no requirement takes");

        // RegistryAccess.EMPTY is enough for this buffer; the round trip only has to carry the
        // recipe's own fields.
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
        var recipe = resolver.findById(level, ResourceLocation.parse("example:wet"), wet).value();
        DERecipes.DATA_RIPPER_REASSEMBLER_SERIALIZER.get().streamCodec().encode(buffer, recipe);
        var received = DERecipes.DATA_RIPPER_REASSEMBLER_SERIALIZER.get().streamCodec().decode(buffer);
        // The decoded recipe must still match the same input and keep its result count of 2.
        assertTrue(received.matches(wet, level));
        assertEquals(2, received.results().getFirst().getCount());
    }

    @Test
    void sphereRecipeNamingAnUnknownBlockIsRefused() {
        assertTrue(server.getRecipeManager().byKey(ResourceLocation.parse("example:nowhere")).isEmpty());
        // The refusal reaches only the captured log, which names the recipe and the unknown block.
        assertTrue(reloadLog.contains("example:nowhere: Unknown block: minecraft:nope"), reloadLog);
    }

    @Test
    void theOtherTypesLoadAndMatchTheirInputs() {
        var manager = server.getRecipeManager();
        var condenser = manager.getAllRecipesFor(DERecipes.CONDENSER_OUTPUT_TYPE.get());
        // The recipe with power 0 is rejected, so only one condenser recipe is left.
        assertEquals(1, condenser.size(), "power 0 is refused");
        // canCondense is true at 65536 and false one below it, so the loaded recipe's threshold
        // lies exactly there.
        assertTrue(condenser.getFirst().value().canCondense(65536));
        assertFalse(condenser.getFirst().value().canCondense(65535));

        var sphere = manager.getAllRecipesFor(DERecipes.CONTAINMENT_SPHERE_TYPE.get()).getFirst().value();
        var book = new ItemStack(Items.BOOK);
        // The sphere recipe matches a book used on a data extractor block but not on fire.
        assertTrue(sphere.matches(new RadixContainmentSphereRightClickRecipeInput(book, DEBlocks.DATA_EXTRACTOR.get().defaultBlockState()), server.overworld()));
        assertFalse(sphere.matches(new RadixContainmentSphereRightClickRecipeInput(book, Blocks.FIRE.defaultBlockState()), server.overworld()));

        var level = server.overworld();
        var timeShifts = manager.getAllRecipesFor(DERecipes.TIME_SHIFT_TYPE.get());
        var night = timeShifts.stream().filter(holder -> holder.value().time() == TimeShiftTimeCondition.NIGHT).findFirst().orElseThrow().value();
        // The time shift from the example namespace is the one loaded with time "dusk".
        var anyTime = timeShifts.stream().filter(holder -> holder.id().getNamespace().equals("example")).findFirst().orElseThrow().value();
        assertSame(TimeShiftTimeCondition.ALL, anyTime.time(), "an unknown time reads as all");
        // At day time 1000 the night recipe does not match, while the ALL recipe matches
        // regardless.
        level.setDayTime(1000);
        assertFalse(night.matches(new SingleRecipeInput(book), level));
        assertTrue(anyTime.matches(new SingleRecipeInput(new ItemStack(Items.STRING)), level));
        // Adding one 24000-tick day keeps the time of day at 14000, where the night recipe matches
        // the book but not string.
        level.setDayTime(24000 + 14000);
        assertTrue(night.matches(new SingleRecipeInput(book), level));
        assertFalse(night.matches(new SingleRecipeInput(new ItemStack(Items.STRING)), level));
    }
}
