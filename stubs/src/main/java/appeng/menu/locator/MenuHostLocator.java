// Stand-in for AE2's MenuHostLocator: where the host of an open menu is found again.
package appeng.menu.locator;

public interface MenuHostLocator {
}
