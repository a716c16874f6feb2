/*
 * A record that couples an endpoint id with its direction, role and source, and round-trips them
 * through a CompoundTag.
 */
package com.cyledex.data_energistics.common.blockentity.tower.network.binding;

import com.cyledex.data_energistics.common.blockentity.tower.energy.TowerEnergyDirection;
import com.cyledex.data_energistics.common.blockentity.tower.equalization.TowerEnergyEndpointId;
import com.cyledex.data_energistics.common.blockentity.tower.equalization.TowerEnergyEndpointRole;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

/**
 * One endpoint bound to a tower: where it is, the side it is reached from, which way energy may move and its role.
 */
public record TowerBinding(
        TowerEnergyEndpointId endpoint,
        TowerEnergyDirection direction,
        TowerEnergyEndpointRole role,
        TowerBindingSource source
) {
    public BlockPos position() {
        return endpoint.position();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // The position is packed into one long with BlockPos.asLong and restored by BlockPos.of;
        // the side and the other fields are stored by name.
        tag.putLong("pos", endpoint.position().asLong());
        tag.putString("side", endpoint.side().name());
        tag.putString("direction", direction.name());
        tag.putString("role", role.name());
        tag.putString("source", source.name());
        return tag;
    }

    public static TowerBinding load(CompoundTag tag) {
        // valueOf throws IllegalArgumentException for a name that no constant has, so such a tag
        // cannot be loaded; the tower's loadTag catches this and drops the binding. Renaming an
        // enum constant therefore drops saved bindings that use the old name.
        return new TowerBinding(
                new TowerEnergyEndpointId(BlockPos.of(tag.getLong("pos")), Direction.valueOf(tag.getString("side"))),
                TowerEnergyDirection.valueOf(tag.getString("direction")),
                TowerEnergyEndpointRole.valueOf(tag.getString("role")),
                TowerBindingSource.valueOf(tag.getString("source")));
    }
}
