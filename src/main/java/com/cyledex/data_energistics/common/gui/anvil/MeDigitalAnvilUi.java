/*
 * Builds the LDLib2 screen for the ME digital anvil menu: a rename field, the left, right and
 * output machine slots, boost step buttons, a status strip and the player inventory. mount wraps
 * the layout in a ModularUI, attaches it to the menu, then checks that the menu holds exactly 39
 * slots in the expected order. On the client, a tick listener calls refresh, which reads the
 * menu's snapshot tag to drive the error overlay, button states, status text and tooltips. Rename
 * and boost changes go back through menu.request as string payloads, guarded so only the client
 * sends them.
 */
package com.cyledex.data_energistics.common.gui.anvil;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.gui.style.DEStylesheets;
import com.cyledex.data_energistics.api.gui.style.SharedBackpackStyles;
import com.cyledex.data_energistics.api.gui.style.StateTextureButton;
import com.cyledex.data_energistics.common.anvil.DigitalAnvilUpgrade;
import com.cyledex.data_energistics.common.menu.machine.anvil.MeDigitalAnvilMenu;
import com.lowdragmc.lowdraglib2.gui.holder.IModularUIHolderMenu;
import com.lowdragmc.lowdraglib2.gui.texture.ColorBorderTexture;
import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.texture.GuiTextureGroup;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.texture.SpriteTexture;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap;
import com.lowdragmc.lowdraglib2.gui.ui.data.Vertical;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.ui.elements.inventory.InventorySlots;
import com.lowdragmc.lowdraglib2.gui.ui.event.HoverTooltips;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.style.Stylesheet;

import dev.vfyjxf.taffy.style.TaffyPosition;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

public final class MeDigitalAnvilUi {
    /**
     * Root panel size in pixels; every child is placed absolutely inside its parent through at.
     */
    private static final int WIDTH = 178;
    private static final int HEIGHT = 180;
    /**
     * ARGB colours: TEXT for label and field text, OUTLINE for the light edge of frame borders.
     */
    private static final int TEXT = 0xFF343548;
    private static final int OUTLINE = 0xFFF2F2F2;
    private final MeDigitalAnvilMenu menu;
    private final UIElement root = new UIElement();
    private final TextField name = new TextField();
    private final Label status = label(Component.empty());
    private final UIElement errorOverlay = new UIElement();
    private final UIElement icon = new UIElement();
    private final Button up;
    private final Button down;
    /**
     * Cached copies that refresh compares against, so it renames and rebuilds only on change.
     * previousSnapshot starts as an empty tag, so an empty first snapshot leaves the buttons
     * inactive and the status blank.
     */
    private ItemStack previousLeft = ItemStack.EMPTY;
    private CompoundTag previousSnapshot = new CompoundTag();

