/*
 * Shows and stores a single AE key in an item slot, keeping the key as a display or filter
 * ItemStack. Every value passed to setValue is reduced to its AE key and wrapped again, so amounts
 * are dropped, and getKey unwraps the stored stack. Tooltips put the key's AE2 tooltip ahead of
 * the style's tooltips. Drawing scales a 16-unit space to the slot's content box, renders the
 * overlay, the key and the hover highlight in that order, and stacks them in depth.
 */
package com.cyledex.data_energistics.integration.ae.ae2.gui.resource;

import appeng.api.client.AEKeyRendering;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;
import com.lowdragmc.lowdraglib2.gui.ui.event.HoverTooltips;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.mojang.blaze3d.systems.RenderSystem;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public class AeKeyGhostSlot extends ItemSlot {

    public @Nullable AEKey getKey() {
        // Returns null when the stored stack cannot be converted to a GenericStack, as with the
        // empty stack.
        var resource = GenericStack.fromItemStack(getValue());
        return resource == null ? null : resource.what();
    }

    public void setKey(@Nullable AEKey key, boolean notify) {
        // Passing null clears the slot, and notify is forwarded so listeners fire the same way as
        // for setValue.
        setValue(key == null ? ItemStack.EMPTY : key.wrapForDisplayOrFilter(), notify);
    }

    @Override
    public AeKeyGhostSlot setValue(@Nullable ItemStack value, boolean notify) {
        // A null value, or a stack that has no AE key, becomes EMPTY. Any other value keeps only
        // its key, so a stack's count is not stored.
        var resource = value == null ? null : GenericStack.fromItemStack(value);
        super.setValue(resource == null ? ItemStack.EMPTY : resource.what().wrapForDisplayOrFilter(), notify);
        return this;
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public ObjectList<Component> getFullTooltipTexts(boolean withItemTooltips) {
        ObjectList<Component> lines = new ObjectArrayList<>();
        var key = getKey();
        // The key's own tooltip is shown only when the caller asks for item tooltips and the slot
        // style allows them. Style tooltips follow in either case.
        if (withItemTooltips && getSlotStyle().showItemTooltips() && key != null) {
            lines.addAll(AEKeyRendering.getTooltip(key));
        }
        lines.addAll(getStyle().tooltips().asList());
        return lines;
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    protected void onHoverTooltips(UIEvent event) {
        List<Component> lines = getFullTooltipTexts();
        // Leaves the event untouched when there is no text, so an empty slot shows no tooltip box.
        if (!lines.isEmpty()) {
            event.hoverTooltips = new HoverTooltips(lines, null, null, null);
        }
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void drawBackgroundAdditional(GUIContext context) {
        var key = getKey();
        context.pose.pushPose();
        context.pose.translate(getContentX(), getContentY(), 0);
        // Maps the 16-unit drawing space onto the content box. An 18 by 18 box scales by 1.125.
        context.pose.scale(getContentWidth() / 16f, getContentHeight() / 16f, 1);
        // The overlay is drawn when the slot is empty, or always if the style does not limit it to
        // empty slots.
        if (key == null || !getSlotStyle().showSlotOverlayOnlyEmpty()) {
            drawSlotOverlay(context);
        }
        if (key != null) {
            context.graphics.flush();
            context.pose.pushPose();
            // Raises the key one unit and squashes its depth to 0.001, so a 3D model stays below
            // the hover layer at z 2.
            context.pose.translate(0, 0, 1);
            context.pose.mulPose(new Matrix4f().scaling(1, 1, 0.001f));
            AEKeyRendering.drawInGui(context.mc, context.graphics, 0, 0, key);
            context.graphics.flush();
            context.pose.popPose();
            // Blending is restored to the default after key rendering so the hover highlight that
            // follows blends normally.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
        }
        if (isActive() && (isHover() || isSelfOrChildHover())) {
            context.pose.translate(0, 0, 2);
            drawHover(context);
        }
        // Pops the outer pose, which also undoes the z 2 shift applied for the hover.
        context.pose.popPose();
    }
}
