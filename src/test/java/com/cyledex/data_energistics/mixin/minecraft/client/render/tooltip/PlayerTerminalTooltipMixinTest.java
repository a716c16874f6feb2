/*
 * Checks that the GuiGraphics tooltip mixins hold back a tooltip during a frame while the terminal
 * overlay is open, and replay it when the screen's post-render event fires. The test opens an
 * overlay and sets GuiGraphics' private tooltipStack by reflection. It then runs a reduced render
 * operation through captureTooltip; that operation records the current stack and calls
 * deferAcceptedTooltip, which produces the pre-render event. Changing the stack between the pre
 * and post events shows that the replay uses the captured stack and then puts the frame's own
 * stack back.
 */
package com.cyledex.data_energistics.mixin.minecraft.client.render.tooltip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;
import com.cyledex.data_energistics.client.terminal.TerminalOverlays;
import com.cyledex.data_energistics.mixin.AppliedMixin;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A tooltip over the terminal overlay is held back and drawn after the frame, with the stack it started with. */
class PlayerTerminalTooltipMixinTest {
    @Test
    void aDeferredTooltipIsReplayedAfterTheFrameWithItsOwnStack(@TempDir Path game) throws Throwable {
        var opened = TerminalOverlays.open(game);
        var screen = opened.host();
        opened.build();
        // A precondition: the built overlay must report exclusion areas on its host screen, which
        // is when tooltips are held back.
        assertFalse(TerminalOverlayClient.exclusionAreas(screen).isEmpty());

        var mixin = new AppliedMixin(PlayerTerminalTooltipMixin.class, GuiGraphics.class);
        // tooltipStack is private, so it is opened by reflection to set it and read it back.
        var field = GuiGraphics.class.getDeclaredField("tooltipStack");
        field.setAccessible(true);
        var graphics = new GuiGraphics();
        var book = new ItemStack(Items.BOOK);
        field.set(graphics, book);
        List<Object> seen = new ArrayList<>();
        List<RenderTooltipEvent.Pre> events = new ArrayList<>();
        // Vanilla's renderTooltipInternal, reduced to what the mixin wraps: the stack it draws and its pre-render event.
        Operation<Void> render = args -> {
            try {
                // Records the stack visible each time the render runs: once when captured and once
                // when replayed.
                seen.add(field.get(graphics));
                // The inner operation always builds a fresh Pre event for the book; whatever the
                // handler hands back is collected, so the list shows whether the same event object
                // is reused.
                events.add((RenderTooltipEvent.Pre) mixin.call("dataEnergistics$deferAcceptedTooltip", graphics, book, graphics, 0, 0, 400, 300,
                        List.of(), null, null, (Operation<RenderTooltipEvent.Pre>) pre -> new RenderTooltipEvent.Pre(book, graphics, 0, 0, 400, 300,
                                List.of(), null, null)));
            } catch (Throwable e) {
                // Operation's call cannot throw checked Throwables, so failures are rethrown as
                // AssertionError to fail the test.
                throw new AssertionError(e);
            }
            return null;
        };
        // The pre-render event opens the frame in which tooltips over the overlay are held back.
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, graphics, 0, 0, 0));
        // The render runs once at capture, adding the book and the first event, and is expected to
        // be replayed later.
        mixin.call("dataEnergistics$captureTooltip", graphics, null, List.of(), 0, 0, null, render);
        assertTrue(events.getFirst().isCanceled(), "held back during the frame");

        var string = new ItemStack(Items.STRING);
        // The frame's stack is changed before the post event, so the replay has to restore the
        // captured book itself.
        field.set(graphics, string);
        // The post-render event triggers the replay, which runs the render a second time.
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, 0, 0, 0));
        assertEquals(List.of(book, book), seen, "replayed with the stack it started with");
        assertSame(events.getFirst(), events.get(1), "the same event, handed back");
        assertFalse(events.get(1).isCanceled());
        assertSame(string, field.get(graphics), "the frame's stack is put back");
    }
}
