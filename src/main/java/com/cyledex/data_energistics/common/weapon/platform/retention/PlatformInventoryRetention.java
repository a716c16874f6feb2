/*
 * Keeps a player's items across death when the equipped weapon platform has KEEP_INVENTORY enabled
 * and the chip in its slot 8 lists that ability's research. All handlers share one per-player
 * attachment holding a retained flag and a pending stack list. Capture or retain sets the flag,
 * and the lowest-priority drops handler then moves every death drop into pending. Clone carries
 * pending to the new player with the flag cleared. Respawn, and every twentieth tick after that,
 * pushes pending stacks back into the inventory. The drops handler only intercepts if the flag was
 * set before LivingDropsEvent fires.
 */
package com.cyledex.data_energistics.common.weapon.platform.retention;

import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.equipment.EquippedWeaponPlatform;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.cyledex.data_energistics.common.weapon.platform.storage.PlatformAbilitySettings;
import com.cyledex.data_energistics.common.weapon.platform.storage.WeaponPlatformInventory;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class PlatformInventoryRetention {
  /**
   * Returns early when the flag is already set, so a second call cannot add the cursor stack
   * twice. The cursor stack is stored as a copy and then cleared before closeContainer. That
   * leaves closing the menu nothing carried to return or drop, which would otherwise duplicate the
   * stored copy.
   */
  public static void capture(ServerPlayer player) {
    RetainedInventoryState previous = player.getData(DEAttachments.PLATFORM_RETAINED_INVENTORY);
    if (previous.retained()) return;
    ItemStack platform = EquippedWeaponPlatform.find(player);
    if (platform.isEmpty()
            || !platform.getOrDefault(DEDataComponents.PLATFORM_ABILITIES, PlatformAbilitySettings.DEFAULT)
            .enabled(PlatformAbility.KEEP_INVENTORY)
            || !ItemResearchUpgrades.of(new WeaponPlatformInventory(platform).getStackInSlot(8)).ids()
            .contains(PlatformAbility.KEEP_INVENTORY.research)) {
      return;
    }
    ObjectArrayList<ItemStack> pending = new ObjectArrayList<>(previous.pending());
    ItemStack carried = player.containerMenu.getCarried();
    if (!carried.isEmpty()) pending.add(carried.copy());
    player.setData(DEAttachments.PLATFORM_RETAINED_INVENTORY, new RetainedInventoryState(true, pending));
    player.containerMenu.setCarried(ItemStack.EMPTY);
    player.closeContainer();
  }

  /**
   * Unlike capture, this checks neither the ability nor the chip. It always sets the flag, so the
   * next drops event is also intercepted.
   */
  public static void retain(ServerPlayer player, ItemStack stack) {
    ObjectArrayList<ItemStack> pending = new ObjectArrayList<>(player.getData(DEAttachments.PLATFORM_RETAINED_INVENTORY).pending());
    pending.add(stack.copy());
    player.setData(DEAttachments.PLATFORM_RETAINED_INVENTORY, new RetainedInventoryState(true, pending));
  }

  /**
   * Lowest priority lets other handlers change the drop list first. Non-empty items are copied
   * into pending, and the list is then cleared so nothing spawns in the world. The flag stays set.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public void drops(LivingDropsEvent event) {
    if (!(event.getEntity() instanceof ServerPlayer player) || !player.getData(DEAttachments.PLATFORM_RETAINED_INVENTORY).retained()) {
      return;
    }
    ObjectArrayList<ItemStack> pending = new ObjectArrayList<>(player.getData(DEAttachments.PLATFORM_RETAINED_INVENTORY).pending());
    for (ItemEntity drop : event.getDrops()) {
      if (!drop.getItem().isEmpty()) pending.add(drop.getItem().copy());
    }
    player.setData(DEAttachments.PLATFORM_RETAINED_INVENTORY, new RetainedInventoryState(true, pending));
    event.getDrops().clear();
  }

  /**
   * Pending moves to the new player with the flag false, so a later death needs a new capture. An
   * original without the attachment leaves the new player untouched.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public void clone(PlayerEvent.Clone event) {
    Player previous = event.getOriginal();
    if (!previous.hasData(DEAttachments.PLATFORM_RETAINED_INVENTORY)) return;
    RetainedInventoryState state = previous.getData(DEAttachments.PLATFORM_RETAINED_INVENTORY);
    event.getEntity().setData(DEAttachments.PLATFORM_RETAINED_INVENTORY, new RetainedInventoryState(false, state.pending()));
    previous.removeData(DEAttachments.PLATFORM_RETAINED_INVENTORY);
  }

  @SubscribeEvent
  public void respawn(PlayerEvent.PlayerRespawnEvent event) {
    if (event.getEntity() instanceof ServerPlayer player) restorePending(player);
  }

  /**
   * Running every 20 ticks retries stacks that did not fit earlier, once the player has freed
   * inventory slots.
   */
  @SubscribeEvent
  public void tick(PlayerTickEvent.Post event) {
    if (event.getEntity() instanceof ServerPlayer player && player.isAlive() && player.tickCount % 20 == 0) restorePending(player);
  }

  /**
   * Inventory.add shrinks the copy by what it inserted, and only leftovers stay pending. For
   * example, 64 items with room for 40 leave 24. The state is rewritten with the flag false, and
   * broadcastChanges pushes the new inventory to the client.
   */
  private static void restorePending(ServerPlayer player) {
    if (!player.hasData(DEAttachments.PLATFORM_RETAINED_INVENTORY)) return;
    RetainedInventoryState previous = player.getData(DEAttachments.PLATFORM_RETAINED_INVENTORY);
    if (previous.pending().isEmpty()) return;
    ObjectArrayList<ItemStack> pending = new ObjectArrayList<>();
    for (ItemStack stack : previous.pending()) {
      ItemStack remaining = stack.copy();
      player.getInventory().add(remaining);
      if (!remaining.isEmpty()) pending.add(remaining);
    }
    player.setData(DEAttachments.PLATFORM_RETAINED_INVENTORY, new RetainedInventoryState(false, pending));
    player.inventoryMenu.broadcastChanges();
  }

}
