// Stand-in for Minecraft's Options: the vanilla key mappings this project reads (movement, inventory, hotbar, pick
// item) with their default keys, the array every registered mapping joins, and the FieldAccess used to read and write
// saved values. Nothing is saved to disk.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;

public class Options {
    private static final String MOVEMENT = "key.categories.movement";
    private static final String INVENTORY = "key.categories.inventory";
    private static final String GAMEPLAY = "key.categories.gameplay";

    public final KeyMapping keyUp = new KeyMapping("key.forward", GLFW.GLFW_KEY_W, MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", GLFW.GLFW_KEY_A, MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", GLFW.GLFW_KEY_S, MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", GLFW.GLFW_KEY_D, MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE, MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, MOVEMENT);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, MOVEMENT);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, INVENTORY);
    public final KeyMapping keySwapOffhand = new KeyMapping("key.swapOffhand", GLFW.GLFW_KEY_F, INVENTORY);
    public final KeyMapping keyDrop = new KeyMapping("key.drop", GLFW.GLFW_KEY_Q, INVENTORY);
    public final KeyMapping keyPickItem = new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_MIDDLE, GAMEPLAY);
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
    /** Every mapping shown in the controls screen; mods' mappings are appended when they register. */
    public KeyMapping[] keyMappings;
    /** F1: the HUD is hidden. */
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public Options() {
        for (int slot = 0; slot < keyHotbarSlots.length; slot++) {
            keyHotbarSlots[slot] = new KeyMapping("key.hotbar." + (slot + 1), GLFW.GLFW_KEY_1 + slot, INVENTORY);
        }
        KeyMapping[] fixed = {keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keySprint, keyInventory,
                keySwapOffhand, keyDrop, keyPickItem};
        keyMappings = new KeyMapping[fixed.length + keyHotbarSlots.length];
        System.arraycopy(fixed, 0, keyMappings, 0, fixed.length);
        System.arraycopy(keyHotbarSlots, 0, keyMappings, fixed.length, keyHotbarSlots.length);
    }

    public void setKey(KeyMapping mapping, InputConstants.Key key) {
        mapping.setKey(key);
    }

    /** Visits each saved option: while loading it returns the stored value, while saving it stores and returns value. */
    public interface FieldAccess {
        String process(String name, String value);
    }
}
