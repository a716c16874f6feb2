/*
 * Runs the data extractor end to end. A config file written into a temporary game directory before
 * the loader starts supplies the extractor output rules. A mob killed on the extractor block fires
 * a DataExtractorKillEvent, and the built output is held until the grid has power, then stored in
 * the network. The static KILLS list and the listener registered in start are shared with the
 * tests, so start must run before any level exists. The second test checks which config entries
 * the rule table keeps, that the entry array survives a trip through the buffer adapter, and that
 * edits through the config tree reach the live value.
 */
package com.cyledex.data_energistics.common.blockentity.machine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.api.production.DataExtractorKillEvent;
import com.cyledex.data_energistics.api.production.rule.OutputAmountMode;
import com.cyledex.data_energistics.api.production.rule.OutputKeyKind;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.configuration.DataProductionConfig;
import com.cyledex.data_energistics.configuration.rules.DataExtractorRuleTable;
import com.cyledex.data_energistics.configuration.rules.schema.ExtractorOutputEntry;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.ExperienceKey;

import dev.toma.configuration.config.adapter.TypeAdapter;
import dev.toma.configuration.config.adapter.TypeAdapterManager;
import dev.toma.configuration.config.value.ConfigValue;
import dev.toma.configuration.config.value.IHierarchical;

import io.netty.buffer.Unpooled;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The data extractor as the mod starts it: rules from the config file, a kill on its block, output into its network. */
class DataExtractorTest {
    @TempDir
    static Path game;
    /**
     * Every kill event the listener sees, in order; the kill test reads the first one.
     */
    private static final List<DataExtractorKillEvent> KILLS = new ArrayList<>();
    /**
     * Registered under the minecraft:zombie id in start, so rule 0, which targets that id, matches
     * mobs made from this type.
     */
    private static EntityType<Zombie> zombie;

    /**
     * A bare living entity with a fixed base experience reward of 5, which rule 0's
     * VANILLA_EXPERIENCE mode works from.
     */
    static final class Zombie extends LivingEntity {
        Zombie(EntityType<Zombie> type, Level level) {
            super(type, level);
        }

        @Override
        protected int getBaseExperienceReward() {
            return 5;
        }
    }

    /**
     * Builds one JSON entry of the extractorOutputs table. Weapons, tags and targets are pasted
     * raw between the array brackets, so callers pass already quoted ids, or an empty string for
     * an empty array; the output family is always LOOT.
     */
    private static String entry(String weapons, String tags, String targets, String kind, String output, String mode, long amount) {
        return """
                {"weaponItems": [%s], "weaponTags": [%s], "targetEntityIds": [%s], "outputFamily": "LOOT", "keyKind": "%s",
                 "outputId": "%s", "amountMode": "%s", "amount": %d}""".formatted(weapons, tags, targets, kind, output, mode, amount);
    }

