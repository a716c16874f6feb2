// Stand-in for AE2's PlayerSource: an action source for a player, optionally through a machine.
package appeng.me.helpers;

import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public record PlayerSource(Player source, @Nullable IActionHost via) implements IActionSource {
    @Override
    public Optional<Player> player() {
        return Optional.of(source);
    }

    @Override
    public Optional<IActionHost> machine() {
        return Optional.ofNullable(via);
    }
}
