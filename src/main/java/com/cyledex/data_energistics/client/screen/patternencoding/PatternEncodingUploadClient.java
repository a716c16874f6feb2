/*
 * Keeps a single client-side upload controller, held in current, for the open pattern encoding
 * terminal screen, and routes screen events into its PatternUploadWindow. attach creates or
 * refreshes the controller as the screen lays out. tick clears it once the screen, player or
 * container menu changes; otherwise it flushes deferred preference snapshots and refreshes a
 * visible window. Input handlers run on Pre events so the window can consume input and cancel the
 * event. The window calls back through upload, rename and open, which forward to provider or leaf
 * requests on the preview menu.
 */
package com.cyledex.data_energistics.client.screen.patternencoding;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.client.gui.me.items.PatternEncodingTermScreen;
import appeng.menu.me.items.PatternEncodingTermMenu;

import com.cyledex.data_energistics.client.gui.patternencoding.upload.PatternUploadActions;
import com.cyledex.data_energistics.client.gui.patternencoding.upload.PatternUploadWindow;
import com.cyledex.data_energistics.client.preferences.PatternEncodingPreferencesClient;
import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreferenceMenu;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingRankingContext;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingSourceAware;

import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.jspecify.annotations.Nullable;

public final class PatternEncodingUploadClient implements PatternUploadActions {
    /**
     * active(screen) returns this only when its screen matches the one given, so events from other
     * screens are ignored.
     */
    private static @Nullable PatternEncodingUploadClient current;
    private final PatternEncodingTermScreen<?> screen;
    private final PatternEncodingTermMenu menu;
    private final PatternEncodingPreviewMenu preview;
    /**
     * Created lazily on the first show and kept until clear disposes it.
     */
    private @Nullable PatternUploadWindow window;
    /**
     * Replaced by each attach for the same screen; these values place the window only when no
     * position has been saved.
     */
    private Rect2i anchor;
    private ObjectList<Rect2i> occupied;
    /**
     * Last synced state, ranking context and provider digests that update compared against; the
     * state is compared by reference.
     */
    private PatternEncodingPreviewMenu.@Nullable SyncedPatternProviderList preferenceState;
    private @Nullable PatternEncodingRankingContext preferenceContext;
    private ObjectSet<String> preferenceDigests = new ObjectOpenHashSet<>();

    private PatternEncodingUploadClient(
            final PatternEncodingTermScreen<?> screen, final Rect2i anchor, final ObjectList<Rect2i> occupied) {
        this.screen = screen;
        this.menu = screen.getMenu();
        // The cast requires the terminal menu to also implement PatternEncodingPreviewMenu.
        this.preview = (PatternEncodingPreviewMenu) this.menu;
        this.anchor = anchor;
        this.occupied = occupied;
        PatternEncodingPreferencesClient.initializeMenu(this.menu);
    }

    @SubscribeEvent
    public static void init(final ScreenEvent.Init.Post event) {
        // Fires after every screen init; the cast requires pattern encoding screens to implement
        // PatternEncodingScreenControls.
        if (event.getScreen() instanceof final PatternEncodingTermScreen<?> screen) {
            ((PatternEncodingScreenControls) screen).data_energistics$initializeEncodingControls();
        }
    }

    public static void attach(
            final PatternEncodingTermScreen<?> s, final Rect2i anchor, final ObjectList<Rect2i> occupied) {
        // A different screen disposes the old window and gets a fresh controller, shown at once if
        // the panel is pinned and upload is enabled. The same screen only takes the new geometry
        // and re-shows a visible window so it is placed again.
        if (current == null || current.screen != s) {
            clear();
            current = new PatternEncodingUploadClient(s, anchor, occupied);
            if (PatternEncodingPreferencesClient.isPreviewPanelPinned() && enabled(s.getMenu())) {
                current.show();
            }
        } else {
            current.anchor = anchor;
            current.occupied = occupied;
            if (current.window != null && current.window.visible()) current.show();
        }
    }

    /**
     * Returns true when the click is consumed. Only buttons 0 and 1 count, and only for the
     * current controller's menu while upload is enabled.
     */
    public static boolean encodeClicked(final PatternEncodingTermMenu menu, final int button) {
        final var u = current;
        if (u == null || u.menu != menu || !enabled(menu) || button < 0 || button > 1) return false;
        // Shift-clicking encode hides the panel and swallows the click.
        if (Screen.hasShiftDown()) {
            u.hide();
            return true;
        }
        if (u.window == null || !u.window.visible()) u.show();
        if (button == 1) u.menu.encode();
        // A right-click encodes here and is consumed; a left-click is passed on.
        return button == 1;
    }

    public static boolean enabled(final PatternEncodingTermMenu menu) {
        return ((PatternEncodingSourceAware) menu).data_energistics$isUploadEnabled();
    }

