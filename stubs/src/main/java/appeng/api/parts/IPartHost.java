// Stand-in for AE2's IPartHost: a cable bus holding one part per side.
package appeng.api.parts;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public interface IPartHost {
    @Nullable IPart getPart(@Nullable Direction side);

    /** Null when the side is taken. */
    <T extends IPart> @Nullable T addPart(IPartItem<T> partItem, Direction side, @Nullable Player owner);

    void removePart(IPart part);

    /** Whether the host is still placed in a loaded level. */
    boolean isInWorld();
}
