// Stand-in for JEI's IClientToggleState: the player's JEI toggles.
package mezz.jei.common.config;

public interface IClientToggleState {
    boolean isCheatItemsEnabled();
}
