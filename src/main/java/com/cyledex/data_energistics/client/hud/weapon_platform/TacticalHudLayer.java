/*
 * Draws a movable, user-styled tactical HUD for the weapon platform. A singleton layer builds one
 * UI tree per client player, made of separately positioned modules (guides, targets, compass, ore
 * label, weapon list and network status) plus a toolbar and an appearance editor. On each tick,
 * refresh compares the client platform snapshot and the preferences revision with what it last
 * applied. It rebuilds text and icons when the snapshot changes, and re-lays out modules when
 * preferences, viewport, interaction mode or gun count change. Positions are stored as fractions
 * of the free viewport space: drag handles write those fractions, and the layout pass turns them
 * back into pixels.
 */
package com.cyledex.data_energistics.client.hud.weapon_platform;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.gui.style.DEStylesheets;
import com.cyledex.data_energistics.client.gui.GenericStackDisplayHelper;
import com.cyledex.data_energistics.client.hud.weapon_platform.preferences.TacticalHudPreferences;
import com.cyledex.data_energistics.client.hud.weapon_platform.rendering.TacticalCompass;
import com.cyledex.data_energistics.client.hud.weapon_platform.rendering.TacticalOreLabel;
import com.cyledex.data_energistics.client.hud.weapon_platform.rendering.TacticalTargetFrames;
import com.cyledex.data_energistics.client.hud.weapon_platform.rendering.TacticalWeaponGuides;
import com.cyledex.data_energistics.client.hud.weapon_platform.ui.TacticalHudAppearancePanel;
import com.cyledex.data_energistics.client.render.overlay.PlatformOreRenderer;
import com.cyledex.data_energistics.client.weapon.platform.PlatformClientState;
import com.cyledex.data_energistics.common.weapon.platform.model.GunAmmunition;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;
import com.cyledex.data_energistics.common.weapon.platform.model.HudModule;
import com.cyledex.data_energistics.common.weapon.platform.protocol.PlatformSnapshot;
import com.cyledex.data_energistics.common.weapon.platform.ui.GunHeatBar;
import com.lowdragmc.lowdraglib2.gui.hud.ModularHudLayer;
import com.lowdragmc.lowdraglib2.gui.texture.ColorBorderTexture;
import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.texture.GuiTextureGroup;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.texture.ItemStackTexture;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.Transform2D;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.util.WindowDragHelper;
import com.lowdragmc.lowdraglib2.math.Size;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketDistributor;

import dev.vfyjxf.taffy.style.TaffyPosition;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.EnumMap;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

import org.jspecify.annotations.Nullable;

public final class TacticalHudLayer implements ModularHudLayer {
    private static final TacticalHudLayer INSTANCE = new TacticalHudLayer();
    /**
     * This is the preference bit that turns on the ammunition line in the weapon list; bit 0 turns
     * on gun names and bit 4 turns on heat bars.
     */
    private static final int AMMUNITION = 1 << 5;
    private final EnumMap<HudModule, UIElement> modules = new EnumMap<>(HudModule.class);
    private final EnumMap<HudModule, Label> handles = new EnumMap<>(HudModule.class);
    /**
     * The eight-entry arrays are indexed by gun slot, so each snapshot gun's slot must lie in
     * 0..7.
     */
    private final Label[] gunLabels = new Label[8];
    private final Label[] ammunitionLabels = new Label[8];
    private final GunHeatBar[] heatBars = new GunHeatBar[8];
    private final ItemStackTexture[] gunModels = new ItemStackTexture[8];
    private final UIElement[] gunRows = new UIElement[8];
    @Nullable private LocalPlayer owner;
    @Nullable private ModularUI ui;
    private UIElement root = new UIElement();
    private UIElement toolbar = new UIElement();
    private UIElement editor = new UIElement();
    private Label network = new Label();
    /**
     * This is the snapshot last written into the labels; it is compared by reference, so any new
     * snapshot object triggers a content rebuild.
     */
    private PlatformSnapshot displayed = PlatformSnapshot.EMPTY;
    private int width;
    private int height;
    /**
     * This is the preferences revision the layout was last applied for; setting it to -1 marks the
     * layout stale so that the next refresh positions and styles every module again.
     */
    private long preferencesRevision = -1;
    private boolean showEditor;
    private boolean interactive;
    /**
     * When set, the next refresh rewrites every module's text and icons even if the snapshot
     * object is unchanged.
     */
    private boolean rebuild = true;

    private TacticalHudLayer() {
    }

    public static void register(RegisterGuiLayersEvent event) {
        event.registerAboveAll(Data_Energistics.id("tactical_weapon_hud"), INSTANCE);
    }

