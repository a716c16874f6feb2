/*
 * Places area plane blocks and, for variants whose operation is ANNIHILATION, makes the item
 * enchantable. Those variants accept both table and book enchanting and get an extra enchant
 * tooltip line. They also add a Silk Touch copy to the creative tab. Placement is handed to
 * AreaPlaneStructure.place, which gets the default block placement as a callback.
 */
package com.cyledex.data_energistics.common.item.plane;

import appeng.core.localization.GuiText;
import appeng.core.localization.Tooltips;

import com.cyledex.data_energistics.common.block.plane.AreaPlaneBlock;
import com.cyledex.data_energistics.common.plane.model.AreaPlaneVariant;
import com.cyledex.data_energistics.common.plane.structure.AreaPlaneStructure;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.state.BlockState;

public final class AreaPlaneBlockItem extends BlockItem {
    private final boolean annihilation;

    public AreaPlaneBlockItem(AreaPlaneBlock block, Properties properties) {
        super(block, properties);
        // The flag is read once from the block's variant, so it stays fixed for the item's
        // lifetime.
        this.annihilation = block.getVariant().getOperation() == AreaPlaneVariant.Operation.ANNIHILATION;
    }

    @Override
    public boolean isEnchantable(ItemStack stack) {
        // Annihilation variants are enchantable even where the inherited check would refuse; the
        // others keep the inherited rule.
        return this.annihilation || super.isEnchantable(stack);
    }

    @Override
    public int getEnchantmentValue(ItemStack stack) {
        return this.annihilation ? 10 : super.getEnchantmentValue(stack);
    }

    @Override
    public boolean isBookEnchantable(ItemStack stack, ItemStack book) {
        return this.annihilation || super.isBookEnchantable(stack, book);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, lines, flag);
        if (!this.annihilation) {
            return;
        }

        var enchantments = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        lines.add(Tooltips.of(enchantments.isEmpty() ? GuiText.CanBeEnchanted : GuiText.IncreasedEnergyUseFromEnchants));
    }

    /**
     * This is not an override, so it runs only when some caller invokes it while filling the tab.
     * The plain item is always added first. Only annihilation variants add the second stack.
     */
    public void addToMainCreativeTab(CreativeModeTab.ItemDisplayParameters parameters, CreativeModeTab.Output output) {
        output.accept(this);
        if (!this.annihilation) {
            return;
        }

        // lookupOrThrow and getOrThrow throw if the enchantment registry or Silk Touch cannot be
        // found.
        var enchantments = parameters.holders().lookupOrThrow(Registries.ENCHANTMENT);
        var enchantmentBuilder = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        enchantmentBuilder.set(enchantments.getOrThrow(Enchantments.SILK_TOUCH), 1);

        ItemStack stack = new ItemStack(this);
        stack.set(DataComponents.ENCHANTMENTS, enchantmentBuilder.toImmutable());
        output.accept(stack);
    }

    @Override
    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        // The default placement is passed as a supplier, so the structure code decides whether it
        // runs and what result is returned.
        return AreaPlaneStructure.place(context, state, () -> super.placeBlock(context, state));
    }
}
