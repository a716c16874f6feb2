// Stand-in for Minecraft's NarratableEntry: a screen element the narrator can read (no narrator runs here).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
