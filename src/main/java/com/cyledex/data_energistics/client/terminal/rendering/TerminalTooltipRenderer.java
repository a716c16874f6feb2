/*
 * Moves tooltips drawn during a screen render to the end of that render. Render.Pre opens a frame
 * when the screen has exclusion areas, capture wraps a native tooltip draw and records its pose
 * while that frame's graphics are in use, and prepare cancels the tooltip event and keeps it as
 * pending. Render.Post then reruns the captured draw, and during that rerun prepare hands back the
 * stored event, uncancelled, through replay so the tooltip finally renders.
 */
package com.cyledex.data_energistics.client.terminal.rendering;

import com.cyledex.data_energistics.client.screen.patternencoding.PatternEncodingUploadClient;
import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class TerminalTooltipRenderer {
    private static @Nullable Frame frame;
    private static @Nullable Draw currentDraw;
    private static @Nullable Pending pending;
    private static RenderTooltipEvent.@Nullable Pre replay;

    private TerminalTooltipRenderer() {}

    /**
     * currentDraw is saved and restored so nested captures leave the outer value intact; a draw on
     * graphics other than the frame's gets null and is not deferred.
     */
    public static void capture(GuiGraphics graphics, Runnable nativeRender) {
        var previous = currentDraw;
        var target = frame;
        currentDraw = target != null && target.graphics() == graphics
                ? new Draw(graphics.pose().last().copy(), nativeRender)
                : null;
        try {
            nativeRender.run();
        } finally {
            currentDraw = previous;
        }
    }

    /**
     * The replay check must come first: during the deferred rerun the stored event is returned
     * instead of building a new one, and the field is cleared so it is used at most once.
     */
    public static RenderTooltipEvent.Pre prepare(Supplier<RenderTooltipEvent.Pre> nativeEvent) {
        var accepted = replay;
        if (accepted != null) {
            replay = null;
            return accepted;
        }

        var event = nativeEvent.get();
        var draw = currentDraw;
        // Only tooltips drawn inside capture and not already cancelled are deferred; cancelling
        // here suppresses the first, in-place draw.
        if (draw != null && !event.isCanceled()) {
            pending = new Pending(draw, event);
            event.setCanceled(true);
        }
        return event;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void beginRender(ScreenEvent.Render.Pre event) {
        pending = null;
        // A frame exists only for screens with terminal overlay exclusion areas or pattern-upload
        // exclusions; otherwise capture records nothing.
        frame = TerminalOverlayClient.exclusionAreas(event.getScreen()).isEmpty()
                && PatternEncodingUploadClient.exclusions(event.getScreen()).isEmpty()
                ? null
                : new Frame(event.getScreen(), event.getGuiGraphics());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void render(ScreenEvent.Render.Post event) {
        var target = frame;
        var tooltip = pending;
        frame = null;
        pending = null;
        // Both slots are cleared before the check, so a tooltip never survives into the next
        // frame.
        if (target == null || tooltip == null || target.screen() != event.getScreen()) {
            return;
        }

        var graphics = target.graphics();
        graphics.flush();
        var pose = graphics.pose();
        pose.pushPose();
        // Uncancelled so the rerun treats it as a live event when prepare returns it.
        replay = tooltip.event();
        replay.setCanceled(false);
        try {
            pose.last().pose().set(tooltip.draw().pose().pose());
            pose.last().normal().set(tooltip.draw().pose().normal());
            // m32 is the z translation of the matrix, so this sets the tooltip's depth to 1600
            // while keeping the captured x and y.
            pose.last().pose().m32(1600.0F);
            tooltip.draw().render().run();
            graphics.flush();
        } finally {
            replay = null;
            pose.popPose();
        }
    }

    private record Frame(Screen screen, GuiGraphics graphics) {}

    private record Draw(PoseStack.Pose pose, Runnable render) {}

    private record Pending(Draw draw, RenderTooltipEvent.Pre event) {}
}
