/*
 * Holds the mod's key bindings as static SyncedKeyMapping constants, grouped by feature, and
 * exposes init to set them up. The constants are built by the class's static initializers, which
 * run no later than the first call to init, so every mapping exists before init posts its event.
 * Vanilla jump, sneak and movement keys are wrapped through createFromMC. The mod's own bindings
 * come from createConfigurable or createMouse, each chained to migrateFrom with an older key name.
 */
package com.cyledex.data_energistics.util.input;

import com.cyledex.data_energistics.Data_Energistics;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

public final class SyncedKeyMappings {
    // Vanilla
    public static final SyncedKeyMapping VANILLA_JUMP = SyncedKeyMapping.createFromMC(() -> () -> Minecraft.getInstance().options.keyJump);
    /**
     * Each vanilla wrapper gets a supplier of a supplier, so building the constant does not itself
     * read Minecraft.getInstance().options; that lookup waits until the outer supplier is called.
     */
    public static final SyncedKeyMapping VANILLA_SNEAK = SyncedKeyMapping.createFromMC(() -> () -> Minecraft.getInstance().options.keyShift);
    public static final SyncedKeyMapping VANILLA_FORWARD = SyncedKeyMapping.createFromMC(() -> () -> Minecraft.getInstance().options.keyUp);
    public static final SyncedKeyMapping VANILLA_BACKWARD = SyncedKeyMapping.createFromMC(() -> () -> Minecraft.getInstance().options.keyDown);
    public static final SyncedKeyMapping VANILLA_LEFT = SyncedKeyMapping.createFromMC(() -> () -> Minecraft.getInstance().options.keyLeft);
    public static final SyncedKeyMapping VANILLA_RIGHT = SyncedKeyMapping.createFromMC(() -> () -> Minecraft.getInstance().options.keyRight);

    // General
    public static final SyncedKeyMapping DOMAIN = SyncedKeyMapping.createConfigurable("keybind.data_energistics.domain", KeyConflictContext.IN_GAME, -1)
            .migrateFrom("key.data_energistics.toggle_platform_domain");
    /**
     * A key code of -1, used here and for DOMAIN and TERMINAL_MOVE, is GLFW_KEY_UNKNOWN, so the
     * binding starts with no key assigned.
     */
    public static final SyncedKeyMapping PROSPECTING = SyncedKeyMapping.createConfigurable("keybind.data_energistics.prospecting", KeyConflictContext.IN_GAME, -1)
            .migrateFrom("key.data_energistics.toggle_platform_prospecting");
    /**
     * The UNIVERSAL conflict context lets this default J binding stay active both in game and
     * while a screen is open, unlike the IN_GAME bindings.
     */
    public static final SyncedKeyMapping TACTICAL_HUD = SyncedKeyMapping.createConfigurable("keybind.data_energistics.tactical_hud", KeyConflictContext.UNIVERSAL, GLFW.GLFW_KEY_J)
            .migrateFrom("key.data_energistics.interact_tactical_hud");
    public static final SyncedKeyMapping PLATFORM  = SyncedKeyMapping.createConfigurable("keybind.data_energistics.platform", KeyConflictContext.IN_GAME, GLFW.GLFW_KEY_K)
            .migrateFrom("key.data_energistics.open_weapon_platform");

    // Targets
    public static final SyncedKeyMapping TARGET_LOCK  = SyncedKeyMapping.createConfigurable("keybind.data_energistics.target_lock", KeyConflictContext.IN_GAME, GLFW.GLFW_KEY_R)
            .migrateFrom("key.data_energistics.lock_weapon_platform_target");
    /**
     * Mouse bindings take a GLFW mouse button instead of a key code, plus a trailing integer;
     * RALLY, PROVIDER_RENAME and PROVIDER pass 0, 1 and 2 there.
     */
    public static final SyncedKeyMapping RALLY        = SyncedKeyMapping.createMouse("keybind.data_energistics.rally", KeyConflictContext.IN_GAME, GLFW.GLFW_MOUSE_BUTTON_5, 0)
            .migrateFrom("key.data_energistics.rally_weapon_platform");

