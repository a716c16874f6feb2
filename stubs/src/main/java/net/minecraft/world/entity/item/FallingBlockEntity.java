// Stand-in for Minecraft's FallingBlockEntity: a block falling one block per tick (instead of accelerating). Where
// the space below is no longer free it lands: it places its block there and loads the carried block entity data into
// the new block entity; if the block cannot be placed it drops the block's item (when DropItem is set).
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.AIR.defaultBlockState();
    public boolean dropItem = true;
    public @Nullable CompoundTag blockData;
    /** Kept for the host's fall damage, which is not dealt here. */
    private float fallDamagePerDistance;
    private int fallDamageMax = 40;
    private BlockPos startPos = new BlockPos(0, 0, 0);

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setHurtsEntities(float fallDamagePerDistance, int fallDamageMax) {
        this.fallDamagePerDistance = fallDamagePerDistance;
        this.fallDamageMax = fallDamageMax;
    }

    public void setStartPos(BlockPos startPos) {
        this.startPos = startPos;
    }

    public BlockPos getStartPos() {
        return startPos;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Time and the fall-damage fields are not saved, unlike Minecraft.
        tag.put("BlockState", NbtUtils.writeBlockState(blockState));
        tag.putBoolean("DropItem", dropItem);
        if (blockData != null) {
            tag.put("TileEntityData", blockData);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        Object block = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(tag.getCompound("BlockState").getString("Name")));
        // Only the block's name is read, so its properties are lost and it takes the default
        // state; an unknown name gives air, which tick then discards, where Minecraft keeps the
        // properties and turns air into sand.
        blockState = block instanceof Block found ? found.defaultBlockState() : Blocks.AIR.defaultBlockState();
        if (tag.contains("DropItem")) {
            dropItem = tag.getBoolean("DropItem");
        }
        if (tag.contains("TileEntityData")) {
            blockData = tag.getCompound("TileEntityData");
        }
    }

    @Override
    public void tick() {
        if (blockState.isAir()) {
            discard();
            return;
        }
        Level level = level();
        if (level.isClientSide()) {
            return;
        }
        BlockPos pos = blockPosition();
        if (FallingBlock.isFree(level.getBlockState(pos.below())) && pos.getY() > level.getMinBuildHeight()) {
            xo = getX();
            yo = getY();
            zo = getZ();
            setPos(getX(), getY() - 1, getZ());
            return;
        }
        discard();
        // Minecraft also checks that the block can survive there and calls the block's onLand;
        // here only replaceability and setBlock decide.
        if (level.getBlockState(pos).canBeReplaced() && level.setBlock(pos, blockState, 3)) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockData != null && blockEntity != null) {
                CompoundTag merged = blockEntity.saveWithoutMetadata(level.registryAccess());
                blockData.getAllKeys().forEach(key -> merged.put(key, blockData.get(key).copy()));
                blockEntity.loadWithComponents(merged, level.registryAccess());
                blockEntity.setChanged();
            }
        } else if (dropItem) {
            spawnAtLocation(new ItemStack(blockState.getBlock()), 0);
        }
    }
}
