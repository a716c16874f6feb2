// Stand-in for Minecraft's SoundEvents: the vanilla sounds this project plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /**
     * Not registered here; Minecraft registers each of these in its sound event registry.
     */
    public static final SoundEvent UI_STONECUTTER_SELECT_RECIPE =
            SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("ui.stonecutter.select_recipe"));
    public static final SoundEvent UI_STONECUTTER_TAKE_RESULT =
            SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("ui.stonecutter.take_result"));

    private SoundEvents() {
    }
}
