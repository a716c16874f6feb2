// Stand-in for Minecraft's Block: a registered kind of block with its state definition, default state, name and drops
// (by its loot table).
package net.minecraft.world.level.block;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

import org.jspecify.annotations.Nullable;

public class Block extends BlockBehaviour implements ItemLike {
    // The states' network ids, handed out in the order they are first asked for.
    private static final Map<BlockState, Integer> IDS = new HashMap<>();
    private static final List<BlockState> STATES = new ArrayList<>();
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>();
        createBlockStateDefinition(builder);
        stateDefinition = builder.create();
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : stateDefinition.getProperties()) {
            values.put(property, property.getPossibleValues().getFirst());
        }
        defaultBlockState = new BlockState(this, values);
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        defaultBlockState = state;
    }

    /**
     * Minecraft numbers every state once at startup in block registry order, so an id does not
     * depend on which states were asked for first as it does here.
     */
    public static synchronized int getId(@Nullable BlockState state) {
        if (STATES.isEmpty()) {
            // Air is registered first, so it has id 0.
            STATES.add(Blocks.AIR.defaultBlockState());
            IDS.put(STATES.getFirst(), 0);
        }
        if (state == null) return 0;
        return IDS.computeIfAbsent(state, key -> {
            STATES.add(key);
            return STATES.size() - 1;
        });
    }

    /** An id never handed out gives air. */
    public static synchronized BlockState stateById(int id) {
        getId(null);
        return id >= 0 && id < STATES.size() ? STATES.get(id) : Blocks.AIR.defaultBlockState();
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    /** The block item registered under the block's id, or air. */
    @Override
    public Item asItem() {
        // Here the item must share the block's id; Minecraft maps each block to the item that
        // places it, so redstone wire gives redstone where this gives air.
        var id = BuiltInRegistries.BLOCK.getKey(this);
        var item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        return item == null ? net.minecraft.world.item.Items.AIR : item;
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    /** What breaking the block drops, with no tool and no breaking entity. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity) {
        return getDrops(state, level, pos, blockEntity, null, ItemStack.EMPTY);
    }

    /** Spawns a stack as an item entity at the block's centre. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Here the item appears at the exact centre; Minecraft offsets it randomly up to a quarter
        // block, and skips it when the doTileDrops rule is off.
        if (!level.isClientSide() && !stack.isEmpty()) {
            level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
    }

    @Override
    public String toString() {
        var id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    public static final int UPDATE_NEIGHBORS = 1;

    public static final int UPDATE_CLIENTS = 2;

    public static final int UPDATE_ALL = 3;

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    /**
     * What the block's loot table (data/<namespace>/loot_table/blocks/<path>.json) gives; nothing without one. Read here:
     * pools of a fixed number of rolls and one minecraft:item entry, the survives_explosion condition (it holds: no
     * explosion breaks blocks here) and copy_components from the block entity.
     */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity,
            @Nullable Entity entity, ItemStack tool) {
        // tool and entity are not read here; Minecraft hands them to the table's conditions and
        // functions.
        List<ItemStack> drops = new ArrayList<>();
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        InputStream in = id == null ? null
                : Block.class.getClassLoader().getResourceAsStream("data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json");
        if (in == null) {
            // Minecraft's own data pack is not here: its blocks drop themselves, as most of its block tables say.
            if (id != null && id.getNamespace().equals("minecraft") && state.getBlock().asItem() != Items.AIR) {
                drops.add(new ItemStack(state.getBlock()));
            }
            return drops;
        }
        JsonObject table;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            table = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        for (JsonElement element : table.getAsJsonArray("pools")) {
            JsonObject pool = element.getAsJsonObject();
            JsonArray entries = pool.getAsJsonArray("entries");
            if (entries.size() != 1) {
                throw new IllegalStateException("Pools of one entry are read here: " + pool);
            }
            JsonObject entry = only(entries.get(0), "minecraft:item");
            for (JsonElement condition : list(pool, "conditions")) {
                only(condition, "minecraft:survives_explosion");
            }
            for (int roll = 0; roll < pool.get("rolls").getAsInt(); roll++) {
                ItemStack stack = new ItemStack(Objects.requireNonNull(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString()))));
                for (JsonElement function : list(entry, "functions")) {
                    JsonObject copy = only(function, "minecraft:copy_components");
                    if (!copy.get("source").getAsString().equals("block_entity")) {
                        throw new IllegalStateException("Components are copied from the block entity here: " + copy);
                    }
                    DataComponentMap from = blockEntity == null ? DataComponentMap.EMPTY : blockEntity.collectComponents();
                    List<String> include = list(copy, "include").asList().stream().map(JsonElement::getAsString).toList();
                    for (DataComponentType<?> type : from.keySet()) {
                        if (!copy.has("include") || include.contains(String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type)))) {
                            copy(stack, from, type);
                        }
                    }
                }
                drops.add(stack);
            }
        }
        return drops;
    }

    private static JsonArray list(JsonObject object, String member) {
        return object.has(member) ? object.getAsJsonArray(member) : new JsonArray();
    }

    /** The entry, condition or function, when it is of the given type; any other is not read here. */
    private static JsonObject only(JsonElement element, String type) {
        JsonObject object = element.getAsJsonObject();
        String found = object.has("type") ? object.get("type").getAsString() : object.has("condition") ? object.get("condition").getAsString()
                : object.get("function").getAsString();
        if (!found.equals(type)) {
            throw new IllegalStateException("Loot table part not read by the stand-in: " + element);
        }
        return object;
    }

    private static <T> void copy(ItemStack stack, DataComponentMap from, DataComponentType<T> type) {
        stack.set(type, from.get(type));
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity,
            @Nullable Entity entity, ItemStack tool) {
        if (level instanceof ServerLevel server) {
            // Minecraft also runs the state's spawnAfterBreak here, such as the silverfish of an
            // infested block.
            getDrops(state, server, pos, blockEntity, entity, tool).forEach(stack -> popResource(level, pos, stack));
        }
    }
}
