// Stand-in for Minecraft's Tool component: mining speed and durability cost per broken block.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;

public record Tool(List<Tool.Rule> rules, float defaultMiningSpeed, int damagePerBlock) {
    /** A mining rule; the stand-in keeps no block sets. */
    public record Rule(Optional<Float> speed, Optional<Boolean> correctForDrops) {
    }
}
