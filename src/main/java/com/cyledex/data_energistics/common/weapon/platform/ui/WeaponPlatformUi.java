/*
 * Builds the digital weapon platform screen: eight mount rows, each with an item slot, heat bar,
 * summary button and enable switch, plus a weapon details panel, a category settings panel, a
 * settings column and the player's inventory. create() connects a SyncValue so the server supplies
 * PlatformSnapshot values and the client redraws from each one through apply(). apply() resets
 * every row, fills the occupied ones from the snapshot's gun list, and picks which panel shows
 * from the local selected, expanded and category state. Switches and ammunition choices only send
 * RPC requests to the server from the client, while mount and summary clicks change local state
 * and replay the cached snapshot. updateConnection() places the link between the selected row and
 * the details panel from laid-out coordinates, so it reruns on layout changes.
 */
package com.cyledex.data_energistics.common.weapon.platform.ui;

import com.cyledex.data_energistics.api.gui.style.DEStylesheets;
import com.cyledex.data_energistics.api.gui.style.SharedBackpackStyles;
import com.cyledex.data_energistics.client.hud.weapon_platform.ui.TacticalHudConfigurationPanel;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;
import com.cyledex.data_energistics.common.weapon.platform.protocol.GunSnapshot;
import com.cyledex.data_energistics.common.weapon.platform.protocol.PlatformSnapshot;
import com.cyledex.data_energistics.common.weapon.platform.storage.WeaponPlatformInventory;
import com.cyledex.data_energistics.common.weapon.platform.ui.configuration.WeaponConfigurationBindings;
import com.cyledex.data_energistics.common.weapon.platform.ui.configuration.WeaponConfigurationPanel;
import com.lowdragmc.lowdraglib2.gui.sync.SyncValue;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.Transform2D;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Switch;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.ui.elements.inventory.InventorySlots;
import com.lowdragmc.lowdraglib2.math.Size;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketDistributor;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.ItemHandlerCopySlot;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jspecify.annotations.Nullable;

public final class WeaponPlatformUi {
    private final Player player;
    private final UIElement root = new UIElement();
    private final UIElement canvas = new UIElement();
    private final UIElement weaponRows = new UIElement();
    private final WeaponPlatformScrollView weapons = new WeaponPlatformScrollView();
    private final WeaponPlatformScrollView configurationScroll = new WeaponPlatformScrollView();
    private final UIElement details = new UIElement();
    private final UIElement settingsDetails = new UIElement();
    private final UIElement connection = new UIElement();
    private final Button back = new Button();
    private final UIElement configurationHost = new UIElement();
    /**
     * Per-mount widgets indexed by mount slot; apply() indexes them directly with gun.slot(), so
     * snapshot slots are expected to lie in 0..7, and a capacity above 8 shows no extra rows.
     */
    private final UIElement[] rows = new UIElement[8];
    private final Button[] summaries = new Button[8];
    private final Label[] names = new Label[8];
    private final Label[] forms = new Label[8];
    private final WeaponPlatformSwitch[] switches = new WeaponPlatformSwitch[8];
    private final GunHeatBar[] heat = new GunHeatBar[8];
    private final Label configurationTitle = new Label();
    private final Label categoryTitle = new Label();
    private final WeaponPlatformSwitch enabled = new WeaponPlatformSwitch();
    private final WeaponPlatformSwitch supportSelf = new WeaponPlatformSwitch();
    private final WeaponPlatformSwitch supportTeam = new WeaponPlatformSwitch();
    private final Label supportSelfName = new Label();
    private final Label supportTeamName = new Label();
    private final WeaponPlatformSettingsPanel settings;
    private final GunTargetSettingsPanel gunTargets;
    /**
     * Replaced whenever the active gun's item type changes; configuredItem records which Item it
     * was built for, starting at AIR so a first apply() with no active gun keeps this default
     * panel.
     */
    private WeaponConfigurationPanel configuration = new WeaponConfigurationPanel();
    private Item configuredItem = Items.AIR;
    /**
     * Last applied snapshot; click handlers call apply(snapshot) to redraw after changing local
     * state without waiting for the server.
     */
    private PlatformSnapshot snapshot = PlatformSnapshot.EMPTY;
    /**
     * Mount slot shown in the details panel; apply() resets it to 0 when it is not below the
     * snapshot capacity.
     */
    private int selected;
    /**
     * expanded opens weapon details and category opens a settings panel; the handlers clear one
     * when opening the other, and while either is set the summaries are hidden and wheel input is
     * redirected.
     */
    private boolean expanded;
    private @Nullable PlatformSettingCategory category;
    /**
     * The panel built for the current category, kept so it can be removed from settingsDetails
     * before a new one is added.
     */
    private @Nullable WeaponPlatformScrollView categoryScroll;

