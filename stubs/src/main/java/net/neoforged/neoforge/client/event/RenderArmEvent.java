// Stand-in for NeoForge's RenderArmEvent: fired before a first-person arm is drawn; a listener that cancels it has
// drawn the arm itself.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Carries only the player and arm; NeoForge's event also gives the pose stack, buffer source and
 * packed light.
 */
public class RenderArmEvent extends Event implements ICancellableEvent {
    private final AbstractClientPlayer player;
    private final HumanoidArm arm;

    public RenderArmEvent(AbstractClientPlayer player, HumanoidArm arm) {
        this.player = player;
        this.arm = arm;
    }

    public AbstractClientPlayer getPlayer() {
        return player;
    }

    public HumanoidArm getArm() {
        return arm;
    }
}