    /**
     * Builds or returns the UI without getModularUI's visibility checks; this is the way to reach
     * it while a screen is open, because getModularUI returns null whenever any screen is shown.
     */
    public static ModularUI interactiveUi() {
        return INSTANCE.ensureUi();
    }

    /**
     * Only sets flags; the editor appears on the next layout pass, and only if interaction mode is
     * active.
     */
    public static void openAppearance() {
        INSTANCE.showEditor = true;
        INSTANCE.preferencesRevision = -1;
    }

    @Override
    public @Nullable ModularUI getModularUI() {
        var minecraft = Minecraft.getInstance();
        if (minecraft.player == null
                || minecraft.options.hideGui
                || minecraft.screen != null
                || !PlatformClientState.snapshot.hud()
                || !PlatformClientState.snapshot.hudEnabled()) {
            return null;
        }
        return ensureUi();
    }

    private ModularUI ensureUi() {
        var player = Minecraft.getInstance().player;
        if (player == null) {
            throw new IllegalStateException("A tactical HUD requires an attached client player");
        }
        // A new player gets a fresh root and cleared module maps. Resetting displayed and
        // preferencesRevision makes the first refresh fill in all content and layout for the new
        // tree.
        if (ui == null || owner != player) {
            if (ui != null) {
                ui.onRemoved();
            }
            owner = player;
            root = new UIElement();
            modules.clear();
            handles.clear();
            displayed = PlatformSnapshot.EMPTY;
            preferencesRevision = -1;
            build();
            // The resize callback records the viewport size that the layout pass scales against;
            // the tick listener keeps the HUD updating while it renders.
            ui = ModularUI.of(UI.of(root, ObjectList.of(DEStylesheets.WEAPON_PLATFORM.get()), this::resize), owner);
            ui.setTickWhileRending(true);
            root.addEventListener("tick", event -> refresh());
        }
        refresh();
        return ui;
    }

    private void build() {
        module(HudModule.GUIDES, new TacticalWeaponGuides());
        module(HudModule.TARGETS, new TacticalTargetFrames());
        module(HudModule.COMPASS, new TacticalCompass());
        module(HudModule.ORES, new TacticalOreLabel());
        var weapons = module(HudModule.WEAPONS, new UIElement());
        var weaponList = new UIElement();
        weaponList.addClass("platform-hud-weapon-list");
        weaponList.setAllowHitTest(false);
        weapons.addChild(weaponList);
        // Builds all eight rows up front; refresh shows only those whose slot holds a gun.
        for (int index = 0; index < gunRows.length; index++) {
            var row = gunRows[index] = new UIElement();
            row.addClass("platform-hud-weapon-row");
            row.setAllowHitTest(false);
            weaponList.addChild(row);
            var model = gunModels[index] = new ItemStackTexture();
            var icon = new UIElement();
            // The row icon draws whatever stack refresh later places into this texture, so
            // swapping guns does not rebuild the element.
            icon.style(style -> style.backgroundTexture(model));
            icon.setAllowHitTest(false);
            icon.addClass("platform-hud-weapon-icon");
            row.addChild(icon);
            var heat = heatBars[index] = new GunHeatBar();
            heat.addClass("platform-hud-weapon-heat");
            row.addChild(heat);
            var name = gunLabels[index] = new Label();
            name.addClasses("platform-hud-label", "platform-hud-weapon-name");
            name.setAllowHitTest(false);
            var ammunition = ammunitionLabels[index] = new Label();
            ammunition.addClasses("platform-hud-label", "platform-hud-weapon-ammunition");
            ammunition.setAllowHitTest(false);
            row.addChildren(name, ammunition);
        }
        var networkPanel = module(HudModule.NETWORK, new UIElement());
        network = label(networkPanel, Component.empty(), 6, 14, 196, 32);
        toolbar = new UIElement();
        toolbar.addClass("platform-hud-toolbar");
        // Toggling the editor also invalidates the layout, because the editor's visibility is only
        // applied in the layout pass.
        button(toolbar, "hud.data_energistics.weapon_platform.appearance", "platform-hud-appearance", () -> {
            showEditor = !showEditor;
            preferencesRevision = -1;
        });
        button(toolbar, "gui.data_energistics.weapon_platform.open", "platform-hud-open-platform",
                () -> RPCPacketDistributor.rpcToServer(
                        "data_energistics:weapon_platform_request", new Object[]{0, 0, 0}));
        root.addChild(toolbar);
        editor = new TacticalHudAppearancePanel(() -> {
            showEditor = false;
            preferencesRevision = -1;
        });
        root.addChild(editor);
    }

