// Stand-in for Minecraft's Clearable: something whose contents can be emptied at once.
package net.minecraft.world;

public interface Clearable {
    void clearContent();
}
