// Stand-in for AE2's IActionSource: who caused a storage or crafting operation, a player and/or a machine.
package appeng.api.networking.security;

import appeng.me.helpers.MachineSource;
import appeng.me.helpers.PlayerSource;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public interface IActionSource {
    Optional<Player> player();

    Optional<IActionHost> machine();

    static IActionSource empty() {
        return new IActionSource() {
            @Override
            public Optional<Player> player() {
                return Optional.empty();
            }

            @Override
            public Optional<IActionHost> machine() {
                return Optional.empty();
            }
        };
    }

    static IActionSource ofPlayer(Player player) {
        return new PlayerSource(player, null);
    }

    static IActionSource ofPlayer(Player player, @Nullable IActionHost actionHost) {
        return new PlayerSource(player, actionHost);
    }

    static IActionSource ofMachine(IActionHost actionHost) {
        return new MachineSource(actionHost);
    }
}
