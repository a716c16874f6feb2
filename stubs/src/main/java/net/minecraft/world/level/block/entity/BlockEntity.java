// Stand-in for Minecraft's BlockEntity: the data attached to one block in a level, with the components it took from the
// item that placed it; saved (components included) to NBT; it hands those and the ones it makes to its block's drops.
package net.minecraft.world.level.block.entity;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected @Nullable Level level;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected boolean remove;
    private DataComponentMap components = DataComponentMap.EMPTY;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        this.type = type;
        this.worldPosition = pos;
        this.blockState = blockState;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public @Nullable Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public boolean hasLevel() {
        return level != null;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState blockState) {
        this.blockState = blockState;
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        remove = true;
    }

    public void clearRemoved() {
        remove = false;
    }

    /** NeoForge: called once the block entity is in its level. */
    public void onLoad() {
    }

    /**
     * Does nothing in this stub; in Minecraft it marks the chunk as needing a save and updates the
     * comparator output of the neighbouring blocks.
     */
    public void setChanged() {
    }

    public DataComponentMap components() {
        return components;
    }

    /** The components an item of this block takes from it (a loot table's copy_components): its own, then those it makes. */
    public final DataComponentMap collectComponents() {
        DataComponentMap.Builder builder = DataComponentMap.builder().addAll(components);
        collectImplicitComponents(builder);
        return builder.build();
    }

    protected void collectImplicitComponents(DataComponentMap.Builder builder) {
    }

    /** Keeps the placing stack's own components (those that differ from its item's defaults). */
    public final void applyComponentsFromItemStack(ItemStack stack) {
        DataComponentMap defaults = stack.getItem().components();
        DataComponentMap own = stack.getComponents();
        DataComponentMap.Builder builder = DataComponentMap.builder();
        for (DataComponentType<?> type : own.keySet()) {
            if (!Objects.equals(own.get(type), defaults.get(type))) {
                copy(builder, own, type);
            }
        }
        this.components = builder.build();
    }

    private static <T> void copy(DataComponentMap.Builder builder, DataComponentMap from, DataComponentType<T> type) {
        builder.set(type, from.get(type));
    }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        if (!components.keySet().isEmpty()) {
            tag.put("components", DataComponentMap.CODEC.encodeStart(NbtOps.INSTANCE, components).getOrThrow());
        }
        return tag;
    }

    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
        components = tag.contains("components")
                ? DataComponentMap.CODEC.parse(NbtOps.INSTANCE, tag.get("components")).getOrThrow()
                : DataComponentMap.EMPTY;
    }
}
