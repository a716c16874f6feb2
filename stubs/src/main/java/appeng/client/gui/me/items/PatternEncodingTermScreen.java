// Stand-in for AE2's PatternEncodingTermScreen: the screen of the pattern encoding terminal with its encode button
// (widget "encodePattern"); nothing is drawn.
package appeng.client.gui.me.items;

import appeng.client.gui.me.common.MEStorageScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.menu.me.items.PatternEncodingTermMenu;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class PatternEncodingTermScreen<C extends PatternEncodingTermMenu> extends MEStorageScreen<C> {
    public PatternEncodingTermScreen(C menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
        widgets.add("encodePattern", new Button(0, 0, 12, 12, Component.translatable("gui.ae2.Encode"), button -> menu.encode(),
                Button.DEFAULT_NARRATION) {
        });
    }
}
