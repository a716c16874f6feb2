// Stand-in for AE2's AEKeyRenderHandler: how the client draws and names the keys of one key type.
package appeng.api.client;

import appeng.api.stacks.AEKey;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public interface AEKeyRenderHandler<T extends AEKey> {
    void drawInGui(Minecraft minecraft, GuiGraphics guiGraphics, int x, int y, T what);

    void drawOnBlockFace(PoseStack poseStack, MultiBufferSource buffers, T what, float scale, int combinedLight, Level level);

    Component getDisplayName(T stack);

    default List<Component> getTooltip(T stack) {
        return List.of(getDisplayName(stack));
    }
}