    // Provider
    public static final SyncedKeyMapping PROVIDER_RENAME        = SyncedKeyMapping.createMouse("keybind.data_energistics.provider_rename", KeyConflictContext.GUI, GLFW.GLFW_MOUSE_BUTTON_LEFT, 1)
            .migrateFrom("key.data_energistics.rename_pattern_provider");
    /**
     * PROVIDER_RENAME and PROVIDER share the left mouse button in the GUI context, so the only
     * argument that differs between them is the trailing integer given to createMouse.
     */
    public static final SyncedKeyMapping PROVIDER               = SyncedKeyMapping.createMouse("keybind.data_energistics.provider", KeyConflictContext.GUI, GLFW.GLFW_MOUSE_BUTTON_LEFT, 2)
            .migrateFrom("key.data_energistics.open_pattern_provider");

    // Storage Depot
    public static final SyncedKeyMapping DEPOT_BUCKET = SyncedKeyMapping.createConfigurable("keybind.data_energistics.depot_bucket", KeyConflictContext.IN_GAME, 90)
            .migrateFrom("key.data_energistics.toggle_digital_storage_depot_bucket_mode");

    // Orbital Control
    public static final SyncedKeyMapping ORBITAL = SyncedKeyMapping.createConfigurable("keybind.data_energistics.orbital", KeyConflictContext.IN_GAME, GLFW.GLFW_KEY_O)
            .migrateFrom("key.data_energistics.open_orbital_control");
    public static final SyncedKeyMapping ORBITAL_HUD = SyncedKeyMapping.createConfigurable("keybind.data_energistics.orbital_hud", KeyConflictContext.IN_GAME, GLFW.GLFW_KEY_H)
            .migrateFrom("key.data_energistics.toggle_orbital_control_hud");
    /**
     * GUI-context bindings such as this one and the paging keys are active only while a screen is
     * open.
     */
    public static final SyncedKeyMapping TERMINAL_MOVE = SyncedKeyMapping.createConfigurable("keybind.data_energistics.terminal_move", KeyConflictContext.GUI, -1)
            .migrateFrom("key.data_energistics.move_player_terminal_to_mouse");

    // Paging
    public static final SyncedKeyMapping PAGE_PREV = SyncedKeyMapping.createConfigurable("keybind.data_energistics.page_prev", KeyConflictContext.GUI, GLFW.GLFW_KEY_LEFT_BRACKET)
            .migrateFrom("key.data_energistics.previous_page");
    public static final SyncedKeyMapping PAGE_NEXT = SyncedKeyMapping.createConfigurable("keybind.data_energistics.page_next", KeyConflictContext.GUI, GLFW.GLFW_KEY_RIGHT_BRACKET)
            .migrateFrom("key.data_energistics.next_page");

    // Crossbow Platform
    public static final SyncedKeyMapping CROSSBOW_RAIL = SyncedKeyMapping.createConfigurable("keybind.data_energistics.crossbow_rail", KeyConflictContext.UNIVERSAL, GLFW.GLFW_KEY_V)
            .migrateFrom("key.data_energistics.toggle_crossbow_rail");
    public static final SyncedKeyMapping CROSSBOW_ARMS = SyncedKeyMapping.createConfigurable("keybind.data_energistics.crossbow_arms", KeyConflictContext.UNIVERSAL, GLFW.GLFW_KEY_B)
            .migrateFrom("key.data_energistics.toggle_crossbow_arms");

    /**
     * Called once during mod setup on either side; calling it also forces the constants above to
     * be built if nothing has touched the class yet.
     */
    public static void init() {
        // Handlers are registered with the NeoForge bus only on the client; on a server this step
        // is skipped, but the event below is still posted.
        if (Data_Energistics.isClientSide()) {
            // Passing the class rather than an instance registers its static subscriber methods.
            NeoForge.EVENT_BUS.register(SyncedKeyMapping.class);
        }
        // Posted after the client-side registration, so listeners of SyncedKeyMappingEvent run
        // with all constants already built.
        ModLoader.postEvent(new SyncedKeyMappingEvent());
    }

    /**
     * The private constructor keeps the class a holder of constants only.
     */
    private SyncedKeyMappings() { }
}
