/*
 * Declares the item data components the mod stores on stacks: processing pattern recipe data,
 * research progress, weapon platform and gun settings, weapon state and the digital storage
 * contents. Each component pairs a persistent codec, used when a stack is saved, with a stream
 * codec, used when a stack is sent over the network. Most entries go through the private register
 * helper, which builds both codecs into the type. The value types define their own codecs
 * elsewhere, so changing one of those codecs changes how saved stacks load.
 */
package com.cyledex.data_energistics.common.data;

import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.common.crafting.pattern.matching.ProcessingPatternMatching;
import com.cyledex.data_energistics.common.item.depot.DigitalStorageDepotBlockItem;
import com.cyledex.data_energistics.common.plane.configuration.PlaneConfigurationData;
import com.cyledex.data_energistics.common.research.item.ItemResearchExclusions;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.flight.GunRallyPoint;
import com.cyledex.data_energistics.common.weapon.platform.prospecting.ProspectingFilters;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldAppearance;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldState;
import com.cyledex.data_energistics.common.weapon.platform.storage.EffectSuppressionSettings;
import com.cyledex.data_energistics.common.weapon.platform.storage.GunSettings;
import com.cyledex.data_energistics.common.weapon.platform.storage.GunThermalState;
import com.cyledex.data_energistics.common.weapon.platform.storage.PlatformAbilitySettings;
import com.cyledex.data_energistics.common.weapon.platform.storage.PlatformHudSettings;
import com.cyledex.data_energistics.common.weapon.platform.storage.ShotRefund;
import com.mojang.serialization.Codec;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's data components.
 */
