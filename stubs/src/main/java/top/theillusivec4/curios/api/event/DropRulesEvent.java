// Stand-in for Curios' DropRulesEvent: posted on the game bus when an entity dies, so listeners can override what
// becomes of the stacks in its curio slots; the first matching override decides a stack's rule.
package top.theillusivec4.curios.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.util.Tuple;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

import top.theillusivec4.curios.api.type.capability.ICurio;

public class DropRulesEvent extends LivingEvent {
    private final List<Tuple<Predicate<ItemStack>, ICurio.DropRule>> overrides = new ArrayList<>();

    public DropRulesEvent(LivingEntity entity) {
        super(entity);
    }

    public void addOverride(Predicate<ItemStack> predicate, ICurio.DropRule dropRule) {
        overrides.add(new Tuple<>(predicate, dropRule));
    }

    public List<Tuple<Predicate<ItemStack>, ICurio.DropRule>> getOverrides() {
        return List.copyOf(overrides);
    }
}
