/*
 * Registers one swatch renderer per mod key type with AE2, and supplies the colour each swatch
 * uses. A key's colour is looked up from GunAmmunition on first use and kept in a concurrent
 * cache; clearColors empties the cache so the next lookup scans again.
 */
package com.cyledex.data_energistics.client.key;

import appeng.api.client.AEKeyRenderHandler;
import appeng.api.client.AEKeyRendering;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import com.cyledex.data_energistics.common.data.DEAE2Keys;
import com.cyledex.data_energistics.common.weapon.platform.model.GunAmmunition;
import com.cyledex.data_energistics.integration.ae.ae2.key.DigitalizationKey;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.NullMarked;

/**
 * Client rendering of the mod's own AE2 keys, and the colour each key is drawn in. A key is drawn as
 * a swatch of its colour; the colours are cached until the next resource reload.
 */
@NullMarked
public final class AeKeyRenderers {
    /** Colour of a key that no ammunition carries. */
    private static final int DEFAULT_COLOR = 0xFFFFFF;
    /**
     * Per-key colour cache, filled lazily by ammunitionColor.
     */
    private static final Map<AEKey, Integer> COLORS = new ConcurrentHashMap<>();

    private AeKeyRenderers() {
    }

    /**
     * Registers the renderer of each of the mod's key types with AE2; runs once, after every mod has
     * registered its key types.
     */
    public static void register() {
        for (AEKeyType type : new AEKeyType[]{DEAE2Keys.DATA, DEAE2Keys.DATA_FLOW, DEAE2Keys.ECHO, DEAE2Keys.EXPERIENCE, DEAE2Keys.STELLAR_FLUX}) {
            // Each type gets its own renderer instance, bound to DigitalizationKey as the key
            // class AE2 passes in.
            AEKeyRendering.register(type, DigitalizationKey.class, new SwatchRenderer());
        }
    }

    public static void clearColors() {
        COLORS.clear();
    }

    /**
     * The key's colour as plain RGB, without alpha, so callers can put their own alpha in the top
     * byte: the colour of the ammunition that spends the key, else white.
     */
    public static int ammunitionColor(AEKey key) {
        // The first call for a key scans every ammunition; later calls read the cached value until
        // clearColors runs.
        return COLORS.computeIfAbsent(key, AeKeyRenderers::colorOf);
    }

    /**
     * A linear scan that returns the colour of the first ammunition whose key equals this one.
     */
    private static int colorOf(AEKey key) {
        for (GunAmmunition ammunition : GunAmmunition.values()) {
            if (key.equals(ammunition.key)) {
                // The mask drops the alpha byte, as ammunitionColor promises.
                return ammunition.color & 0xFFFFFF;
            }
        }
        return DEFAULT_COLOR;
    }

    private static final class SwatchRenderer implements AEKeyRenderHandler<DigitalizationKey> {
        @Override
        public void drawInGui(Minecraft minecraft, GuiGraphics guiGraphics, int x, int y, DigitalizationKey what) {
            // Fills a 14 by 14 square, inset by one pixel in the 16 by 16 slot, and forces full
            // alpha onto the plain RGB colour.
            guiGraphics.fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | ammunitionColor(what));
        }

        @Override
        public void drawOnBlockFace(PoseStack poseStack, MultiBufferSource buffers, DigitalizationKey what, float scale,
                                    int combinedLight, Level level) {
            // Keys have no block-face form; AE2's monitors show only their amount.
        }

        @Override
        public Component getDisplayName(DigitalizationKey stack) {
            // The name comes from the key itself.
            return stack.getDisplayName();
        }
    }
}
