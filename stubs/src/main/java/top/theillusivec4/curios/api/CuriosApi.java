// Stand-in for Curios' CuriosApi: finds a living entity's curios inventory. Every living entity carries one, kept as a
// data attachment on it, with no slot types until a program grows them (ICuriosItemHandler.growSlotType).
package top.theillusivec4.curios.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.items.ItemStackHandler;

import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosApi {
    /**
     * The attachment is built without a serializer, so this stub does not save curio slots with
     * the entity, unlike Curios.
     */
    private static final AttachmentType<ICuriosItemHandler> INVENTORY = AttachmentType.<ICuriosItemHandler>builder(() -> new Inventory()).build();

    private CuriosApi() {
    }

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        // In this stub the Optional is always present, unlike Curios, where it is empty for an
        // entity without curios.
        return Optional.of(entity.getData(INVENTORY));
    }

    /** The slot types by identifier, in the order they were first grown. */
    private static final class Inventory implements ICuriosItemHandler {
        private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

        @Override
        public Map<String, ICurioStacksHandler> getCurios() {
            return Collections.unmodifiableMap(curios);
        }

        @Override
        public void growSlotType(String identifier, int amount) {
            curios.computeIfAbsent(identifier, id -> {
                Stacks stacks = new Stacks();
                return () -> stacks;
            }).getStacks().grow(amount);
        }
    }

    /** One slot type's stacks, empty slots added at the end as it grows. */
    private static final class Stacks extends ItemStackHandler implements IDynamicStackHandler {
        Stacks() {
            super(0);
        }

        @Override
        public void grow(int amount) {
            stacks.addAll(Collections.nCopies(amount, ItemStack.EMPTY));
        }
    }
}