    private MeDigitalAnvilUi(MeDigitalAnvilMenu menu) {
        this.menu = menu;
        root.setId("me_digital_anvil");
        root.layout(l -> l.width(WIDTH).height(HEIGHT));
        root.style(s -> s.backgroundTexture(SpriteTexture.of(Data_Energistics.id("textures/guis/digital_panel.png"))));
        at(icon, 18, 9, 32, 32);
        icon.style(s -> s.backgroundTexture(texture("top_surface/hammer")));
        root.addChild(icon);

        name.setAnyString();
        // Rejects input longer than 50 characters; the responder below repeats the same limit
        // before sending.
        name.setTextValidator(value -> value.length() <= 50);
        at(name, 60, 22, 110, 16);
        name.layout(l -> l.paddingAll(3));
        name.style(s -> s.backgroundTexture(texture("top_surface/text_box_0")));
        name.textFieldStyle(s -> s.fontSize(8).textColor(TEXT).textShadow(false).focusOverlay(IGuiTexture.EMPTY));
        // Sends the new name to the server as soon as it changes.
        name.setTextResponder(value -> {
            if (!menu.isServerSide() && value.length() <= 50)
                menu.request("rename", value);
        });
        root.addChild(name);

        root.addChildren(framedSlot(menu.leftSlot(), 25),
                framedSlot(menu.rightSlot(), 74),
                framedSlot(menu.outputSlot(), 132));
        UIElement addition = at(new UIElement(), 54, 51, 13, 13);
        addition.style(s -> s.backgroundTexture(texture("background/addition")));
        UIElement progress = at(new UIElement(), 103, 49, 22, 16);
        progress.style(s -> s.backgroundTexture(texture("background/progress")));
        root.addChildren(addition, progress);
        // Drawn over the progress arrow when the inputs cannot be combined.
        at(errorOverlay, 104, 50, 16, 16);
        errorOverlay.style(s -> s.zIndex(1).backgroundTexture(texture("top_surface/prohibit")));
        // The overlay ignores hit testing so hover and clicks reach the progress arrow beneath it.
        errorOverlay.setAllowHitTest(false);
        errorOverlay.setVisible(false);
        root.addChild(errorOverlay);

        up = step("up");
        down = step("down");
        root.addChildren(at(up, 159, 46, 10, 10), at(down, 159, 58, 10, 10));

        // Status strip nesting: the 129x14 frame holds a surface inset by 2 px (125x10), which
        // holds the shadow and the label inset by 1 px (123 wide). Each offset is relative to its
        // parent.
        UIElement statusFrame = at(new UIElement(), 25, 72, 129, 14);
        statusFrame.style(s -> s.backgroundTexture(new ColorBorderTexture(0xFFFFFFFF, OUTLINE)));
        UIElement statusSurface = at(new UIElement(), 2, 2, 125, 10);
        statusSurface.style(s -> s.backgroundTexture(GuiTextureGroup.of(
                new ColorRectTexture(0xFF9A9FB4), new ColorBorderTexture(0xFFFFFFFF, OUTLINE))));
        UIElement statusShadow = at(new UIElement(), 1, 1, 123, 2);
        statusShadow.style(s -> s.backgroundTexture(new ColorRectTexture(0xFF696D88)));
        at(status, 1, 1, 123, 8);
        status.layout(l -> l.paddingAll(0));
        status.style(s -> s.backgroundTexture(IGuiTexture.EMPTY));
        // The 12 pt font from label is reduced to 8 to fit the 8 px high strip, and long text
        // rolls on hover.
        status.textStyle(s -> s.fontSize(8).textWrap(TextWrap.HOVER_ROLL));
        // Hit testing lets the status label show its cost tooltip.
        status.setAllowHitTest(true);
        statusSurface.addChildren(statusShadow, status);
        statusFrame.addChild(statusSurface);
        root.addChild(statusFrame);

        InventorySlots inventory = new InventorySlots();
        inventory.setId("me_digital_anvil_inventory");
        SharedBackpackStyles.inventory(inventory);
        root.addChild(at(inventory, 8, 95, 162, 76));
        root.addEventListener("keyDown", this::onKeyDown, true);
        // Refresh runs only on the client each tick, where the snapshot and slot contents are
        // displayed.
        root.addEventListener("tick", event -> {
            if (!menu.isServerSide()) refresh();
        });
    }

    /**
     * Preconditions: the menu must have no UI attached and no slots yet. After the UI is attached,
     * the menu must hold the three machine slots at indices 0 to 2 plus 36 player slots, otherwise
     * mounting throws.
     */
    public static ModularUI mount(MeDigitalAnvilMenu menu) {
        IModularUIHolderMenu holder = (IModularUIHolderMenu) (Object) menu;
        if (holder.getModularUI() != null || !menu.slots.isEmpty())
            throw new IllegalStateException("Digital anvil UI is already mounted");
        MeDigitalAnvilUi composition = new MeDigitalAnvilUi(menu);
        var styles = new ObjectArrayList<Stylesheet>();
        styles.add(DEStylesheets.SHARED_BACKPACK.get());
        var ui = ModularUI.of(UI.of(composition.root, styles), menu.getPlayer());
        holder.setModularUI(ui);
        if (menu.slots.size() != 39
                || menu.slots.get(0) != menu.leftSlot()
                || menu.slots.get(1) != menu.rightSlot()
                || menu.slots.get(2) != menu.outputSlot())
            throw new IllegalStateException("Digital anvil requires three native machine slots and 36 player slots");
        // Player slots follow the three machine slots: main inventory first, then the hotbar.
        for (int index = 3; index < menu.slots.size(); index++) {
            var slot = menu.slots.get(index);
            // Indices 3..29 map to player inventory slots 9..35 and 30..38 to hotbar slots 0..8.
            // For example, index 3 expects 9, index 29 expects 35, and index 30 expects 0. Each
            // slot must also have a UI ItemSlot registered in the holder.
            int expected = index < 30 ? index + 6 : index - 30;
            if (slot.container != menu.getPlayer().getInventory() || slot.getContainerSlot() != expected
                    || holder.getItemSlot(slot) == null)
                throw new IllegalStateException("Digital anvil player slot mapping diverged at " + index);
        }
        return ui;
    }

