/*
 * Builds one editable row of the prospecting filter list, made of a block button that shows the
 * entry's block as an item icon, a tag text field and a remove button. The row never changes the
 * entry itself: every edit goes from the client to the server as a
 * data_energistics:weapon_platform_ore_filter RPC carrying the row index, an operation code and a
 * string. The controls stay locked until available is called with the research state. After that,
 * the tag field's text responder keeps the block button's activity matched to the typed text.
 */
package com.cyledex.data_energistics.common.weapon.platform.ui;

import com.cyledex.data_energistics.common.weapon.platform.prospecting.ProspectingFilters;
import com.lowdragmc.lowdraglib2.gui.texture.ItemStackTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketDistributor;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

final class ProspectingFilterRow extends UIElement {
    private final Button block = new Button();
    private final TextField tag = new TextField();
    private final Button remove = new Button();
    /**
     * True when the entry already names a block. It is fixed at construction and keeps the tag
     * field disabled for this row.
     */
    private final boolean selectedBlock;
    /**
     * Holds the last value passed to available. It is false until then, so typing before the first
     * call leaves the block button disabled.
     */
    private boolean researched;

    ProspectingFilterRow(Player player, int index, ProspectingFilters.Entry entry) {
        this.selectedBlock = entry.block().isPresent();
        addClass("platform-prospecting-filter");
        block.noText();
        block.addClasses("platform-action", "platform-prospecting-block");
        // Resolves the block id through the registry to its item form. An entry without a block
        // yields ItemStack.EMPTY, which picks the generic tooltip below and an empty icon.
        var stack = entry.block()
                .map(BuiltInRegistries.BLOCK::get)
                .map(value -> new ItemStack(value.asItem())).orElse(ItemStack.EMPTY);
        block.style(style -> style.tooltips(stack.isEmpty()
                ? Component.translatable("gui.data_energistics.weapon_platform.prospecting_block")
                : stack.getHoverName()));
        var icon = new UIElement();
        icon.addClass("platform-prospecting-block-icon");
        // The icon ignores hit testing so clicks reach the block button under it.
        icon.setAllowHitTest(false);
        icon.style(style -> style.backgroundTexture(new ItemStackTexture(stack)));
        block.addChild(icon);
        // Operation codes: 1 = remove, 2 = set block, 3 = set tag
        block.setOnClick(e -> {
            // Only a block item held on the cursor sets the filter, sent as its registry key text.
            // A click with an empty cursor or a non-block item does nothing.
            if (player.level().isClientSide && player.containerMenu.getCarried().getItem() instanceof BlockItem item) {
                RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_ore_filter",
                        index, 2, BuiltInRegistries.BLOCK.getKey(item.getBlock()).toString());
            }
        });
        block.addEventListener("mouseDown", event -> {
            // Button 1 on an active block button clears the block by sending operation 2 with an
            // empty string. Stopping propagation keeps the press from reaching parent elements.
            if (event.button == 1 && block.isActive() && player.level().isClientSide) {
                RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_ore_filter",
                        index, 2, "");
                event.stopPropagation();
            }
        });

        tag.addClasses("platform-editor-input", "platform-prospecting-tag");
        tag.textFieldStyle(style -> style.placeholder(Component.literal("#c:ores")));
        tag.setValue(entry.tag().map(Object::toString).orElse(""), false);
        // The block stays selectable only while the tag text is blank, so typing a tag disables
        // the block button and clearing the text re-enables it if researched.
        tag.setTextResponder(value -> block.setActive(researched && value.isBlank()));
        tag.addEventListener("keyDown", event -> {
            // Either of the two listed key codes commits the tag. The text is stripped and one
            // leading # is removed, so "#c:ores" is sent as "c:ores", and a blank field sends an
            // empty string.
            if (tag.isActive() && (event.keyCode == 257 || event.keyCode == 335)) {
                var tagId = tag.getValue().strip();
                if (tagId.startsWith("#")) tagId = tagId.substring(1);
                if (player.level().isClientSide) {
                    RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_ore_filter",
                            index, 3, tagId);
                }
                event.stopPropagation();
            }
        });

        remove.setText(Component.literal("×"));
        remove.addClasses("platform-action", "platform-prospecting-remove");
        remove.style(style -> style.tooltips(Component.translatable("gui.data_energistics.weapon_platform.prospecting_remove")));
        remove.setOnClick(e -> {
            if (player.level().isClientSide)
                RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_ore_filter",
                        index, 1, "");
        });
        addChildren(block, tag, remove);
    }

    void available(boolean researched) {
        this.researched = researched;
        // Uses the same blank-tag rule as the text responder. The tag field stays locked on rows
        // that already hold a block, and remove needs only research.
        block.setActive(researched && tag.getValue().isBlank());
        tag.setActive(researched && !selectedBlock);
        remove.setActive(researched);
    }
}
