/*
 * Draws the weapon platform HUD's target markers. For every target in PlatformClientState it
 * projects the entity's box to GUI coordinates, then queues into a TacticalTargetBatch: corner
 * brackets, an outline for locked targets, text panels, a motion marker and a bar under the frame.
 * Flags and colors come from TacticalHudPreferences for the TARGETS module, and sizes scale with
 * the screen against an 854×480 reference. Nothing is drawn per target; the batch is drawn once
 * after the loop, between two GUI flushes, and is closed when the element is removed.
 */
package com.cyledex.data_energistics.client.hud.weapon_platform.rendering;

import com.cyledex.data_energistics.client.hud.weapon_platform.preferences.HudModuleStyle;
import com.cyledex.data_energistics.client.hud.weapon_platform.preferences.TacticalHudPreferences;
import com.cyledex.data_energistics.client.weapon.platform.PlatformClientState;
import com.cyledex.data_energistics.common.weapon.platform.model.HudModule;
import com.cyledex.data_energistics.common.weapon.platform.protocol.GunSnapshot;
import com.cyledex.data_energistics.common.weapon.platform.protocol.PlatformSnapshot;
import com.cyledex.data_energistics.common.weapon.platform.protocol.TargetSnapshot;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.mojang.math.Axis;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class TacticalTargetFrames extends UIElement {
    /**
     * Holds native vertex memory reused across frames; it is released through close.
     */
    private final TacticalTargetBatch batch = new TacticalTargetBatch();

    public TacticalTargetFrames() {
        // Overflow stays visible so brackets and labels may reach past the element's bounds; the
        // batch's buffers are freed on the removed event.
        style(style -> style.overflowVisible(true));
        addEventListener("removed", event -> batch.close());
    }

    @Override
    public void drawBackgroundAdditional(GUIContext guiContext) {
        Minecraft client = guiContext.mc;
        if (client.level == null || client.player == null) {
            return;
        }
        HudModuleStyle style = TacticalHudPreferences.get(HudModule.TARGETS);
        int guiWidth = client.getWindow().getGuiScaledWidth();
        int guiHeight = client.getWindow().getGuiScaledHeight();
        // Takes the tighter axis against 854×480. For a 427×240 GUI both ratios are 0.5, so a
        // style scale of 1 gives 0.5.
        float weaponScale = Math.min(guiWidth / 854.0F, guiHeight / 480.0F);
        float scale = style.scale() * weaponScale;
        PlatformSnapshot snapshot = PlatformClientState.snapshot;
        GuiGraphics gui = guiContext.graphics;
        // Flushes what the GUI had already queued so it is drawn before, and under, the batch
        // output.
        gui.flush();
        // Walks targets from last to first, so later entries queue their shapes first.
        for (int sourceIndex = PlatformClientState.targets.size() - 1; sourceIndex >= 0; sourceIndex--) {
            TargetSnapshot target = PlatformClientState.targets.get(sourceIndex);
            Entity live = client.level.getEntity(target.entity());
            // A loaded but dead entity is skipped; an entity not loaded on the client still gets a
            // frame from the box stored in the snapshot.
            if (live != null && !live.isAlive()) {
                continue;
            }
            AABB box = new AABB(target.minimum(), target.maximumPosition());
            if (live != null) {
                // The live bounding box is shifted by the gap between the interpolated and current
                // position, so the frame follows the entity smoothly between ticks.
                Vec3 interpolated = live.getPosition(guiContext.partialTick);
                box = live.getBoundingBox()
                        .move(interpolated.subtract(live.position()));
            }
            // The box is grown by 0.04 before projection; a null result means no usable projection
            // and the target is skipped.
            TacticalProjection.Bounds bounds = TacticalProjection.project(
                    box.inflate(0.04), guiWidth, guiHeight);
            if (bounds == null) {
                continue;
            }
            // Projected bounds are shifted by this element's position.
            int displayOffsetX = Math.round(getPositionX());
            int displayOffsetY = Math.round(getPositionY());
            int minimumX = bounds.left() + displayOffsetX;
            int minimumY = bounds.top() + displayOffsetY;
            int maximumX = bounds.right() + displayOffsetX;
            int maximumY = bounds.bottom() + displayOffsetY;
            // Grow tiny frames evenly to a minimum size, then keep them on screen.
            int minimumBoxWidth = Math.max(2, Math.round(6 * scale));
            int minimumBoxHeight = Math.max(4, Math.round(10 * scale));
            // Half of the shortfall, rounded up, is added on each side. Example: at scale 1 the
            // minimum width is 6, so a 3-wide box gets (6-3+1)/2 = 2 per side and becomes 7 wide.
            // A box wider than 6 gets an inset of 0.
            int mergeInsetX = Math.max(0, (minimumBoxWidth - (maximumX - minimumX) + 1) / 2);
            int mergeInsetY = Math.max(0, (minimumBoxHeight - (maximumY - minimumY) + 1) / 2);
            minimumX = Math.max(0, minimumX - mergeInsetX);
            maximumX = Math.min(guiWidth - 1, maximumX + mergeInsetX);
            minimumY = Math.max(0, minimumY - mergeInsetY);
            maximumY = Math.min(guiHeight - 1, maximumY + mergeInsetY);
            // Clamping can collapse a frame that lies mostly off screen; such frames are skipped.
            if (maximumX <= minimumX || maximumY <= minimumY) {
                continue;
            }
            // With relation colors the target's RGB is forced fully opaque; shaded then dims it
            // when the target is not visible.
            int frameColor = style.relationColors()
                    ? 0xff000000 | target.color() : style.borderColor();
            frameColor = shaded(frameColor, target.visible());
            int labelColor = style.relationColors()
                    ? frameColor : shaded(style.textColor(), target.visible());
            boolean selected = snapshot.locks().contains(target.entity());
            // Border thickness scales with the style but never exceeds half the frame's shorter
            // side. Any positive border width yields at least 1 pixel, even when it rounds to 0.
            int frameWidth = Math.min(
                    Math.round(style.borderWidth() * scale),
                    Math.min(maximumX - minimumX, maximumY - minimumY) / 2);
            if (style.borderWidth() > 0) {
                frameWidth = Math.max(1, frameWidth);
            }
            // The lock outline sits at least frameWidth + 1 outside the brackets so the two never
            // touch. When flag 4 draws the bar, the gap is 7 scaled units, which at scale 1 clears
            // the bar ending 5 below the frame.
            int selectionGap = selected && frameWidth > 0
                    ? Math.max(frameWidth + 1, Math.round((style.shows(4) ? 7 : 4) * scale))
                    : 0;
            // Arms are 8 scaled units long, never shorter than the border, and capped at half the
            // frame side so arms from opposite corners cannot overlap.
            int minimumSpanX = Math.min(Math.max(frameWidth, Math.round(8 * scale)),
                    (maximumX - minimumX) / 2);
            int minimumSpanY = Math.min(Math.max(frameWidth, Math.round(8 * scale)),
                    (maximumY - minimumY) / 2);
            // Two fills per corner, a horizontal arm and a vertical arm of thickness frameWidth,
            // in the order top-left, top-right, bottom-left, bottom-right.
            if (frameWidth > 0) {
                batch.fill(guiContext, minimumX, minimumY, minimumX + minimumSpanX,
                        minimumY + frameWidth, frameColor);
                batch.fill(guiContext, minimumX, minimumY, minimumX + frameWidth,
                        minimumY + minimumSpanY, frameColor);
                batch.fill(guiContext, maximumX - minimumSpanX, minimumY, maximumX,
                        minimumY + frameWidth, frameColor);
                batch.fill(guiContext, maximumX - frameWidth, minimumY, maximumX,
                        minimumY + minimumSpanY, frameColor);
                batch.fill(guiContext, minimumX, maximumY - frameWidth,
                        minimumX + minimumSpanX, maximumY, frameColor);
                batch.fill(guiContext, minimumX, maximumY - minimumSpanY,
                        minimumX + frameWidth, maximumY, frameColor);
                batch.fill(guiContext, maximumX - minimumSpanX, maximumY - frameWidth,
                        maximumX, maximumY, frameColor);
                batch.fill(guiContext, maximumX - frameWidth, maximumY - minimumSpanY,
                        maximumX, maximumY, frameColor);
                if (selected) {
                    // The lock outline is a full rectangle grown by selectionGap and clamped to
                    // the screen, in the border color rather than the relation color. The top and
                    // bottom bars span the full width, and the side bars fit between them so no
                    // pixel is filled twice.
                    int selectionMinimumX = Math.max(0, minimumX - selectionGap);
                    int selectionMinimumY = Math.max(0, minimumY - selectionGap);
                    int selectionMaximumX = Math.min(guiWidth, maximumX + selectionGap);
                    int selectionMaximumY = Math.min(guiHeight, maximumY + selectionGap);
                    int selectionColor = shaded(style.borderColor(), target.visible());
                    batch.fill(guiContext, selectionMinimumX, selectionMinimumY,
                            selectionMaximumX, selectionMinimumY + frameWidth,
                            selectionColor);
                    batch.fill(guiContext, selectionMinimumX,
                            selectionMaximumY - frameWidth, selectionMaximumX,
                            selectionMaximumY, selectionColor);
                    batch.fill(guiContext, selectionMinimumX,
                            selectionMinimumY + frameWidth, selectionMinimumX + frameWidth,
                            selectionMaximumY - frameWidth, selectionColor);
                    batch.fill(guiContext, selectionMaximumX - frameWidth,
                            selectionMinimumY + frameWidth, selectionMaximumX,
                            selectionMaximumY - frameWidth, selectionColor);
                }
            }
            // Flag 1 shows the name, and flag 8 appends the binary count as [n/32] when positive;
            // if the result is empty, the label is skipped.
            Component name = style.shows(1) ? target.name() : Component.empty();
            if (style.shows(8) && target.binary() > 0) {
                name = name.copy().append(" [" + target.binary() + "/32]");
            }
            if (!name.getString().isEmpty()) {
                // Centered on the frame using the scaled text width, 12 scaled units above the
                // frame plus any lock gap.
                drawAnnotation(guiContext, ObjectList.of(name),
                        (minimumX + maximumX - client.font.width(name) * scale) / 2.0F,
                        minimumY - selectionGap - 12.0F * scale, scale,
                        style.background(), labelColor);
            }
            ObjectArrayList<Component> side = new ObjectArrayList<>(2);
            if (style.shows(2)) {
                // Flag 2: distance from the player's eyes to the box center.
                side.add(Component.literal(
                        distance(client.player.getEyePosition().distanceTo(box.getCenter()), false)));
            }
            if (style.shows(128)) {
                // Flag 128: velocity length × 200, rounded, then / 10 gives length × 20 with one
                // decimal; a length of 0.25 shows 5.0 m/s.
                double displayedSpeed = Math.round(target.velocity().length() * 200.0) / 10.0;
                side.add(Component.literal(displayedSpeed + " m/s"));
            }
            if (!side.isEmpty()) {
                int textWidth = 0;
                for (Component line : side) {
                    textWidth = Math.max(textWidth, client.font.width(line));
                }
                // The side panel goes right of the frame, flips to the left if its scaled width
                // would pass the right edge, and is centered vertically on the frame.
                float sideX = maximumX + selectionGap + 4.0F * scale;
                if (sideX + (textWidth + 2) * scale > guiWidth) {
                    sideX = minimumX - selectionGap - (textWidth + 4) * scale;
                }
                float sideY = (minimumY + maximumY - side.size() * 10 * scale) / 2.0F;
                drawAnnotation(guiContext, side, sideX, sideY, scale,
                        style.background(), labelColor);
            }
            boolean showAltitude = style.shows(256);
            boolean showVector = style.shows(512);
            boolean showWeapons = style.shows(64);
            int footerLines = (showAltitude ? 1 : 0) + (showVector ? 1 : 0)
                    + (showWeapons ? 1 : 0);
            // Footer rows start 8 scaled units below the frame when the flag-4 bar is shown (3
            // otherwise), but are lifted so all footerLines rows of 12 units fit above the bottom
            // edge. Each shown row then advances bottomY by 12 scaled units.
            float bottomY = Math.min(
                    maximumY + selectionGap + (style.shows(4) ? 8 : 3) * scale,
                    guiHeight - (footerLines * 12 + 1) * scale);
            if (showAltitude) {
                // Height of the box bottom relative to the player's feet, shown with a sign.
                Component returned =
                        Component.literal(distance(box.minY - client.player.getY(), true));
                drawAnnotation(guiContext, ObjectList.of(returned),
                        (minimumX + maximumX - client.font.width(returned) * scale) / 2.0F,
                        bottomY, scale, style.background(), labelColor);
                bottomY += 12.0F * scale;
            }
            if (showVector) {
                // The marker is centered under the frame and kept at least 4 scaled units inside
                // the top and bottom edges.
                drawMotion(guiContext, box.getCenter(), target.velocity(),
                        (minimumX + maximumX) / 2.0F,
                        Mth.clamp(bottomY + 4.0F * scale, 4.0F * scale,
                                guiHeight - 4.0F * scale),
                        scale, labelColor);
                bottomY += 12.0F * scale;
            }
            if (showWeapons) {
                MutableComponent guns = Component.empty();
                // Lists the 1-based slot numbers of enabled guns aimed at this entity; the sibling
                // list doubles as the check for whether anything was added yet.
                for (GunSnapshot gun : snapshot.guns()) {
                    if (gun.target() == target.entity() && gun.settings().enabled()) {
                        if (!guns.getSiblings().isEmpty()) {
                            guns.append(" · ");
                        }
                        guns.append("#" + (gun.slot() + 1));
                    }
                }
                if (!guns.getSiblings().isEmpty()) {
                    Component weaponText = Component.translatable(
                            "hud.data_energistics.weapon_platform.target_weapons", guns);
                    drawAnnotation(guiContext, ObjectList.of(weaponText),
                            (minimumX + maximumX - client.font.width(weaponText) * scale) / 2.0F,
                            bottomY, scale, style.background(), labelColor);
                }
            }
            // Flag 4 bar: a 3-unit background strip starting 2 below the frame, overlaid by a
            // 2-unit strip in the frame color sized by the clamped health fraction; the max with 1
            // prevents division by zero. Example: a 20-wide frame at health 5 of 20 fills 5
            // pixels.
            if (style.shows(4) && maximumX > minimumX) {
                batch.fill(guiContext, minimumX, maximumY + 2, maximumX, maximumY + 5,
                        style.background());
                int healthWidth = Math.round((maximumX - minimumX)
                        * Mth.clamp(target.health() / Math.max(1.0F, target.maximum()),
                        0.0F, 1.0F));
                batch.fill(guiContext, minimumX, maximumY + 2,
                        minimumX + healthWidth, maximumY + 4, frameColor);
            }
        }
        // All shapes and text queued for every target are drawn here in one pass.
        batch.draw(guiContext);
        gui.flush();
    }

    /**
     * Measures the text in unscaled font units, caps the width so the scaled panel fits the screen
     * and clamps the panel inside it. It then translates and scales the pose so the panel fill and
     * the text share one transform.
     */
    private void drawAnnotation(
            GUIContext gui,
            ObjectList<Component> components,
            float left,
            float top,
            float scale,
            int panelColor,
            int textColor) {
        int guiWidth = gui.mc.getWindow().getGuiScaledWidth();
        int guiHeight = gui.mc.getWindow().getGuiScaledHeight();
        int width = 0;
        for (Component component : components) {
            width = Math.max(width, gui.mc.font.width(component));
        }
        // Leaves 4 unscaled units of margin; a 480-wide GUI at scale 0.5 allows 956.
        int maximumWidth = Math.max(1, (int) (guiWidth / scale - 4));
        // Over-wide lines are cut to the capped width with substrByWidth and reordered for display
        // through Language.
        boolean trimmed = width > maximumWidth;
        width = Math.min(width, maximumWidth);
        // Keeps the scaled panel at least 2 scaled units from the left edge and inside the right
        // and bottom edges.
        float boundedLeft = Math.max(2 * scale, Math.min(left, guiWidth - (width + 2) * scale));
        float boundedTop = Math.max(scale,
                Math.min(top, guiHeight - (components.size() * 10 + 1) * scale));
        GuiGraphics graphics = gui.graphics;
        graphics.pose().pushPose();
        graphics.pose().translate(boundedLeft, boundedTop, 0);
        graphics.pose().scale(scale, scale, 1);
        // The panel reaches 2 units past the text on each side and 10 units per line. It must be
        // queued before popPose because fill reads its pose from the GUI stack.
        batch.fill(gui, -2, -1, width + 2, components.size() * 10, panelColor);
        ObjectArrayList<FormattedCharSequence> lines =
                new ObjectArrayList<>(components.size());
        for (Component component : components) {
            FormattedCharSequence line = trimmed
                    ? Language.getInstance().getVisualOrder(
                    gui.mc.font.substrByWidth(component, width))
                    : component.getVisualOrderText();
            lines.add(line);
        }
        // Text is queued with the same scaled pose as its panel.
        batch.annotate(graphics.pose().last().pose(), lines, width, textColor);
        graphics.pose().popPose();
    }

    /**
     * Formats with one decimal and switches to km from 1000 in magnitude: 1234.5 gives 1.2 km, and
     * -3.26 with showSign gives -3.3 m. Rounding through Math.round yields +0.0 rather than -0.0
     * near zero.
     */
    private static String distance(double meters, boolean showSign) {
        boolean kilometers = Math.abs(meters) >= 1000.0;
        double displayValue = kilometers ? meters / 1000.0 : meters;
        double rounded = Math.round(displayValue * 10.0) / 10.0;
        String sign = showSign && rounded >= 0.0 ? "+" : "";
        return sign + rounded + (kilometers ? " km" : " m");
    }

    private void drawMotion(
            GUIContext gui,
            Vec3 origin,
            Vec3 velocity,
            float centerX,
            float centerY,
            float scale,
            int color) {
        // Projects the origin and the point 20 velocity lengths ahead to get the on-screen
        // direction of motion.
        TacticalProjection.Line direction = TacticalProjection.project(
                origin,
                origin.add(velocity.scale(20.0)),
                gui.mc.getWindow().getGuiScaledWidth(),
                gui.mc.getWindow().getGuiScaledHeight());
        GuiGraphics graphics = gui.graphics;
        graphics.pose().pushPose();
        graphics.pose().translate(centerX, centerY, 0);
        graphics.pose().scale(scale, scale, 1);
        // A projected direction with squared length up to 0.01 counts as no motion, so only the
        // ring is drawn. Otherwise the pose is rotated to the screen angle and a tail is drawn on
        // the negative x side, trailing opposite the motion.
        if (direction != null
                && direction.to().distanceSquared(direction.from()) > 0.01F) {
            float angle = (float) Math.atan2(
                    direction.to().y - direction.from().y,
                    direction.to().x - direction.from().x);
            graphics.pose().mulPose(Axis.ZP.rotation(angle));
            batch.fill(gui, -8, -1, -2, 0, color);
        }
        // Four fills form a small square ring around the center, rotated along with the tail when
        // motion is shown.
        batch.fill(gui, -2, -2, 2, -1, color);
        batch.fill(gui, -2, 1, 2, 2, color);
        batch.fill(gui, -3, -1, -2, 1, color);
        batch.fill(gui, 2, -1, 3, 1, color);
        graphics.pose().popPose();
    }

    /**
     * Keeps alpha and scales each RGB channel by 3/5 for targets that are not visible; 0xFFFF8000
     * becomes 0xFF994C00.
     */
    private static int shaded(int color, boolean visible) {
        if (visible) {
            return color;
        }
        return (color & 0xff000000)
                | ((color >> 16) & 255) * 3 / 5 << 16
                | ((color >> 8) & 255) * 3 / 5 << 8
                | (color & 255) * 3 / 5;
    }
}
