/*
 * Postpones drawing the carried item stack until a screen has finished rendering, so it lands
 * above anything drawn later in that frame. defer stores the current pose and a draw callback in
 * the static pending slot, Render.Pre at highest priority clears any leftover, and Render.Post at
 * lowest priority replays it once for the matching screen.
 */
package com.cyledex.data_energistics.client.terminal.rendering;

import com.cyledex.data_energistics.client.screen.patternencoding.PatternEncodingUploadClient;
import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class TerminalCarriedItemRenderer {
    private static @Nullable Pending pending;

    private TerminalCarriedItemRenderer() {}

    public static boolean defer(Screen screen, GuiGraphics graphics, ItemStack stack, Consumer<ItemStack> nativeRender) {
        // Returns false, so the caller draws normally, when the screen has neither terminal
        // overlay exclusion areas nor pattern-upload exclusions.
        if (TerminalOverlayClient.exclusionAreas(screen).isEmpty() && PatternEncodingUploadClient.exclusions(screen).isEmpty()) {
            return false;
        }

        // The pose is copied because the live pose stack will have changed by the time the
        // deferred draw runs.
        var pose = graphics.pose().last().copy();
        pending = new Pending(screen, pose, () -> nativeRender.accept(TerminalOverlayClient.carriedPreview(screen, stack)));
        return true;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void beginRender(ScreenEvent.Render.Pre event) {
        pending = null;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void render(ScreenEvent.Render.Post event) {
        var draw = pending;
        pending = null;
        // The slot is consumed whatever the outcome, and a draw recorded for a different screen is
        // dropped.
        if (draw == null || draw.screen() != event.getScreen()) {
            return;
        }

        var graphics = event.getGuiGraphics();
        // Flushing first commits the screen's buffered geometry so the item is drawn on top of it
        // instead of batched beneath.
        graphics.flush();
        var pose = graphics.pose();
        pose.pushPose();
        try {
            pose.last().pose().set(draw.pose().pose());
            pose.last().normal().set(draw.pose().normal());
            // Restores the recorded transform, then pushes the item 1600 units toward the viewer
            // to stay above other layers.
            pose.translate(0.0F, 0.0F, 1600.0F);
            draw.render().run();
            graphics.flush();
        } finally {
            pose.popPose();
        }
    }

    private record Pending(Screen screen, PoseStack.Pose pose, Runnable render) {}
}
