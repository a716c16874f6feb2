// Stand-in for AE2's BaseInternalInventory: the base class of machine inventories.
package appeng.api.inventories;

public abstract class BaseInternalInventory implements InternalInventory {
}
