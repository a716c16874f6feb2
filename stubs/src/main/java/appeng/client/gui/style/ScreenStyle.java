// Stand-in for AE2's ScreenStyle: the look of an AE2-styled screen (read from its style JSON in AE2); the stand-in
// holds nothing, as nothing is drawn.
package appeng.client.gui.style;

public class ScreenStyle {
}
