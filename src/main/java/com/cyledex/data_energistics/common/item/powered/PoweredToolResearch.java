/*
 * Builds research-upgrade identifiers for powered tools and checks whether an item stack has
 * unlocked them. Each identifier is namespaced through Data_Energistics.id with the path
 * weapon/<item path>/<capability>. The has methods pass lookups to ResearchAccess, and level
 * checks numbered tiers from the highest down.
 */
package com.cyledex.data_energistics.common.item.powered;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.research.ResearchAccess;
import com.cyledex.data_energistics.common.item.trident.DataTridentItem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class PoweredToolResearch {
    /**
     * Capability names that follow the item path in an identifier; STORAGE uses the text
     * data_flow.
     */
    public static final String ENERGY = "energy";
    public static final String SPEED = "speed";
    public static final String DAMAGE = "damage";
    public static final String STORAGE = "data_flow";
    public static final String MINING_SPEED = "mining_speed";
    public static final String ORBIT = "orbit";
    public static final String DUAL_ORBIT = "dual_orbit";

    /**
     * Fixed upgrade identifiers for particular items; for example, CRYSTAL_SWORD has the path
     * weapon/data_crystal_sword/digitization.
     */
    public static final ResourceLocation CRYSTAL_SWORD = id("data_crystal_sword", "digitization");
    public static final ResourceLocation CRYSTAL_AXE = id("data_crystal_axe", "chain_mining");
    public static final ResourceLocation CRYSTAL_PICKAXE = id("data_crystal_pickaxe", "ore_duplication");
    public static final ResourceLocation CRYSTAL_HOE = id("data_crystal_hoe", "persistent_farmland");
    public static final ResourceLocation CRYSTAL_SHOVEL = id("data_crystal_shovel", "area_mining");
    public static final ResourceLocation CRYSTAL_CUTTING_KNIFE = id("data_crystal_cutting_knife", "teleport_range");
    public static final ResourceLocation TRIDENT_FIELD = id("data_trident", "mob_field");

    private PoweredToolResearch() {
    }

    /**
     * True only for these three item types.
     */
    public static boolean supports(ItemStack stack) {
        return stack.getItem() instanceof AbstractPoweredTieredItem
                || stack.getItem() instanceof PoweredCuttingKnifeItem
                || stack.getItem() instanceof DataTridentItem;
    }

    public static boolean has(ItemStack stack, ResourceLocation upgrade) {
        return ResearchAccess.hasUpgrade(stack, upgrade);
    }

    /**
     * Takes the item path from the item registry key, so a data_crystal_axe stack asked for
     * "chain_mining" checks weapon/data_crystal_axe/chain_mining.
     */
    public static boolean has(ItemStack stack, String capability) {
        return has(stack, id(BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath(), capability));
    }

    /**
     * Returns the highest tier unlocked, checking maximum down to 1; with maximum 4 and only
     * orbit/2 and orbit/3 unlocked, it returns 3. Returns 0 if no tier is found or maximum is 0 or
     * less.
     */
    public static int level(ItemStack stack, String capability, int maximum) {
        String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        for (int level = maximum; level > 0; level--) {
            if (has(stack, id(itemId, capability + "/" + level))) {
                return level;
            }
        }
        return 0;
    }

    public static int lightSaberOrbitLevel(ItemStack stack) {
        return level(stack, ORBIT, 4);
    }

    public static ResourceLocation id(String itemId, String capability) {
        return Data_Energistics.id("weapon/" + itemId + "/" + capability);
    }
}
