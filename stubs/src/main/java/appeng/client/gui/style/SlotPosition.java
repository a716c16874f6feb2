// Stand-in for AE2's SlotPosition: where a screen style puts the slots of one role (offsets from the screen's edges).
package appeng.client.gui.style;

public class SlotPosition extends Position {
}
