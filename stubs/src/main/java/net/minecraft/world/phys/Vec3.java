// Stand-in for Minecraft's Vec3: an immutable point or motion with double coordinates.
package net.minecraft.world.phys;

import net.minecraft.core.Position;

public record Vec3(double x, double y, double z) implements Position {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
}
