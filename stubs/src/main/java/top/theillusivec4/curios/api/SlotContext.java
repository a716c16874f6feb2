// Stand-in for Curios' SlotContext: which curio slot of which entity a stack sits in, and whether it is shown.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

public record SlotContext(String identifier, LivingEntity entity, int index, boolean cosmetic, boolean visible) {
}
