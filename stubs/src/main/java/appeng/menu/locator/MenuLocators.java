// Stand-in for AE2's MenuLocators: locators for menu hosts (a block entity's position, or a registered kind written
// to and read from the network by its registered index).
package appeng.menu.locator;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

public final class MenuLocators {
    private static final List<Registration<?>> REGISTRY = new ArrayList<>();

    private MenuLocators() {
    }

    /**
     * The returned record is not in the registry, so writeToPacket rejects it unless it is
     * registered, whereas AE2 registers its built-in locators itself.
     */
    public static MenuHostLocator forBlockEntity(BlockEntity blockEntity) {
        return new BlockEntityLocator(blockEntity.getBlockPos());
    }

    public static <T extends MenuHostLocator> void register(Class<T> locatorClass, BiConsumer<T, FriendlyByteBuf> packetWriter,
                                                            Function<FriendlyByteBuf, T> packetReader) {
        // A class registered again keeps its index and takes the new codec: the stand-in loader may start the mod
        // more than once in one JVM, where AE2 would refuse the second registration.
        var registration = new Registration<>(locatorClass, packetWriter, packetReader);
        for (int index = 0; index < REGISTRY.size(); index++) {
            if (REGISTRY.get(index).locatorClass == locatorClass) {
                REGISTRY.set(index, registration);
                return;
            }
        }
        REGISTRY.add(registration);
    }

    @SuppressWarnings("unchecked")
    public static void writeToPacket(FriendlyByteBuf buf, MenuHostLocator locator) {
        for (int index = 0; index < REGISTRY.size(); index++) {
            var registration = (Registration<MenuHostLocator>) REGISTRY.get(index);
            if (registration.locatorClass == locator.getClass()) {
                buf.writeVarInt(index);
                registration.packetWriter.accept(locator, buf);
                return;
            }
        }
        throw new IllegalArgumentException("Trying to write unregistered locator type: " + locator);
    }

    public static MenuHostLocator readFromPacket(FriendlyByteBuf buf) {
        int index = buf.readVarInt();
        if (index < 0 || index >= REGISTRY.size()) {
            throw new IllegalArgumentException("Unknown locator type index " + index);
        }
        return REGISTRY.get(index).packetReader.apply(buf);
    }

    private record Registration<T extends MenuHostLocator>(Class<T> locatorClass, BiConsumer<T, FriendlyByteBuf> packetWriter,
                                                           Function<FriendlyByteBuf, T> packetReader) {
    }

    /** Stand-in only: the block entity locator's record form. */
    public record BlockEntityLocator(BlockPos pos) implements MenuHostLocator {
        @Override
        public <T> @Nullable T locate(Player player, Class<T> hostInterface) {
            var blockEntity = player.level().getBlockEntity(pos);
            return hostInterface.isInstance(blockEntity) ? hostInterface.cast(blockEntity) : null;
        }
    }
}