    private void refresh() {
        var left = menu.leftSlot().getItem();
        // The name field is overwritten only when the left stack changes. A copy is stored so
        // in-place edits to the live stack cannot make the comparison match falsely.
        if (!ItemStack.matches(previousLeft, left)) {
            name.setText(left.isEmpty() ? "" : left.getHoverName().getString(), false);
            previousLeft = left.copy();
        }
        var data = menu.snapshot();
        // Shown only when both inputs are present, there is no output, the machine is online and
        // healthy with no refund pending, and the recipe is not valid. This marks an incompatible
        // pair rather than a machine fault. It runs before the snapshot check because slot
        // contents can change while the snapshot stays equal.
        errorOverlay.setVisible(!left.isEmpty() && menu.rightSlot().hasItem()
                && !menu.outputSlot().hasItem() && !data.getBoolean("valid")
                && data.getBoolean("online") && !data.getBoolean("faulted")
                && !data.getBoolean("refund_pending"));
        // If the snapshot is unchanged, the buttons, texts and tooltips below are left as they
        // were.
        if (data.equals(previousSnapshot)) return;
        previousSnapshot = data.copy();
        // Boost can only be changed with the unrestricted levels upgrade and stays within 0..254.
        boolean levels = DigitalAnvilUpgrade.UNRESTRICTED_LEVELS.enabled(data.getInt("upgrades"));
        up.setActive(levels && data.getInt("boost") < 254);
        down.setActive(levels && data.getInt("boost") > 0);
        // The first matching condition wins: faulted, offline, refund_pending, invalid,
        // insufficient (valid but not ready), then ready. For example, online, valid and not ready
        // gives "insufficient".
        String state = data.getBoolean("faulted") ? "faulted"
                : !data.getBoolean("online") ? "offline" : data.getBoolean("refund_pending") ? "refund_pending"
                : !data.getBoolean("valid") ? "invalid" : !data.getBoolean("ready") ? "insufficient" : "ready";
        // A valid combination shows its energy and level cost instead of the state name. The state
        // still heads the tooltip list.
        status.setText(data.getBoolean("valid")
                ? text("cost", data.getLong("energy"), data.getLong("levels"))
                : text(state));
        var costs = new ObjectArrayList<Component>();
        costs.add(text(state));
        costs.add(text("energy", data.getLong("energy")));
        costs.add(text("experience", data.getLong("experience"), data.getLong("levels")));
        costs.add(text("data_flow", data.getLong("data_flow")));
        costs.add(text("stellar_flux", data.getLong("stellar_flux")));
        costs.add(text("echo", data.getLong("echo")));
        // The tooltip reports effective_boost, while the buttons and their hovers use the raw
        // boost value.
        costs.add(text("boost", data.getInt("effective_boost")));
        status.style(s -> s.tooltips(costs.toArray(Component[]::new)));
        var research = new ObjectArrayList<Component>();
        research.add(Component.translatable("block.data_energistics.me_digital_anvil"));
        research.add(Component.translatable("block.data_energistics.me_digital_anvil.description"));
        // Adds one locked or unlocked line per upgrade, tested against the same upgrades integer.
        for (var upgrade : DigitalAnvilUpgrade.values()) {
            research.add(text(upgrade.enabled(data.getInt("upgrades"))
                    ? "research_unlocked" : "research_locked", Component.translatable(upgrade.translationKey())));
        }
        icon.style(s -> s.tooltips(research.toArray(Component[]::new)));
    }

