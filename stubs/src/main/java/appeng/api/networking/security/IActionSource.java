// Stand-in for AE2's IActionSource: who caused a storage or crafting operation, a player and/or a machine.
package appeng.api.networking.security;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public interface IActionSource {
    Optional<Player> player();

    Optional<IActionHost> machine();

    static IActionSource empty() {
        return of(null, null);
    }

    static IActionSource ofPlayer(Player player) {
        return of(player, null);
    }

    static IActionSource ofPlayer(Player player, IActionHost host) {
        return of(player, host);
    }

    static IActionSource ofMachine(IActionHost host) {
        return of(null, host);
    }

    private static IActionSource of(@Nullable Player player, @Nullable IActionHost host) {
        return new IActionSource() {
            @Override
            public Optional<Player> player() {
                return Optional.ofNullable(player);
            }

            @Override
            public Optional<IActionHost> machine() {
                return Optional.ofNullable(host);
            }
        };
    }
}
