/*
 * Registers the compass's angle property, which turns the bearing to the closest known meteorite
 * into a fraction of a turn for the model to select by.
 */
package com.cyledex.data_energistics.client.model;

import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.network.packets.meteorite.DataMeteoriteCompassResponseHandler;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;

/**
 * Registers the item model properties the mod's item models select by. Holds only the items whose
 * classes are in the build.
 */
public final class ClientItemModelPropertyRegistrar {
    private ClientItemModelPropertyRegistrar() {
    }

    /** Call at client setup. */
    public static void register() {
        // The compass needle: the turn, clockwise from where the holder faces, to the closest meteorite
        // (0 ahead, 0.25 right, 0.5 behind). Without an answer (yet) for the holder's chunk it rests ahead.
        ItemProperties.register(DEItems.DATA_METEORITE_COMPASS.get(), ResourceLocation.withDefaultNamespace("angle"),
                (stack, level, entity, seed) -> {
                    // With no holder there is no bearing, so the needle points ahead.
                    if (entity == null) {
                        return 0.0F;
                    }
                    return DataMeteoriteCompassResponseHandler.closestMeteorite(new ChunkPos(entity.blockPosition())).map(target -> {
                        // atan2 gives the angle from +X toward +Z to the centre of the target
                        // block; dividing by 2π turns it into a fraction of a turn.
                        double bearing = Math.atan2(target.getZ() + 0.5D - entity.getZ(), target.getX() + 0.5D - entity.getX()) / (Math.PI * 2.0D);
                        double facing = entity.getYRot() / 360.0D;
                        // Example: facing east (yaw -90, so -0.25) with the meteorite due east
                        // (bearing 0) gives 0.5 - (-0.5) = 1.0, which % 1 makes 0, ahead.
                        double angle = (0.5D - (facing - 0.25D - bearing)) % 1.0D;
                        // Java's % keeps the sign, so a negative result such as -0.2 is moved to
                        // 0.8.
                        return (float) (angle < 0.0D ? angle + 1.0D : angle);
                    }).orElse(0.0F);
                });
    }
}
