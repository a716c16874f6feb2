// Stand-in for AE2's ISubMenu: a menu opened from another host's main menu, which it can return to.
package appeng.menu;

/**
 * This has no members, while AE2's declares the host to return to.
 */
public interface ISubMenu {
}