    /**
     * Buttons start inactive until refresh sees a snapshot. Only a left click (button 0) on the
     * client sends a request.
     */
    private Button step(String direction) {
        var button = new StateTextureButton();
        button.setArrow(direction.equals("up") ? StateTextureButton.Arrow.UP : StateTextureButton.Arrow.DOWN);
        button.setActive(false);
        button.setOnClick(event -> {
            if (!menu.isServerSide() && event.button == 0) requestBoost(direction);
        });
        button.addEventListener("hoverTooltips", event -> {
            // Reads the snapshot at hover time, so the tooltip reflects the current boost even
            // between refreshes.
            var data = menu.snapshot();
            var action = DigitalAnvilUpgrade.UNRESTRICTED_LEVELS.enabled(data.getInt("upgrades"))
                    ? text("boost_" + direction, boostStep(), data.getInt("boost"))
                    : text("levels_locked");
            event.hoverTooltips = new HoverTooltips(List.of(action, text("boost_shortcuts")), null, null, null);
        });
        return button;
    }

    private void onKeyDown(UIEvent event) {
        // Arrow keys are ignored while the name field has focus, so typing and cursor movement are
        // not turned into boost requests.
        if (menu.isServerSide() || name.isFocused()) return;
        String direction = switch (event.keyCode) {
            case GLFW.GLFW_KEY_UP -> "up";
            case GLFW.GLFW_KEY_DOWN -> "down";
            default -> "";
        };
        if (direction.isEmpty()) return;
        // Keys obey the same rules as clicks by checking the matching button's active state. The
        // event is stopped only when a request was actually sent.
        if ((direction.equals("up") ? up : down).isActive()) {
            requestBoost(direction);
            event.stopPropagation();
        }
    }

    private void requestBoost(String direction) {
        // Sends the step as decimal text, for example "boost_up" with "10" while Shift is held.
        menu.request("boost_" + direction, Integer.toString(boostStep()));
    }

    private static int boostStep() {
        // Ctrl takes precedence over Shift, so holding both gives 100.
        return UIElement.isCtrlDown() ? 100 : UIElement.isShiftDown() ? 10 : 1;
    }

    private static UIElement framedSlot(Slot machineSlot, int x) {
        // Each slot is a 22x22 bordered frame on the row at y 46, with the 18x18 item slot inset
        // by 2 px.
        UIElement frame = at(new UIElement(), x, 46, 22, 22);
        frame.style(s -> s.backgroundTexture(new ColorBorderTexture(0xFFFFFFFF, OUTLINE)));
        var slot = at(new ItemSlot(machineSlot), 2, 2, 18, 18);
        SharedBackpackStyles.standalone(slot);
        slot.layout(l -> l.paddingAll(1));
        slot.style(s -> s.backgroundTexture(GuiTextureGroup.of(
                SpriteTexture.of(Data_Energistics.id("textures/guis/backpack/middle.png")),
                new ColorBorderTexture(0xFFFFFFFF, OUTLINE))));
        frame.addChild(slot);
        return frame;
    }

    /**
     * Resolves a sprite under textures/guis/states/ in this mod's namespace.
     */
    private static IGuiTexture texture(String path) {
        return SpriteTexture.of(Data_Energistics.id("textures/guis/states/" + path + ".png"));
    }

    /**
     * Builds centred, fixed-size text that does not take hits. The status label later overrides
     * its font size and hit testing.
     */
    private static Label label(Component text) {
        var label = new Label();
        label.setText(text);
        label.textStyle(s -> s.fontSize(12).textColor(TEXT).textShadow(false)
                .adaptiveWidth(false).adaptiveHeight(false)
                .textAlignHorizontal(Horizontal.CENTER).textAlignVertical(Vertical.CENTER));
        label.setAllowHitTest(false);
        return label;
    }

    private static Component text(String key, Object... arguments) {
        // Every anvil string shares this key prefix; the arguments fill the translation's
        // placeholders.
        return Component.translatable("gui.data_energistics.me_digital_anvil." + key, arguments);
    }

    /**
     * Positions the element absolutely at the given offset and size within its parent, and returns
     * it for chaining into addChild calls.
     */
    private static <T extends UIElement> T at(T element, float x, float y, float width, float height) {
        element.layout(l -> l.positionType(TaffyPosition.ABSOLUTE).left(x).top(y).width(width).height(height));
        return element;
    }
}