    /**
     * Registers a module element together with a drag handle label titled from the module name.
     * TARGETS and GUIDES are world overlays: they sit behind the other modules, cover the whole
     * viewport and are never scaled.
     */
    private UIElement module(HudModule module, UIElement element) {
        modules.put(module, element);
        boolean world = module == HudModule.TARGETS || module == HudModule.GUIDES;
        element.style(style -> style.zIndex(world ? -10 : 1));
        var handle = label(element, Component.translatable(
                "hud.data_energistics.weapon_platform.module." + module.name().toLowerCase(Locale.ROOT)),
                4, switch (module) {
                    case GUIDES -> 16;
                    case WEAPONS, ORES -> 2;
                    case TARGETS, COMPASS, NETWORK -> 2;
                }, switch (module) {
                    case WEAPONS -> 124;
                    case TARGETS -> 120;
                    case GUIDES, COMPASS, NETWORK, ORES -> 140;
                }, 12);
        handles.put(module, handle);
        // Dragging is allowed only in interaction mode. After a move, the element's pixel position
        // is divided by the free space left for it. For example, with a viewport 854 wide, a
        // module 132 wide and scale 1, the free width is 722, so layoutX 361 is stored as x = 0.5.
        // Math.max(1, …) keeps the divisor positive, and the clamp keeps the result in 0..1.
        WindowDragHelper.setDragMove(handle, element, event -> interactive, event -> {
            var old = TacticalHudPreferences.get(module);
            float actualScale = world ? 1 : viewportScale(element.getSizeWidth(), element.getSizeHeight(), old.scale());
            double availableX = world
                    ? Math.max(1, width)
                    : Math.max(1F, width - element.getSizeWidth() * actualScale);
            double availableY = world
                    ? Math.max(1, height)
                    : Math.max(1F, height - element.getSizeHeight() * actualScale);
            TacticalHudPreferences.set(module, old.toBuilder()
                    .x(Math.clamp(element.getLayoutX() / availableX, 0.0, 1.0))
                    .y(Math.clamp(element.getLayoutY() / availableY, 0.0, 1.0))
                    .build());
        });
        root.addChild(element);
        return element;
    }

    /**
     * Stores the viewport size for layout and scaling, makes the root fill it, and forces a full
     * relayout; the viewport is returned unchanged.
     */
    private Size resize(Size viewport) {
        width = viewport.width;
        height = viewport.height;
        root.layout(style -> style.width(width).height(height));
        preferencesRevision = -1;
        refresh();
        return viewport;
    }

