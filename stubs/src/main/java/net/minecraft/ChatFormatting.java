// Stand-in for Minecraft's ChatFormatting: text colours; only the ones this project names are here.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY, GRAY, AQUA, GREEN, RED, GOLD, YELLOW, LIGHT_PURPLE
}
