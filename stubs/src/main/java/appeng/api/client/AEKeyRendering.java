// Stand-in for AE2's AEKeyRendering: client-side rendering and tooltips of AE keys through the handler registered for
// their type; a key without one draws nothing and its tooltip is its display name.
package appeng.api.client;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public final class AEKeyRendering {
    private static final Map<AEKeyType, Registration<?>> HANDLERS = new IdentityHashMap<>();

    private AEKeyRendering() {
    }

    public static synchronized <T extends AEKey> void register(AEKeyType type, Class<T> keyClass, AEKeyRenderHandler<T> handler) {
        if (HANDLERS.putIfAbsent(type, new Registration<>(keyClass, handler)) != null) {
            throw new IllegalArgumentException("Duplicate key renderer for " + type.getId());
        }
    }

    public static @Nullable AEKeyRenderHandler<?> get(AEKeyType type) {
        Registration<?> registration = HANDLERS.get(type);
        return registration == null ? null : registration.handler();
    }

    /**
     * A key type with no registered handler draws nothing here, and getTooltip gives just its
     * display name; AE2 throws an IllegalArgumentException for such a type in both methods.
     */
    public static void drawInGui(Minecraft minecraft, GuiGraphics guiGraphics, int x, int y, AEKey what) {
        Registration<?> registration = HANDLERS.get(what.getType());
        if (registration != null) {
            registration.drawInGui(minecraft, guiGraphics, x, y, what);
        }
    }

    public static List<Component> getTooltip(AEKey what) {
        Registration<?> registration = HANDLERS.get(what.getType());
        return registration == null ? List.of(what.getDisplayName()) : registration.tooltip(what);
    }

    private record Registration<T extends AEKey>(Class<T> keyClass, AEKeyRenderHandler<T> handler) {
        void drawInGui(Minecraft minecraft, GuiGraphics guiGraphics, int x, int y, AEKey what) {
            handler.drawInGui(minecraft, guiGraphics, x, y, keyClass.cast(what));
        }

        List<Component> tooltip(AEKey what) {
            return handler.getTooltip(keyClass.cast(what));
        }
    }
}
