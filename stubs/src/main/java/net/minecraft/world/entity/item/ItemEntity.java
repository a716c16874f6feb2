// Stand-in for Minecraft's ItemEntity: an item stack lying in a level, a quarter block wide and high.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

import org.jspecify.annotations.Nullable;

public class ItemEntity extends Entity {
    private ItemStack item;
    private int pickupDelay;

    /**
     * The new item starts without motion, where Minecraft gives it a small random push.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(UUID.randomUUID());
        setLevel(level);
        setPos(x, y, z);
        this.item = stack;
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double deltaX, double deltaY, double deltaZ) {
        this(level, x, y, z, stack);
        setDeltaMovement(deltaX, deltaY, deltaZ);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    public int getAge() {
        return tickCount;
    }

    /** Ten ticks before a player may pick the item up. */
    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    /** The item never despawns; the stand-in despawns no item, so nothing changes. */
    public void setUnlimitedLifetime() {
    }

    public boolean hasPickUpDelay() {
        // Nothing here counts the delay down, so once set it stays, where Minecraft lowers it
        // every tick.
        return pickupDelay > 0;
    }

    private @Nullable UUID target;

    /** The only player who may pick the item up, if any. */
    public @Nullable UUID getTarget() {
        return target;
    }

    public void setTarget(@Nullable UUID target) {
        this.target = target;
    }

    /**
     * A player touches the item: NeoForge's pickup event may deny or allow it; else the delay and the target
     * decide. What fits goes into the inventory, and the entity goes once it is empty.
     */
    public void playerTouch(Player player) {
        if (level().isClientSide()) return;
        var event = NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(player, this));
        if (event.canPickup().isFalse()) return;
        var stack = getItem();
        int count = stack.getCount();
        boolean allowed = event.canPickup().isTrue()
                || !hasPickUpDelay() && (target == null || target.equals(player.getUUID()));
        // No ItemEntityPickupEvent.Post is fired and no pickup stat is awarded, unlike NeoForge
        // and Minecraft.
        if (allowed && player.getInventory().add(stack)) {
            player.take(this, count - stack.getCount());
            if (stack.isEmpty()) discard();
            player.onItemPickup(this);
        }
    }

    @Override
    public float getBbWidth() {
        return 0.25F;
    }

    @Override
    public float getBbHeight() {
        return 0.25F;
    }
}