public final class DEDataComponents {
    /**
     * Every component shares this deferred register under the data_energistics prefix. The static
     * fields below are initialized, and so queued, in the order they appear in the class.
     */
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "data_energistics");

    /**
     * The id of the recipe a processing pattern was encoded from.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> PROCESSING_PATTERN_RECIPE_ID =
            DATA_COMPONENTS.register("processing_pattern_recipe_id", () -> DataComponentType.<ResourceLocation>builder()
                    .persistent(ResourceLocation.CODEC)
                    .networkSynchronized(ResourceLocation.STREAM_CODEC)
                    .build());
    /**
     * The recipe type a processing pattern was encoded for, when the player has it recorded.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> PROCESSING_PATTERN_RECIPE_TYPE =
            register("processing_pattern_recipe_type", ResourceLocation.CODEC, ResourceLocation.STREAM_CODEC);
    /**
     * The match modes of a processing pattern's slots.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ProcessingPatternMatching>> PROCESSING_PATTERN_MATCHING =
            register("processing_pattern_matching", ProcessingPatternMatching.CODEC, ProcessingPatternMatching.STREAM_CODEC);

    /**
     * The research completed on an item (a biochip, a floating gun) and the winners of its mutually exclusive research.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemResearchUpgrades>> RESEARCH_UPGRADES =
            register("research_upgrades", ItemResearchUpgrades.CODEC, ItemResearchUpgrades.STREAM_CODEC);
    /**
     * This component is stored apart from research_upgrades, so a stack may carry either one
     * without the other.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemResearchExclusions>> RESEARCH_EXCLUSIONS =
            register("research_exclusions", ItemResearchExclusions.CODEC, ItemResearchExclusions.STREAM_CODEC);
    /** Item upgrades for this item complete at once. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> RESEARCH_INSTANT =
            register("research_instant", Codec.BOOL, ByteBufCodecs.BOOL);
    /** The research station a dismantled station item came from. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<UUID>> RESEARCH_STATION_ID =
            register("research_station_id", UUIDUtil.CODEC, UUIDUtil.STREAM_CODEC);

    /**
     * The weapon platform: its nine slots (eight guns and the chip) and its settings.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemContainerContents>> PLATFORM_CONTENTS =
            register("platform_contents", ItemContainerContents.CODEC, ItemContainerContents.STREAM_CODEC);
    /**
     * Each platform setting is its own component, so one setting can be changed or removed on the
     * stack without rewriting the others.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PlatformAbilitySettings>> PLATFORM_ABILITIES =
            register("platform_abilities", PlatformAbilitySettings.CODEC, PlatformAbilitySettings.STREAM_CODEC);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ShieldState>> PLATFORM_SHIELD =
            register("platform_shield", ShieldState.CODEC, ShieldState.STREAM_CODEC);
    /**
     * fromCodecWithRegistries derives the network form from the persistent codec with registry
     * access. The value is therefore sent in the same shape it is saved, and no separate stream
     * codec has to be kept in step.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ShieldAppearance>> PLATFORM_SHIELD_APPEARANCE =
            register("platform_shield_appearance", ShieldAppearance.CODEC, ByteBufCodecs.fromCodecWithRegistries(ShieldAppearance.CODEC));
    /**
     * The HUD settings use the same approach as the shield appearance, with the network form
     * derived from the persistent codec.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PlatformHudSettings>> PLATFORM_HUD_SETTINGS =
            register("platform_hud_settings", PlatformHudSettings.CODEC, ByteBufCodecs.fromCodecWithRegistries(PlatformHudSettings.CODEC));
    /**
     * These boolean flags are separate components; a stack that lacks one has no value for it, and
     * the code that reads it decides what that means.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> PLATFORM_HUD_ENABLED =
            register("platform_hud_enabled", Codec.BOOL, ByteBufCodecs.BOOL);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> PLATFORM_ATTACK_ENABLED =
            register("platform_attack_enabled", Codec.BOOL, ByteBufCodecs.BOOL);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> PLATFORM_FRIENDLY_PROTECTION =
            register("platform_friendly_protection", Codec.BOOL, ByteBufCodecs.BOOL);
    /**
     * The platform's target mask, the GunSettings bits (1 players ... 16 other).
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> PLATFORM_TARGETS =
            register("platform_targets", Codec.intRange(0, 31), ByteBufCodecs.VAR_INT);
    /**
     * The target mask above can only be saved as 0 to 31, where all five bits set give 1+2+4+8+16
     * = 31 and players plus other give 1+16 = 17; its VAR_INT network form carries no such bound.
     * The prospecting filters here go over the network through their persistent codec, like the
     * shield appearance.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ProspectingFilters>> PLATFORM_PROSPECTING =
            register("platform_prospecting", ProspectingFilters.CODEC, ByteBufCodecs.fromCodecWithRegistries(ProspectingFilters.CODEC));
    /**
     * This entry uses the value type's own stream codec rather than one derived from the
     * persistent codec, so the two codecs are maintained separately.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<EffectSuppressionSettings>> PLATFORM_EFFECT_SUPPRESSION =
            register("platform_effect_suppression", EffectSuppressionSettings.CODEC, EffectSuppressionSettings.STREAM_CODEC);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ShotRefund>> PLATFORM_REFUNDS =
            register("platform_refunds", ShotRefund.CODEC, ShotRefund.STREAM_CODEC);

    /**
     * A floating gun's own settings and heat.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GunSettings>> GUN_SETTINGS =
            register("gun_settings", GunSettings.CODEC, GunSettings.STREAM_CODEC);
    /**
     * Heat is kept apart from the gun's settings, so it can change without touching the settings
     * component.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GunThermalState>> GUN_THERMAL =
            register("gun_thermal", GunThermalState.CODEC, GunThermalState.STREAM_CODEC);
    /**
     * Where the player sent the gun; it flies to its formation place around the point.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GunRallyPoint>> GUN_RALLY_POINT =
            register("gun_rally_point", GunRallyPoint.CODEC, ByteBufCodecs.fromCodecWithRegistries(GunRallyPoint.CODEC));

    /**
     * Whether a data trident's field pulls (true) or pushes (false) mobs.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> TRIDENT_ATTRACTION =
            DATA_COMPONENTS.register("trident_attraction", () -> DataComponentType.<Boolean>builder()
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL)
                    .build());

    /**
     * The matter converging crossbow's firing mode, by its id (grenade, rail, crossbow).
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> MATTER_CONVERGING_CROSSBOW_MODE =
            DATA_COMPONENTS.register("matter_converging_crossbow_mode", () -> DataComponentType.<String>builder()
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8)
                    .build());

    /**
     * How far a rail launch has charged, 0 to 1.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Float>> CANNON_CHARGE =
            DATA_COMPONENTS.register("cannon_charge", () -> DataComponentType.<Float>builder()
                    .persistent(Codec.floatRange(0.0F, 1.0F))
                    .networkSynchronized(ByteBufCodecs.FLOAT)
                    .build());

    /**
     * Dye name of a light saber's blade.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> LIGHT_SABER_COLOR =
            DATA_COMPONENTS.register("light_saber_color", () -> DataComponentType.<String>builder()
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8)
                    .build());

    /** The sanctifier's blade in flight, by its entity id. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<UUID>> SANCTIFIER_BLADE =
            DATA_COMPONENTS.register("sanctifier_blade", () -> DataComponentType.<UUID>builder()
                    .persistent(UUIDUtil.CODEC)
                    .networkSynchronized(UUIDUtil.STREAM_CODEC)
                    .build());

    /**
     * Id a light saber's orbit charge is kept under.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<UUID>> LIGHT_SABER_INSTANCE =
            DATA_COMPONENTS.register("light_saber_instance", () -> DataComponentType.<UUID>builder()
                    .persistent(UUIDUtil.CODEC)
                    .networkSynchronized(UUIDUtil.STREAM_CODEC)
                    .build());

    /**
     * Game time at which a light saber's orbit may start again.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> LIGHT_SABER_COOLDOWN_END =
            DATA_COMPONENTS.register("light_saber_cooldown_end", () -> DataComponentType.<Long>builder()
                    .persistent(Codec.LONG)
                    .networkSynchronized(ByteBufCodecs.VAR_LONG)
                    .build());

    /**
     * An area plane's filters and placement modes, carried by its item.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PlaneConfigurationData>> AREA_PLANE_CONFIGURATION =
            DATA_COMPONENTS.register("area_plane_configuration", () -> DataComponentType.<PlaneConfigurationData>builder()
                    .persistent(PlaneConfigurationData.CODEC)
                    .build());

    /**
     * Holder class that is never instantiated. The fields after the constructor still initialize
     * in textual order, so the depot and cell components are queued last.
     */
    private DEDataComponents() {
    }

    /** The digital storage depot's filled key slots, its selected slot and its bucket mode. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<DigitalStorageDepotBlockItem.StoredSlot>>> DIGITAL_STORAGE_DEPOT_SLOTS =
            register("digital_storage_depot_slots", DigitalStorageDepotBlockItem.StoredSlot.CODEC.listOf(),
                    DigitalStorageDepotBlockItem.StoredSlot.STREAM_CODEC.apply(ByteBufCodecs.list()));
    /** What a portable digital storage cell holds. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<GenericStack>>> DIGITAL_STORAGE_CELL_CONTENTS =
            register("digital_storage_cell_contents", GenericStack.CODEC.listOf(), GenericStack.STREAM_CODEC.apply(ByteBufCodecs.list()));
    /**
     * Codec.intRange rejects saved values below 0 or above SLOT_COUNT - 1, so a stack whose saved
     * slot is out of that range fails to decode this component. The VAR_INT stream codec applies
     * no such bound to values sent over the network.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> DIGITAL_STORAGE_DEPOT_SELECTED_SLOT =
            register("digital_storage_depot_selected_slot", Codec.intRange(0, DigitalStorageDepotBlockItem.SLOT_COUNT - 1), ByteBufCodecs.VAR_INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> DIGITAL_STORAGE_DEPOT_BUCKET_MODE =
            register("digital_storage_depot_bucket_mode", Codec.BOOL, ByteBufCodecs.BOOL);

    /**
     * Shared builder for components that have both codecs. persistent takes the codec used for
     * saving, and networkSynchronized takes the one used for sending. The stream codec parameter
     * accepts any codec whose buffer type is RegistryFriendlyByteBuf or a supertype, so plain ones
     * such as ByteBufCodecs.BOOL fit as well as registry-aware ones.
     */
    private static <T> DeferredHolder<DataComponentType<?>, DataComponentType<T>> register(
            String name, Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        // The codecs are captured when the field calls this helper, so the value types' codec
        // fields must already be set at that point, while the type itself is only built when the
        // registry event runs the supplier.
        return DATA_COMPONENTS.register(name, () -> DataComponentType.<T>builder().persistent(codec).networkSynchronized(streamCodec).build());
    }

    /**
     * Attaches the register to the mod event bus during mod construction; without this call no
     * component here is registered, and get() on any holder fails.
     */
    public static void register(IEventBus modEventBus) {
        DATA_COMPONENTS.register(modEventBus);
    }
}