    public static boolean providerShortcut(
            final Screen screen, final double mouseX, final double mouseY, final boolean rename) {
        // Points over the terminal overlay are left to the overlay, so its controls win over the
        // window's shortcuts.
        final var u = active(screen);
        return u != null
                && u.window != null
                && !TerminalOverlayClient.contains(screen, mouseX, mouseY)
                && u.window.providerShortcut(mouseX, mouseY, rename);
    }

    public static boolean contains(final Screen screen, final double x, final double y) {
        final var u = active(screen);
        return u != null && u.window != null && u.window.contains(x, y);
    }

    public static boolean textInputFocused(final Screen screen) {
        final var u = active(screen);
        return u != null && u.window != null && u.window.textInputFocused();
    }

    public static ObjectList<Rect2i> exclusions(final Screen screen) {
        final var u = active(screen);
        return u != null && u.window != null ? u.window.exclusions() : ObjectImmutableList.of();
    }

    public static void clear() {
        // The window is disposed before the reference is dropped so it does not outlive the
        // controller.
        if (current != null && current.window != null) current.window.dispose();
        current = null;
    }

    @SubscribeEvent
    public static void tick(final ClientTickEvent.Post ignored) {
        final var u = current;
        if (u == null) return;
        final Minecraft minecraft = Minecraft.getInstance();
        // A screen switch, a missing player, or a different open container menu means the terminal
        // is gone, so the controller is cleared.
        if (minecraft.screen != u.screen
                || minecraft.player == null
                || minecraft.player.containerMenu != u.menu) {
            clear();
            return;
        }
        PatternEncodingPreferencesClient.flushDeferredSnapshot(u.menu);
        // Disabling upload hides the window but keeps it, so it can be shown again.
        if (!enabled(u.menu)) u.hide();
        if (u.window != null && u.window.visible()) u.update();
    }

    /**
     * LOW priority runs after higher-priority render listeners, so the window is drawn over what
     * they drew.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void render(final ScreenEvent.Render.Post event) {
        final var u = active(event.getScreen());
        if (u == null || u.window == null || !u.window.visible()) return;
        final GuiGraphics graphics = event.getGuiGraphics();
        u.window.render(graphics, event.getMouseX(), event.getMouseY(), event.getPartialTick());
    }

    /**
     * HIGH priority lets the window see the click before normal-priority listeners; canceling
     * stops the screen from handling it too.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void click(final ScreenEvent.MouseButtonPressed.Pre event) {
        final var u = active(event.getScreen());
        if (u == null
                || u.window == null
                || TerminalOverlayClient.contains(
                        event.getScreen(), event.getMouseX(), event.getMouseY())) return;
        // Only a left click with shift held over the handle counts here; any other click goes to
        // the window.
        if (event.getButton() == 0
                && Screen.hasShiftDown()
                && u.window.overHandle(event.getMouseX(), event.getMouseY())) {
            // Shift-click on the handle toggles whether the preview panel is pinned.
            PatternEncodingPreferencesClient.setPreviewPanelPinned(
                    u.menu, !PatternEncodingPreferencesClient.isPreviewPanelPinned());
            event.setCanceled(true);
        } else if (u.window.mouseClicked(event.getMouseX(), event.getMouseY(), event.getButton())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void release(final ScreenEvent.MouseButtonReleased.Pre event) {
        final var u = active(event.getScreen());
        if (u != null
                && u.window != null
                && u.window.mouseReleased(event.getMouseX(), event.getMouseY(), event.getButton()))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void drag(final ScreenEvent.MouseDragged.Pre event) {
        final var u = active(event.getScreen());
        if (u != null
                && u.window != null
                && u.window.mouseDragged(event.getMouseX(), event.getMouseY(), event.getMouseButton(),
                        event.getDragX(), event.getDragY())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void scroll(final ScreenEvent.MouseScrolled.Pre event) {
        final var u = active(event.getScreen());
        if (u != null
                && u.window != null
                && u.window.mouseScrolled(
                        event.getMouseX(), event.getMouseY(), event.getScrollDeltaX(), event.getScrollDeltaY()))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void key(final ScreenEvent.KeyPressed.Pre event) {
        final var u = active(event.getScreen());
        if (u != null
                && u.window != null
                && u.window.keyPressed(event.getKeyCode(), event.getScanCode(), event.getModifiers()))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void keyReleased(final ScreenEvent.KeyReleased.Pre event) {
        final var u = active(event.getScreen());
        if (u != null
                && u.window != null
                && u.window.keyReleased(event.getKeyCode(), event.getScanCode(), event.getModifiers()))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void character(final ScreenEvent.CharacterTyped.Pre event) {
        final var u = active(event.getScreen());
        if (u != null && u.window != null && u.window.charTyped(event.getCodePoint(), event.getModifiers()))
            event.setCanceled(true);
    }

    /**
     * The tooltip event carries no screen, so the open screen is read from Minecraft. Tooltips are
     * suppressed where the window asks, except over the terminal overlay.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tooltip(final RenderTooltipEvent.Pre event) {
        final Screen s = Minecraft.getInstance().screen;
        final var u = active(s);
        if (u != null
                && u.window != null
                && !TerminalOverlayClient.contains(u.screen, event.getX(), event.getY())
                && u.window.suppressesTooltip(event.getX(), event.getY())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void closing(final ScreenEvent.Closing event) {
        if (active(event.getScreen()) != null) clear();
    }

    /**
     * A leafOrdinal of 0 addresses the whole provider; any other value targets that leaf. open and
     * rename follow the same rule.
     */
    @Override
    public void upload(final long providerOrdinal, final long leafOrdinal) {
        if (leafOrdinal == 0) preview.data_energistics$transferEncodedPatternToProvider(providerOrdinal);
        else preview.data_energistics$transferEncodedPatternToProviderLeaf(providerOrdinal, leafOrdinal);
    }

