// Stand-in for AE2's InternalInventoryHost: the machine that owns an AppEngInternalInventory. None of its callbacks
// is called here.
package appeng.util.inv;

public interface InternalInventoryHost {
}