    @BeforeAll
    static void start() throws Exception {
        // The game directory must be set before the loader starts so that the config is read from
        // the temporary directory.
        System.setProperty("fml.gameDir", game.toString());
        Files.createDirectories(game.resolve("config"));
        // Declares length 8 but writes only entries 0 to 6, so entry 7 takes the default. Entry 3
        // has an unknown resource, entry 4 a negative amount, entry 5 an unknown key kind and
        // entry 6 an unparseable target id.
        Files.writeString(game.resolve("config/data_energistics.json"), "{\"extractorOutputs\": {\"length\": 8,"
                + "\"0\": " + entry("", "", "\"minecraft:zombie\"", "RESOURCE", "data_energistics:experience", "VANILLA_EXPERIENCE", 2)
                + ", \"1\": " + entry("\"minecraft:book\"", "", "", "ITEM", "minecraft:string", "FIXED", 3)
                + ", \"2\": " + entry("", "\"minecraft:swords\"", "", "ITEM", "minecraft:stonecutter", "FIXED", 1)
                + ", \"3\": " + entry("", "", "", "RESOURCE", "data_energistics:nope", "FIXED", 1)
                + ", \"4\": " + entry("", "", "", "ITEM", "minecraft:string", "FIXED", -1)
                + ", \"5\": " + entry("", "", "\"minecraft:creeper\"", "SIDEWAYS", "minecraft:dropper", "FIXED", 1)
                + ", \"6\": " + entry("", "", "\"Not An Id!\"", "ITEM", "minecraft:string", "FIXED", 1) + "}}");
        // The config file above must already exist when the mod starts on the dedicated server
        // side.
        StandInLoader.start(Dist.DEDICATED_SERVER);
        zombie = Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.parse("minecraft:zombie"),
                EntityType.Builder.of(Zombie::new, MobCategory.MONSTER).build("zombie"));
        // Records each kill and appends 7 data to its output, so the stored data amount comes from
        // this listener, not from a rule.
        NeoForge.EVENT_BUS.addListener(DataExtractorKillEvent.class, event -> {
            KILLS.add(event);
            event.appendOutput(DataKey.of(), 7);
        });
    }

    @Test
    void aMobOnTheExtractorIsKilledIntoDataInItsNetwork(@TempDir Path world) {
        var server = new MinecraftServer(world);
        var level = server.overworld();
        var pos = new BlockPos(0, 64, 0);
        level.setBlock(pos, DEBlocks.DATA_EXTRACTOR.get().defaultBlockState(), 3);
        var extractor = (DataExtractorBlockEntity) level.getBlockEntity(pos);
        // A book matches rule 1 (3 string). It is not in the swords tag, so rule 2's stonecutter
        // is never added.
        extractor.setWeapon(new ItemStack(Items.BOOK));
        var mob = zombie.create(level);
        // Sets the mob on the top face of the extractor at y 64.
        mob.setPos(0.5, 65, 0.5);
        level.addFreshEntity(mob);

        // One server tick lets the extractor kill the mob and build its output.
        server.tickServer(() -> true);
        assertTrue(mob.isDeadOrDying());
        var event = KILLS.getFirst();
        assertInstanceOf(FakePlayer.class, event.attacker());
        assertTrue(ItemStack.matches(new ItemStack(Items.BOOK), event.weapon()));
        // Once the event has been handled, appending again throws because the output is already
        // built.
        assertThrows(IllegalStateException.class, () -> event.appendOutput(DataKey.of(), 1), "the output is built");
        // Rule 0 gives 10 experience from its amount of 2 and the mob's base reward of 5. With no
        // power in the grid, the output stays pending.
        assertEquals(10, extractor.getPendingOutput().amount(ExperienceKey.of()), "no power: the output waits");

        var grid = extractor.getMainNode().getGrid();
        // Injecting 10 power lets the next tick flush the pending output into grid storage.
        grid.getEnergyService().injectPower(10, Actionable.MODULATE);
        server.tickServer(() -> true);
        assertTrue(extractor.getPendingOutput().isEmpty());
        var storage = grid.getStorageService().getInventory();
        // Each pair holds a key and the amount a simulated extract of up to 100 should find:
        // experience from rule 0, string from rule 1, data from the listener, and nothing for the
        // rules whose weapon tag or target did not match.
        for (var stored : List.<Object[]>of(new Object[]{ExperienceKey.of(), 10L}, new Object[]{AEItemKey.of(Items.STRING), 3L},
                new Object[]{DataKey.of(), 7L}, new Object[]{AEItemKey.of(Items.STONECUTTER), 0L}, new Object[]{AEItemKey.of(Items.DROPPER), 0L})) {
            assertEquals(stored[1], storage.extract((AEKey) stored[0], 100, Actionable.SIMULATE, IActionSource.empty()), stored[0].toString());
        }
    }

    @Test
    void theConfigFileRefusesMalformedEntriesAndTheRulesTravelToClients() {
        // 0, 1, 2 and 5 (its unknown key kind read as the default, items) stand; an unknown resource, a negative
        // amount, a bad target id and the missing entry 7 (the default entry, with no output id) are refused
        assertEquals(4, DataExtractorRuleTable.current().size());
        // The raw entries keep all 8 slots, refused ones included; only the rule table filters
        // them.
        var entries = DataProductionConfig.holder().getConfigInstance().extractorOutputs;
        assertEquals(OutputKeyKind.ITEM, entries[5].keyKind());
        assertEquals("", entries[7].outputId());

        // The live config value for the entry array, cast through the raw type because the value
        // map holds values of unknown type.
        @SuppressWarnings({"unchecked", "rawtypes"})
        var value = (ConfigValue<ExtractorOutputEntry[]>) (ConfigValue) DataProductionConfig.holder().getValueMap().get("extractorOutputs");
        var adapter = TypeAdapterManager.forType(ExtractorOutputEntry[].class).adapter();
        var buffer = new FriendlyByteBuf(Unpooled.buffer());
        // Encodes and decodes the whole array as a server sends it to clients. Refused entries
        // travel too, so entry 4 keeps its negative amount.
        adapter.encodeToBuffer(value, buffer);
        var received = adapter.decodeFromBuffer(value, buffer);
        assertEquals(8, received.length);
        assertArrayEquals(new String[]{"minecraft:book"}, received[1].weaponItems());
        assertEquals(OutputAmountMode.VANILLA_EXPERIENCE, received[0].amountMode());
        assertEquals(-1, received[4].amount());

        // A hand-built entry whose fields are split by the unit separator character and whose
        // weapon items are split by commas: items a and b, empty tags and targets, family LOOT,
        // kind ITEM, output x, mode FIXED and the amount text ten.
        var broken = new FriendlyByteBuf(Unpooled.buffer()).writeVarInt(1).writeUtf("a,b\u001F\u001F\u001FLOOT\u001FITEM\u001Fx\u001FFIXED\u001Ften");
        var decoded = adapter.decodeFromBuffer(value, broken)[0];
        assertArrayEquals(new String[]{"a", "b"}, decoded.weaponItems());
        assertEquals(0, decoded.amount(), "an unreadable amount reads as 0");
        // An empty family field throws instead of falling back to a default.
        assertThrows(IllegalArgumentException.class, () -> adapter.decodeFromBuffer(value,
                new FriendlyByteBuf(Unpooled.buffer()).writeVarInt(1).writeUtf("\u001F\u001F\u001F\u001FITEM")), "no family");

        // The config screen reaches a field of an entry through the array; every edit lands in the live value.
        @SuppressWarnings("unchecked")
        var amount = (ConfigValue<Long>) ((IHierarchical) value).getChild(List.of("7", "amount").iterator(), Long.class).orElseThrow();
        // Two successive sets check that the second edit still writes into the current array, so
        // entry 7 ends at 5, not 4.
        amount.setValue(4L);
        amount.setValue(5L);
        assertEquals(5, value.get()[7].amount());
    }
}
