// Stand-in for Minecraft's DataFixTypes: the kinds of saved data the data fixer upgrades; the stand-in upgrades nothing.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