    @Override
    public void rename(final long providerOrdinal, final long leafOrdinal, final String name) {
        if (leafOrdinal == 0) preview.data_energistics$renamePatternProvider(providerOrdinal, name);
        else preview.data_energistics$renamePatternProviderLeaf(providerOrdinal, leafOrdinal, name);
    }

    @Override
    public void open(final long providerOrdinal, final long leafOrdinal) {
        if (leafOrdinal == 0) preview.data_energistics$openPatternProviderMenu(providerOrdinal);
        else preview.data_energistics$openPatternProviderLeafMenu(providerOrdinal, leafOrdinal);
    }

    /**
     * On first creation the saved size is restored before placement, because the bounds below use
     * the window's width and height.
     */
    private void show() {
        if (window == null) {
            window = new PatternUploadWindow(menu.getPlayer(), this, this::hide, geometry ->
                    PatternEncodingPreferencesClient.setPreviewPanelGeometry(
                            geometry.xPercent(), geometry.yPercent(), geometry.width(), geometry.height()));
            PatternEncodingPreferencesClient.previewPanelSize()
                    .ifPresent(size -> window.restoreSize(screen, size.width(), size.height()));
        }
        update();
        final var saved = PatternEncodingPreferencesClient.previewPanelPosition();
        // A saved percent position wins. Otherwise the best bounds are searched from the anchor,
        // starting at its top edge and avoiding the occupied rectangles.
        final Rect2i bounds = saved
                .map(position -> PatternEncodingPreviewPlacement.fromPercent(
                        position.xPercent(),
                        position.yPercent(),
                        window.width(),
                        window.height(),
                        screen.width,
                        screen.height))
                .orElseGet(() -> PatternEncodingPreviewPlacement.findBestBounds(
                        anchor,
                        window.width(),
                        window.height(),
                        anchor.getY(),
                        4,
                        -4,
                        4,
                        screen.width,
                        screen.height,
                        occupied));
        window.show(screen, bounds);
    }

    private void hide() {
        if (window != null) window.hide();
    }

    private void update() {
        final var state = preview.data_energistics$getSyncedPatternProviderState();
        final AEItemKey pattern = preview.data_energistics$getEncodedPatternDefinition();
        if (window != null)
            window.apply(state, pattern == null ? null : new GenericStack(pattern, 1));
        final var context = ((PatternEncodingPreferenceMenu) menu)
                .data_energistics$getPreferenceSession().rankingContext();
        // Skips the digest work when the same state object and an equal context are seen again.
        if (state == preferenceState && Objects.equals(context, preferenceContext)) return;
        // Resend the preference snapshot only when the provider digests or the ranking context changed.
        final ObjectSet<String> digests = new ObjectOpenHashSet<>();
        for (final var group : state.providers()) {
            for (final var leaf : group.leaves()) digests.add(leaf.providerDigest());
        }
        // The first update always counts as changed. State, context and digests are stored even
        // when nothing changed, so a new state object with equal digests and context is recorded
        // without a resend. Example: digests {a, b} before and after, same context, changed is
        // false.
        final boolean changed = preferenceState == null
                || !Objects.equals(context, preferenceContext)
                || !digests.equals(preferenceDigests);
        preferenceState = state;
        preferenceContext = context;
        preferenceDigests = digests;
        if (changed) PatternEncodingPreferencesClient.sendSnapshot(menu);
    }

    private static @Nullable PatternEncodingUploadClient active(
            final @Nullable Screen screen) {
        return current != null && current.screen == screen ? current : null;
    }
}
