/*
 * Holds two lists of conversions, filled by subclasses through addBlock and addPart, and applies
 * the first one that matches what the item is used on. A cable-bus host is handled only through
 * the part list, by the clicked face; any other block entity goes through the block list. On the
 * server the old state is saved, the block or part is replaced, and the saved data is loaded into
 * the new one before one item is consumed. The client only reports success.
 */
package com.cyledex.data_energistics.common.item.upgrade;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Used on an AE2 block or on a cable-bus part of a class it was given, turns it into the mod's version in place: the
 * block (or part) is replaced and the new one loads what the old one saved, so its contents stay. One item is used up.
 */
public class BlockAndPartUpgradeItem extends Item {
    /**
     * Checked in the order added; the first match wins.
     */
    private final ObjectList<BlockUpgrade> blocks = new ObjectArrayList<>();
    private final ObjectList<PartUpgrade> parts = new ObjectArrayList<>();

    public BlockAndPartUpgradeItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * from is matched against the existing block entity. block and type are suppliers, resolved
     * only when the item is used.
     */
    protected void addBlock(Class<? extends BlockEntity> from, Supplier<Block> block, Supplier<BlockEntityType<?>> type) {
        blocks.add(new BlockUpgrade(from, block, type));
    }

    protected void addPart(Class<? extends IPart> from, Supplier<Item> partItem) {
        parts.add(new PartUpgrade(from, partItem));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // A part host never reaches the block list, even when no part upgrade matches.
        if (blockEntity instanceof IPartHost host) {
            Direction side = context.getClickedFace();
            IPart part = host.getPart(side);
            for (PartUpgrade upgrade : parts) {
                // An empty face gives a null part, which isInstance rejects. A part already of the
                // target item is skipped, and the target must be an IPartItem.
                if (upgrade.from.isInstance(part) && part.getPartItem().asItem() != upgrade.partItem.get()
                        && upgrade.partItem.get() instanceof IPartItem<?> partItem) {
                    if (!level.isClientSide()) {
                        CompoundTag saved = new CompoundTag();
                        // Saved before removal, since the part's data is gone once it leaves the
                        // host.
                        part.writeToNBT(saved, level.registryAccess());
                        host.removePart(part);
                        IPart replaced = host.addPart(partItem, side, context.getPlayer());
                        // When addPart returns null, no data is loaded.
                        if (replaced != null) {
                            replaced.readFromNBT(saved, level.registryAccess());
                        }
                        useUp(context);
                    }
                    return InteractionResult.sidedSuccess(level.isClientSide());
                }
            }
            return InteractionResult.PASS;
        }
        for (BlockUpgrade upgrade : blocks) {
            // A missing block entity fails isInstance. One already of the target type is left
            // alone, so the item is not spent on it.
            if (upgrade.from.isInstance(blockEntity) && blockEntity.getType() != upgrade.type.get()) {
                if (!level.isClientSide()) {
                    // Saved without the block entity's id and position, so the data can be loaded
                    // into the new type at the same spot.
                    CompoundTag saved = blockEntity.saveWithoutMetadata(level.registryAccess());
                    level.removeBlockEntity(pos);
                    level.setBlock(pos, upgrade.block.get().defaultBlockState(), Block.UPDATE_ALL);
                    BlockEntity replaced = level.getBlockEntity(pos);
                    if (replaced != null) {
                        replaced.loadWithComponents(saved, level.registryAccess());
                        // Marks the new block entity changed so its loaded contents are saved with
                        // the chunk.
                        replaced.setChanged();
                    }
                    useUp(context);
                }
                return InteractionResult.sidedSuccess(level.isClientSide());
            }
        }
        return InteractionResult.PASS;
    }

    private static void useUp(UseOnContext context) {
        // ItemStack.consume leaves the stack whole for a player with infinite materials, as in
        // creative.
        context.getItemInHand().consume(1, context.getPlayer());
    }

    private record BlockUpgrade(Class<? extends BlockEntity> from, Supplier<Block> block, Supplier<BlockEntityType<?>> type) {
    }

    private record PartUpgrade(Class<? extends IPart> from, Supplier<Item> partItem) {
    }
}