    private void refresh() {
        final var minecraft = Minecraft.getInstance();
        // Interaction mode follows the open screen type; switching it forces a relayout, because
        // handles, the toolbar and the editor are only shown or hidden in that pass.
        boolean interaction = minecraft.screen instanceof TacticalHudInteractionScreen;
        if (interaction != interactive) {
            interactive = interaction;
            preferencesRevision = -1;
        }
        final var snapshot = PlatformClientState.snapshot;
        modules.get(HudModule.ORES).setVisible(interactive || !PlatformOreRenderer.label().getString().isEmpty());
        // A new preferences revision or a change in the snapshot's HUD systems recolors module
        // text at once, and also forces both a content rebuild and a relayout.
        if (preferencesRevision != TacticalHudPreferences.revision()
                || !displayed.systems().hud().equals(snapshot.systems().hud())) {
            preferencesRevision = -1;
            rebuild = true;
            for (var entry : modules.entrySet()) {
                colorText(entry.getValue(), TacticalHudPreferences.get(entry.getKey()).textColor());
            }
        }
        if (rebuild || displayed != snapshot) {
            // The weapon module's height depends on the number of guns, so a change in that number
            // also needs a relayout.
            if (displayed.guns().size() != snapshot.guns().size()) {
                preferencesRevision = -1;
            }
            displayed = snapshot;
            rebuild = false;
            // Every row is first hidden and cleared, so that slots absent from the new snapshot do
            // not keep an old gun.
            for (int index = 0; index < gunLabels.length; index++) {
                gunRows[index].setDisplay(false);
                gunModels[index].setItems(ItemStack.EMPTY);
                heatBars[index].setHeat(0.0, false);
            }
            final var listStyle = TacticalHudPreferences.get(HudModule.WEAPONS);
            boolean showAmmunition = listStyle.shows(AMMUNITION);
            for (var gun : snapshot.guns()) {
                gunRows[gun.slot()].setDisplay(true);
                gunModels[gun.slot()].setItems(gun.item());
                heatBars[gun.slot()].setDisplay(listStyle.shows(1 << 4));
                heatBars[gun.slot()].setHeat(gun.heat(), gun.overheated());
                var text = Component.literal((gun.slot() + 1) + " ");
                if (listStyle.shows(1)) {
                    text.append(gun.item().getHoverName());
                }
                gunLabels[gun.slot()].setValue(text);
                ammunitionLabels[gun.slot()].setDisplay(showAmmunition);
                if (showAmmunition) {
                    final var form = GunForm.of(gun.item());
                    var ammunition = GunAmmunition.values()[gun.actualAmmunition()];
                    // Energy-based shot count: for example, 1000 stored at 50 per shot gives 20.
                    long shots = (long) (snapshot.network().stored() / form.energy);
                    // Ammunition types with a key also use network stock. The stock list is read
                    // at ordinal - 1, so the first enum constant has no entry. With no special
                    // stock and a non-medical gun, the label falls back to AE with the energy
                    // count. Otherwise the lower of the two counts is shown; for example, 30 stock
                    // at 10 per shot gives 3, and min(20, 3) = 3.
                    if (ammunition.key != null) {
                        long special = snapshot.network()
                                .ammunition()
                                .getLong(ammunition.ordinal() - 1)
                                / ammunition.amount;
                        if (special == 0 && form != GunForm.MEDICAL) {
                            ammunition = GunAmmunition.AE;
                        } else {
                            shots = Math.min(shots, special);
                        }
                    }
                    ammunitionLabels[gun.slot()].setValue(Component.translatable(
                            "hud.data_energistics.weapon_platform.ammunition."
                                    + ammunition.name().toLowerCase(Locale.ROOT)).append(" ")
                            .append(GenericStackDisplayHelper.formatCompactAmount(shots)));
                }
            }
            final var networkStyle = TacticalHudPreferences.get(HudModule.NETWORK);
            var lines = new ObjectArrayList<Component>(3);
            // Bit 0 adds the connection line. A failed state takes precedence over connected, and
            // a connected link also shows its frequency.
            if (networkStyle.shows(1)) {
                var connection = Component.translatable(
                        "gui.data_energistics.weapon_platform.network_short."
                                + (snapshot.failed() ? "error" : snapshot.connected() ? "connected" : "disconnected"));
                if (snapshot.connected()) {
                    connection.append(" · ").append(Component.translatable(
                            "hud.data_energistics.weapon_platform.quantum_link",
                            snapshot.network().frequency()));
                }
                lines.add(connection);
            }
            // Energy lines appear only while connected: bit 1 shows stored against capacity, and
            // bit 2 shows input against usage.
            if (snapshot.connected()) {
                final var status = snapshot.network();
                if (networkStyle.shows(1 << 1)) {
                    lines.add(Component.translatable(
                            "hud.data_energistics.weapon_platform.energy",
                            GenericStackDisplayHelper.formatCompactAmount((long) status.stored()),
                            GenericStackDisplayHelper.formatCompactAmount((long) status.capacity())));
                }
                if (networkStyle.shows(1 << 2)) {
                    lines.add(Component.translatable(
                            "hud.data_energistics.weapon_platform.energy_flow",
                            GenericStackDisplayHelper.formatCompactAmount((long) status.input()),
                            GenericStackDisplayHelper.formatCompactAmount((long) status.usage())));
                }
            }
            var status = Component.empty();
            // The first line appended becomes a sibling, so each later line is preceded by a
            // newline.
            for (var line : lines) {
                if (!status.getSiblings().isEmpty()) {
                    status.append("\n");
                }
                status.append(line);
            }
            network.setValue(status);
        }
        if (preferencesRevision != TacticalHudPreferences.revision()) {
            preferencesRevision = TacticalHudPreferences.revision();
            // Setting rebuild here makes the next refresh rewrite the content under the layout
            // that was just applied.
            rebuild = true;
            for (var entry : modules.entrySet()) {
                final var module = entry.getKey();
                final var element = entry.getValue();
                final var style = TacticalHudPreferences.get(module);
                // These are base pixel sizes before scaling. World overlays take the whole
                // viewport, and the weapon list grows by 30 per gun; for example, 3 guns give 18 +
                // 90 = 108.
                int w = switch (module) {
                    case WEAPONS -> 132;
                    case TARGETS, GUIDES -> Math.max(1, width);
                    case COMPASS -> 260;
                    case NETWORK -> 208;
                    case ORES -> 200;
                };
                int h = switch (module) {
                    case WEAPONS -> 18 + snapshot.guns().size() * 30;
                    case TARGETS, GUIDES -> Math.max(1, height);
                    case COMPASS -> 60;
                    case NETWORK -> 50;
                    case ORES -> 18;
                };
                boolean world = module == HudModule.TARGETS || module == HudModule.GUIDES;
                float scale = world ? 1 : viewportScale(w, h, style.scale());
                // This inverts the drag handler: the stored fraction times the free space gives
                // the top-left corner. With a top-left pivot, scaling keeps that corner fixed.
                at(element, (int) ((world ? width : width - w * scale) * style.x()),
                        (int) ((world ? height : height - h * scale) * style.y()), w, h);
                element.style(value -> value.transform2D(Transform2D.identity().pivot(0, 0).scale(scale)));
                if (!world) {
                    element.style(value -> value.backgroundTexture(GuiTextureGroup.of(
                            new ColorRectTexture(style.background()),
                            style.borderWidth() == 0
                                    ? IGuiTexture.EMPTY
                                    : new ColorBorderTexture(-style.borderWidth(), style.borderColor()))));
                }
                if (module == HudModule.WEAPONS) {
                    // The row tint uses a fifth of the module background's alpha with the border's
                    // RGB; for example, alpha 0xFF gives 0x33, so border 0xFF00AAFF yields
                    // 0x3300AAFF.
                    int rowBackground = ((style.background() >>> 24) / 5) << 24 | (style.borderColor() & 0xFFFFFF);
                    for (var row : gunRows) {
                        row.style(value -> value.backgroundTexture(new ColorRectTexture(rowBackground)));
                    }
                }
                // The weapon list is also hidden when there are no guns, whatever the preference
                // says.
                boolean visible = style.visible() && (module != HudModule.WEAPONS || !snapshot.guns().isEmpty());
                element.setDisplay(visible);
                handles.get(module).setDisplay(interactive);
            }
            toolbar.setDisplay(interactive);
            // The toolbar sits at 1.5% of the viewport from the top-left corner and scales like a
            // 188×20 module at zoom 1.
            at(toolbar, (int) (width * 0.015), (int) (height * 0.015), 188, 20);
            float toolbarScale = viewportScale(188, 20, 1);
            toolbar.style(style -> style.transform2D(Transform2D.identity().pivot(0, 0).scale(toolbarScale)));
            editor.setDisplay(interactive && showEditor);
            float editorScale = viewportScale(376, 340, 1);
            // The editor is centered after scaling, and its x position is kept non-negative.
            at(editor, Math.max(0, (int) ((width - 376 * editorScale) / 2)), (int) ((height - 340 * editorScale) / 2),
                    376, 340);
            editor.style(style -> style.transform2D(Transform2D.identity().pivot(0, 0).scale(editorScale)));
        }
    }

