// Stand-in for Minecraft's Level: a world on one side; the stand-in holds no blocks, chunks or entities.
package net.minecraft.world.level;

public abstract class Level {
    public final boolean isClientSide;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }
}
