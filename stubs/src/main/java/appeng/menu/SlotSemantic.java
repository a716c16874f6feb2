// Stand-in for AE2's SlotSemantic: the role of a menu slot, by id.
package appeng.menu;

public record SlotSemantic(String id, boolean playerSide, int quickMovePriority) {
}
