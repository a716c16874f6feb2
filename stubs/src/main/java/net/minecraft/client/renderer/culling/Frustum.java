// Stand-in for Minecraft's Frustum: what the camera sees. The stand-in's camera sees every box.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    public boolean isVisible(AABB box) {
        return true;
    }
}