    /**
     * Builds the whole element tree once; which widgets are visible is decided later by apply().
     */
    private WeaponPlatformUi(Player player, ItemStack platform) {
        this.player = player;
        canvas.addClass("platform-window");
        root.addChild(canvas);
        UIElement surface = new UIElement();
        surface.addClass("platform-window-surface");
        surface.setAllowHitTest(false);
        canvas.addChild(surface);
        // Decorative outline pieces; hit testing is off so clicks fall through to the controls
        // beneath.
        for (String side : new String[] {"top", "step", "raised", "right", "bottom", "left"}) {
            UIElement outline = new UIElement();
            outline.addClass("platform-assembly-edge");
            outline.addClass("platform-assembly-" + side);
            outline.setAllowHitTest(false);
            canvas.addChild(outline);
        }
        label(canvas, new Label(), Component.translatable("item.data_energistics.digital_weapon_platform"),
                "platform-window-title");
        UIElement weaponFrame = createWeaponFrame();
        canvas.addChild(weaponFrame);
        UIElement configurationTab = new UIElement();
        configurationTab.addClass("platform-configuration-tab");
        label(configurationTab, configurationTitle,
                Component.translatable("gui.data_energistics.weapon_platform.weapon_configuration"),
                "platform-configuration-title");
        configurationTitle.setAllowHitTest(true);
        canvas.addChild(configurationTab);
        weapons.addClass("platform-weapons");
        weapons.addScrollViewChild(weaponRows);
        // While a details or category panel is open, wheel input over the weapon list scrolls that
        // panel and is stopped there, so the list itself does not move; with neither open the
        // handler returns and normal scrolling proceeds.
        weapons.addEventListener("mouseWheel", event -> {
            if (!expanded && category == null) {
                return;
            }
            var scroll = expanded ? configurationScroll : categoryScroll;
            if (scroll != null) {
                scroll.verticalScroller.scrollByWheel(event.deltaY);
            }
            event.stopImmediatePropagation();
        }, true);
        weaponRows.addClass("platform-weapon-rows");
        canvas.addChild(weapons);
        UIElement weaponFrameCover = createWeaponFrameCover();
        canvas.addChild(weaponFrameCover);
        // The client gets a plain 9-slot handler while the server wraps the platform stack in
        // WeaponPlatformInventory; the same handler is passed to the settings panel below.
        var inventory = player.level().isClientSide ? new ItemStackHandler(9)
                : new WeaponPlatformInventory(platform);
        for (var slot = 0; slot < rows.length; slot++) {
            // Copies the loop counter into an effectively final local for the click and switch
            // lambdas.
            var index = slot;
            var row = rows[index] = new UIElement();
            row.addClass("platform-weapon-row");
            row.setAllowHitTest(false);
            var mount = new Button();
            mount.noText();
            mount.addClass("platform-mount");
            // Selecting a mount closes any category panel and opens weapon details for that slot;
            // if the slot holds no gun, apply() closes the details again.
            mount.setOnClick(event -> {
                selected = index;
                category = null;
                expanded = true;
                apply(snapshot);
            });
            var mountOutline = new UIElement();
            mountOutline.addClass("platform-mount-outline");
            mountOutline.setAllowHitTest(false);
            mount.addChild(mountOutline);
            row.addChild(mount);
            var bar = heat[index] = new GunHeatBar();
            bar.addClass("platform-mount-heat");
            row.addChild(bar);
            var item = new ItemSlot(new ItemHandlerCopySlot(inventory, slot, 0, 0));
            SharedBackpackStyles.standalone(item);
            item.addClass("platform-mount-slot");
            row.addChild(item);
            var summary = summaries[index] = new Button();
            summary.noText();
            summary.addClass("platform-summary");
            for (String side : new String[] {"top", "right", "bottom"}) {
                var edge = new UIElement();
                edge.addClass("platform-summary-edge");
                edge.addClass("platform-summary-" + side);
                edge.setAllowHitTest(false);
                summary.addChild(edge);
            }
            // Same action as the mount click, so either part of the row selects it.
            summary.setOnClick(event -> {
                selected = index;
                category = null;
                expanded = true;
                apply(snapshot);
            });
            label(summary, names[index] = new Label(), Component.empty(), "platform-summary-name");
            label(summary, forms[index] = new Label(), Component.empty(), "platform-summary-form");
            var toggle = switches[index] = new WeaponPlatformSwitch();
            toggle.style(style -> style.tooltips(Component.translatable("gui.data_energistics.weapon_platform.enabled")));
            // Only the client sends; request code 2 carries this row's slot, while the details
            // switch sends the same code with the selected slot. The switch state is reset from
            // each snapshot in apply().
            toggle.setOnSwitchChanged(on -> {
                if (player.level().isClientSide) {
                    RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_request",
                            2, index, 0);
                }
            });
            toggle.addClass("platform-gun-toggle");
            summary.addChild(toggle);
            row.addChild(summary);
            weaponRows.addChild(row);
        }
        // updateConnection() reads laid-out positions, so it must rerun whenever the rows or the
        // scroll viewport are laid out again.
        weaponRows.addEventListener("layoutChanged", event -> updateConnection());
        weapons.viewContainer.addEventListener("layoutChanged", event -> updateConnection());
        details.addClass("platform-details");
        settingsDetails.addClass("platform-details");
        // Both detail panels get the same top connection outline and the same right-click close
        // handler.
        for (var panel : new UIElement[] {details, settingsDetails}) {
            var topConnection = new UIElement();
            topConnection.addClass("platform-configuration-top-connection");
            topConnection.setAllowHitTest(false);
            for (String side : new String[] {"left", "top", "right"}) {
                var edge = new UIElement();
                edge.addClass("platform-connection-" + side);
                edge.setAllowHitTest(false);
                topConnection.addChild(edge);
            }
            panel.addChild(topConnection);
            // A right-click (button 1) on an empty area of either panel closes both panels; the
            // walk up from the target stops at the panel, and a Button, Switch or TextField on the
            // way keeps the click for itself.
            panel.addEventListener("mouseDown", event -> {
                if (event.button != 1) {
                    return;
                }
                for (var element = event.target; element != null && element != panel; element = element.getParent()) {
                    if (element instanceof Button || element instanceof Switch || element instanceof TextField) {
                        return;
                    }
                }
                expanded = false;
                category = null;
                apply(snapshot);
                event.stopPropagation();
            });
        }
        enabled.style(style -> style.tooltips(Component.translatable("gui.data_energistics.weapon_platform.enabled")));
        // Request code 2 with the selected slot, the same request the matching row switch in the
        // list sends.
        enabled.setOnSwitchChanged(on -> {
            if (player.level().isClientSide) {
                RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_request",
                        2, selected, 0);
            }
        });
        enabled.addClass("platform-gun-toggle");
        var weaponConfiguration = new UIElement();
        weaponConfiguration.addClass("platform-weapon-details-content");
        weaponConfiguration.addChild(enabled);
        configurationScroll.addClass("platform-weapon-configuration-scroll");
        configurationScroll.addScrollViewChild(weaponConfiguration);
        details.addChild(configurationScroll);
        configurationHost.addClass("platform-configuration-host");
        configurationHost.setAllowHitTest(false);
        configurationHost.addChild(configuration);
        weaponConfiguration.addChild(configurationHost);
        // The supplier lets the target panel read selected at the moment it needs it rather than
        // at construction.
        gunTargets = new GunTargetSettingsPanel(player, () -> selected);
        weaponConfiguration.addChild(gunTargets);
        label(weaponConfiguration, supportSelfName,
                Component.translatable("gui.data_energistics.weapon_platform.support_self_short"),
                "platform-support-self-name");
        label(weaponConfiguration, supportTeamName,
                Component.translatable("gui.data_energistics.weapon_platform.support_team_short"),
                "platform-support-team-name");
        supportSelf.style(style -> style.tooltips(
                Component.translatable("gui.data_energistics.weapon_platform.support_self")));
        supportTeam.style(style -> style.tooltips(
                Component.translatable("gui.data_energistics.weapon_platform.support_team")));
        // Request codes 5 and 6 target the selected gun's self and team support settings; apply()
        // shows these switches only for medical guns.
        supportSelf.setOnSwitchChanged(on -> {
            if (player.level().isClientSide) {
                RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_request",
                        5, selected, 0);
            }
        });
        supportTeam.setOnSwitchChanged(on -> {
            if (player.level().isClientSide) {
                RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_request",
                        6, selected, 0);
            }
        });
        supportSelf.addClass("platform-support-self-toggle");
        supportTeam.addClass("platform-support-team-toggle");
        weaponConfiguration.addChildren(supportSelf, supportTeam);
        canvas.addChild(details);
        connection.addClass("platform-configuration-connection");
        connection.setAllowHitTest(false);
        for (String side : new String[] {"top", "bottom"}) {
            var edge = new UIElement();
            edge.addClass("platform-connection-" + side);
            edge.setAllowHitTest(false);
            connection.addChild(edge);
        }
        canvas.addChild(connection);
        label(settingsDetails, categoryTitle, Component.empty(), "platform-category-title");
        back.setText(Component.translatable("gui.back"));
        back.addClass("platform-action");
        back.addClass("platform-category-back");
        // Closes only the category panel; expanded is already false whenever a category was opened
        // through the settings callback.
        back.setOnClick(event -> {
            category = null;
            apply(snapshot);
        });
        settingsDetails.addChild(back);
        canvas.addChild(settingsDetails);
        // Picking the open category again closes it; picking another discards the previous panel
        // and builds a fresh one, a TacticalHudConfigurationPanel for HUD and a
        // PlatformCategorySettingsPanel otherwise. Weapon details are closed either way.
        settings = new WeaponPlatformSettingsPanel(player, inventory, selectedCategory -> {
            expanded = false;
            if (category == selectedCategory) {
                category = null;
            } else {
                category = selectedCategory;
                if (categoryScroll != null) {
                    settingsDetails.removeChild(categoryScroll);
                }
                categoryScroll = category == PlatformSettingCategory.HUD ? new TacticalHudConfigurationPanel()
                        : new PlatformCategorySettingsPanel(player, category);
                settingsDetails.addChild(categoryScroll);
            }
            apply(snapshot);
        });
        canvas.addChild(settings);
        var backpack = new InventorySlots();
        SharedBackpackStyles.inventory(backpack);
        backpack.addClass("platform-backpack");
        canvas.addChild(backpack);
    }

    /**
     * Builds the decorative frame behind the weapon list from seven styled parts; nothing in it
     * takes clicks.
     */
    private UIElement createWeaponFrame() {
        var weaponFrame = new UIElement();
        weaponFrame.addClass("platform-weapon-frame");
        weaponFrame.setAllowHitTest(false);
        for (String part : new String[] {
                "upper-surface", "lower-surface", "top", "right", "bottom", "left", "upper-shadow"}) {
            var edge = new UIElement();
            edge.addClass("platform-weapon-frame-part");
            edge.addClass("platform-weapon-frame-" + part);
            edge.setAllowHitTest(false);
            weaponFrame.addChild(edge);
        }
        return weaponFrame;
    }

    /**
     * Builds the frame pieces added after the weapon list, from four styled parts with hit testing
     * off.
     */
    private UIElement createWeaponFrameCover() {
        var weaponFrameCover = new UIElement();
        weaponFrameCover.addClass("platform-weapon-frame");
        weaponFrameCover.addClass("platform-weapon-frame-cover");
        weaponFrameCover.setAllowHitTest(false);
        for (String part : new String[] {"cover-surface", "step", "lowered", "lower-shadow"}) {
            var edge = new UIElement();
            edge.addClass("platform-weapon-frame-part");
            edge.addClass("platform-weapon-frame-" + part);
            edge.setAllowHitTest(false);
            weaponFrameCover.addChild(edge);
        }
        return weaponFrameCover;
    }

    /**
     * On the server the SyncValue starts from provider.get(), pushes changes and keeps reading the
     * provider; on the client it starts at EMPTY and only accepts values. Each received value goes
     * through apply(), and the final apply() draws the initial state on both sides.
     */
    public static ModularUI create(Player player, ItemStack platform, Supplier<PlatformSnapshot> provider) {
        var view = new WeaponPlatformUi(player, platform);
        boolean client = player.level().isClientSide;
        var sync = new SyncValue<>("weapon_platform", PlatformSnapshot.class,
                client ? PlatformSnapshot.EMPTY : provider.get());
        sync.setToSync(!client);
        sync.setAcceptSync(client);
        sync.addListener(view::apply);
        if (!client) {
            sync.setValueProvider(provider);
        }
        // Both stylesheets are applied to the root, and resize() is given the viewport to size it.
        var ui = ModularUI.of(UI.of(view.root, ObjectList.of(DEStylesheets.SHARED_BACKPACK.get(),
                DEStylesheets.WEAPON_PLATFORM.get()), view::resize), player);
        ui.syncManager.registerSyncValue(sync);
        view.apply(sync.getValue());
        return ui;
    }

    private Size resize(Size viewport) {
        // Fits the 256x207 window into the viewport minus a margin, then shrinks it to 70%.
        float scale = 0.7F * Math.clamp(Math.min((viewport.getWidth() - 16) / 256.0F,
                (viewport.getHeight() - 16) / 207.0F), 0.25F, 2.0F);
        // Example: a 400x300 viewport gives min(384/256, 284/207) = min(1.5, 1.372) = 1.372, times
        // 0.7 is about 0.960, so the root becomes 246x199. The clamp keeps the overall scale
        // between 0.175 and 1.4.
        int width = Math.round(256.0F * scale);
        int height = Math.round(207.0F * scale);
        root.layout(style -> style.width(width).height(height));
        // root takes the scaled size for layout, while canvas is drawn scaled from its top-left
        // corner (pivot 0,0) so it stays aligned with root's corner.
        canvas.style(style -> style.transform2D(Transform2D.identity().pivot(0, 0).scale(scale)));
        return Size.of(width, height);
    }

    /**
     * Redraws the whole screen from one snapshot and the local selection state; it also runs
     * whenever the user switches panels.
     */
    private void apply(PlatformSnapshot value) {
        snapshot = value;
        // Keeps selected inside the mounts the platform reports; with capacity 0 it becomes 0 and
        // no gun matches it.
        if (selected >= value.capacity()) {
            selected = 0;
        }
        GunSnapshot active = null;
        // The gun list holds only occupied slots, so every row is first reset to empty and rows
        // past the capacity are hidden.
        for (var index = 0; index < rows.length; index++) {
            rows[index].setDisplay(index < value.capacity());
            heat[index].setHeat(0, false);
            summaries[index].setActive(false);
            names[index].setValue(Component.translatable("gui.data_energistics.weapon_platform.empty"));
            summaries[index].removeClass("platform-occupied");
            forms[index].setValue(Component.empty());
            switches[index].setActive(false);
            switches[index].setDisplay(false);
            switches[index].setOn(false, false);
        }
        // Fills occupied rows and takes the gun in the selected slot as active.
        for (var gun : value.guns()) {
            if (gun.slot() == selected) {
                active = gun;
            }
            heat[gun.slot()].setHeat(gun.heat(), gun.overheated());
            summaries[gun.slot()].setActive(true);
            names[gun.slot()].setValue(gun.item().getHoverName());
            summaries[gun.slot()].addClass("platform-occupied");
            forms[gun.slot()].setValue(Component.translatable("gun_form.data_energistics."
                    + GunForm.of(gun.item()).id));
            switches[gun.slot()].setActive(true);
            switches[gun.slot()].setDisplay(true);
            switches[gun.slot()].setOn(gun.settings().enabled(), false);
        }
        // Details cannot stay open on an empty slot.
        if (active == null) {
            expanded = false;
        }
        // The HUD category panel is closed when the snapshot reports no HUD.
        if (!value.hud() && category == PlatformSettingCategory.HUD) {
            category = null;
        }
        details.setDisplay(expanded);
        settingsDetails.setDisplay(category != null);
        if (!expanded && category == null) {
            weapons.removeClass("platform-configuring");
        } else {
            weapons.addClass("platform-configuring");
        }
        // Summaries are hidden while either panel is open.
        for (var index = 0; index < rows.length; index++) {
            summaries[index].setDisplay(!expanded && category == null);
        }
        var item = active == null ? Items.AIR : active.item().getItem();
        // The configuration panel is rebuilt only when the item type changes; otherwise the
        // existing one is rebound. Its callback sends request code 3 with the slot selected at the
        // time of the choice and the chosen ammunition.
        if (configuredItem != item) {
            configuredItem = item;
            configurationHost.clearAllChildren();
            configuration = WeaponConfigurationBindings.create(item, ammunition -> {
                if (player.level().isClientSide) {
                    RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_request",
                            3, selected, ammunition);
                }
            });
            configurationHost.addChild(configuration);
        }
        configuration.bind(active);
        gunTargets.bind(active, value.targetMask());
        // medical implies active is non-null, which the supportSelf and supportTeam lines below
        // rely on.
        boolean medical = active != null && GunForm.of(active.item()) == GunForm.MEDICAL;
        enabled.setActive(active != null);
        enabled.setOn(active != null && active.settings().enabled(), false);
        // Title tooltips name the active gun and its form; none are shown while a category is
        // open.
        var titleTooltips = active == null ? new Component[0] : new Component[] {active.item().getHoverName(),
                Component.translatable("gun_form.data_energistics." + GunForm.of(active.item()).id)};
        configurationTitle.style(style -> style.tooltips(category == null ? titleTooltips : new Component[0]));
        categoryTitle.setValue(category == null ? Component.empty() : Component.translatable(
                "gui.data_energistics.weapon_platform.category." + category.name().toLowerCase(Locale.ROOT)));
        supportSelfName.setDisplay(medical);
        supportTeamName.setDisplay(medical);
        supportSelf.setDisplay(medical);
        supportTeam.setDisplay(medical);
        supportSelf.setOn(medical && active.settings().supportSelf(), false);
        supportTeam.setOn(medical && active.settings().supportTeam(), false);
        settings.bind(value, category);
        // Only the non-HUD category panel takes snapshot data here.
        if (categoryScroll instanceof PlatformCategorySettingsPanel combat) {
            combat.bind(value);
        }
        updateConnection();
    }

    /**
     * The connection covers the overlap of the selected row, the visible part of the weapon
     * viewport and the details panel, all in canvas coordinates. Example: row at 40 with height
     * 20, viewport at 30 with height 100, details at 10 with height 150 give top 40 and bottom
     * min(130, 160, 60) = 60, height 20; a row scrolled up to 10 gives top 30 and bottom 30, so it
     * is hidden.
     */
    private void updateConnection() {
        if (!expanded) {
            connection.setDisplay(false);
            return;
        }
        float rowTop = rows[selected].getPositionY() - canvas.getPositionY();
        float viewportTop = weapons.viewPort.getContentY() - canvas.getPositionY();
        float detailsTop = details.getPositionY() - canvas.getPositionY();
        float top = Math.max(viewportTop, rowTop);
        float bottom = Math.min(
                Math.min(viewportTop + weapons.viewPort.getContentHeight(), detailsTop + details.getSizeHeight()),
                rowTop + rows[selected].getSizeHeight());
        boolean visible = bottom > top;
        connection.setDisplay(visible);
        if (visible) {
            connection.layout(style -> style.top(top).height(bottom - top));
        }
    }

    /**
     * Adds a non-clickable label with the shared label class plus its own class.
     */
    private static void label(UIElement parent, Label label, Component text, String name) {
        label.setValue(text);
        label.setAllowHitTest(false);
        label.addClass("platform-label");
        label.addClass(name);
        parent.addChild(label);
    }
}