    /**
     * Recurses through the whole subtree, so nested labels such as the weapon names and ammunition
     * counts take the module's text color too.
     */
    private static void colorText(UIElement element, int color) {
        if (element instanceof Label label) {
            label.textStyle(style -> style.textColor(color));
        }
        for (var child : element.getChildren()) {
            colorText(child, color);
        }
    }

    private static void button(UIElement parent, String key, String styleClass, Runnable action) {
        var button = new Button();
        button.setText(Component.translatable(key));
        button.addClass("platform-action");
        button.addClass("platform-hud-action");
        button.addClass(styleClass);
        button.setOnClick(event -> action.run());
        parent.addChild(button);
    }

    private static Label label(UIElement parent, Component text, int x, int y, int width, int height) {
        var label = new Label();
        label.setValue(text);
        label.addClass("platform-hud-label");
        at(label, x, y, width, height);
        parent.addChild(label);
        return label;
    }

    /**
     * Every module, label and panel placed this way is absolutely positioned relative to its
     * parent.
     */
    private static void at(UIElement element, int x, int y, int width, int height) {
        element.layout(style -> style.positionType(TaffyPosition.ABSOLUTE)
                .left(x)
                .top(y)
                .width(width)
                .height(height));
    }

    /**
     * Scales the module against an 854×480 reference viewport times the user zoom, but never so
     * much that the module no longer fits the viewport. For example, a 1708×960 viewport at zoom 1
     * gives 2.0, while a 132×108 module could still fit at about 8.9, so the result is 2.0.
     */
    private float viewportScale(float moduleWidth, float moduleHeight, float zoom) {
        return Math.min(
                zoom * Math.min(width / 854F, height / 480F),
                Math.min(width / moduleWidth, height / moduleHeight));
    }
}
