// Stand-in for Minecraft's CommonComponents: shared constant components.
package net.minecraft.network.chat;

/**
 * Holds only EMPTY here, while Minecraft's class has many more shared components.
 */
public class CommonComponents {
    public static final Component EMPTY = Component.empty();
}
