// Stand-in for Minecraft's NarrationElementOutput: where a widget tells the narrator what it reads (no narrator runs
// here, so nothing is collected).
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
