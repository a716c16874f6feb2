/*
 * Captures what other clients need to draw a player's shield: the player's entity id and UUID,
 * shield state and appearance from the equipped platform, and recent impacts. Capture prunes
 * impacts older than 30 game ticks from the player's attachment list, then copies the rest into
 * the snapshot.
 */
package com.cyledex.data_energistics.common.weapon.platform.protocol;

import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.weapon.platform.equipment.EquippedWeaponPlatform;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldAppearance;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldImpact;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldState;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * The entity field is the runtime entity id and player is the persistent UUID, so both forms of
 * identity travel together.
 */
public record ShieldVisualSnapshot(
        int entity,
        UUID player,
        ShieldState state,
        ShieldAppearance appearance,
        ObjectList<ShieldImpact> impacts
) {
    /**
     * At most eight impacts are accepted in either direction. A list longer than that fails to
     * encode.
     */
    public static final Codec<ShieldVisualSnapshot> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("entity").forGetter(ShieldVisualSnapshot::entity),
            UUIDUtil.CODEC.fieldOf("player").forGetter(ShieldVisualSnapshot::player),
            ShieldState.CODEC.fieldOf("state").forGetter(ShieldVisualSnapshot::state),
            ShieldAppearance.CODEC.fieldOf("appearance").forGetter(ShieldVisualSnapshot::appearance),
            ShieldImpact.CODEC.listOf(0, 8).<ObjectList<ShieldImpact>>xmap(ObjectArrayList::new, values -> values)
                    .fieldOf("impacts").forGetter(ShieldVisualSnapshot::impacts)
    ).apply(instance, ShieldVisualSnapshot::new));
    /**
     * Registry-aware wrapping of the Codec for sending over the network.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShieldVisualSnapshot> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    /**
     * Must run on the server with a ServerPlayer, since it reads the game time and the shield
     * attachment.
     */
    public static ShieldVisualSnapshot capture(ServerPlayer player) {
        // Shield state and appearance are read from components on this stack, falling back to
        // ShieldState.EMPTY and ShieldAppearance.DEFAULT when they are absent.
        ItemStack platform = EquippedWeaponPlatform.find(player);
        // The removeIf below acts on this list object directly, not on a copy, so each capture
        // also trims the list held by the attachment.
        ObjectList<ShieldImpact> impacts = player.getData(DEAttachments.SHIELD_HEALTH_WRITES).impacts;
        // Example: at game time 1000, an impact recorded at 970 is removed because 1000 - 970 =
        // 30, while one recorded at 971 is kept.
        long now = player.level().getGameTime();
        // Drop impacts older than 30 ticks before sending
        impacts.removeIf(impact -> now - impact.at() >= 30L);
        // The surviving impacts are copied into a new list before wrapping. Later changes to the
        // attachment list therefore do not alter the snapshot.
        return new ShieldVisualSnapshot(player.getId(), player.getUUID(),
                platform.getOrDefault(DEDataComponents.PLATFORM_SHIELD, ShieldState.EMPTY),
                platform.getOrDefault(DEDataComponents.PLATFORM_SHIELD_APPEARANCE, ShieldAppearance.DEFAULT),
                ObjectLists.unmodifiable(new ObjectArrayList<>(impacts)));
    }
}
