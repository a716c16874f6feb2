// Stand-in for Minecraft's Player: a living entity with a game profile, an inventory that holds its equipment, item
// cooldowns and the menu it has open.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jspecify.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private java.util.Optional<net.minecraft.core.GlobalPos> lastDeathLocation = java.util.Optional.empty();
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory, true, this);
    /** The open menu; the inventory menu while no other is open. */
    public AbstractContainerMenu containerMenu = inventoryMenu;
    public int experienceLevel;
    /** How far into the current level, from 0 to 1. */
    public float experienceProgress;

    protected Player(GameProfile gameProfile) {
        super(gameProfile.getId());
        this.gameProfile = gameProfile;
    }

    /** Points from this level to the next: 7 + 2 per level up to 15, 37 + 5 per level above 15, 112 + 9 above 30. */
    /** Unlocks recipes in the player's recipe book; answers how many were new (none off a server). */
    public int awardRecipes(java.util.Collection<net.minecraft.world.item.crafting.RecipeHolder<?>> recipes) {
        return 0;
    }

    /** Fires the recipe-crafted advancement trigger (the stand-in has no advancement triggers). */
    public void triggerRecipeCrafted(net.minecraft.world.item.crafting.RecipeHolder<?> recipe, java.util.List<ItemStack> items) {
    }

    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) {
            return 112 + (experienceLevel - 30) * 9;
        }
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    /** Adds points to the progress, levelling up as often as they fill a level. */
    public void giveExperiencePoints(int points) {
        // Negative points count as zero here; Minecraft takes them off the progress and can drop
        // levels.
        double have = experienceProgress * getXpNeededForNextLevel() + Math.max(0, points);
        while (have >= getXpNeededForNextLevel()) {
            have -= getXpNeededForNextLevel();
            experienceLevel++;
        }
        experienceProgress = (float) (have / getXpNeededForNextLevel());
    }

    protected Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        this(gameProfile);
        setLevel(level);
        // yRot is never used here, where Minecraft's constructor turns the player to it.
        setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** NeoForge's PlayerTickEvent.Pre and Post bracket the player's tick. */
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    public FoodData getFoodData() {
        return foodData;
    }

    /** Minecraft leaves these to the sides' players; the stand-in's players are in survival unless a ServerPlayer says otherwise. */
    /** Looking through a spyglass; the stand-in has no spyglass. */
    public boolean isScoping() {
        return false;
    }

    /** The skin layers the player shows; the stand-in's players show all of them. */
    public boolean isModelPartShown(PlayerModelPart part) {
        return true;
    }

    /** The client's own player; the stand-in's players are never it. */
    public boolean isLocalPlayer() {
        return false;
    }

    public boolean mayFly() {
        return abilities.mayfly;
    }

    /** Sends the abilities to the client; the stand-in has none to send them to. */
    public void onUpdateAbilities() {
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** Creative mode, as the game mode's instant building says. */
    public boolean isCreative() {
        return abilities.instabuild;
    }

    /** Adds the stack to the inventory; it shrinks by what went in. */
    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /** Closes the open menu, if any. */
    public void closeContainer() {
        if (containerMenu != inventoryMenu) {
            containerMenu.removed(this);
            containerMenu = inventoryMenu;
        }
    }

    /** Whether the player may change blocks at the position (always, without spawn protection or adventure mode here). */
    public boolean mayInteract(Level level, BlockPos pos) {
        return level.mayInteract(this, pos);
    }

    /** Throws a stack into the world in front of the player; dropAround scatters it around the player instead. */
    public @Nullable ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        // dropAround and includeThrowerName are ignored and the stack goes to spawnAtLocation with
        // a 1.3 offset; Minecraft throws it from just below eye level along the look, or in a
        // random direction when dropAround is set, with a 40-tick pickup delay.
        return spawnAtLocation(stack, 1.3F);
    }

    /** The player picked up count items of the entity (the server tells the clients; nothing is sent here). */
    public void take(net.minecraft.world.entity.Entity entity, int count) {
    }

    /** The stand-in keeps no statistics. */
    public void awardStat(net.minecraft.stats.Stat<?> stat, int amount) {
    }

    public void awardStat(net.minecraft.stats.Stat<?> stat) {
        awardStat(stat, 1);
    }

    public void awardStat(net.minecraft.resources.ResourceLocation stat) {
        awardStat(net.minecraft.stats.Stats.CUSTOM.get(stat));
    }

    public void resetStat(net.minecraft.stats.Stat<?> stat) {
    }

    public net.minecraft.world.scores.@Nullable Scoreboard getScoreboard() {
        return level().getScoreboard();
    }

    /** Drops the parrots riding on the shoulders; the stand-in's players carry none. */
    protected void removeEntitiesOnShoulder() {
    }

    public java.util.Optional<net.minecraft.core.GlobalPos> getLastDeathLocation() {
        return lastDeathLocation;
    }

    public void setLastDeathLocation(java.util.Optional<net.minecraft.core.GlobalPos> location) {
        this.lastDeathLocation = location;
    }

    /** Whether the block is within the player's reach, widened by distance. */
    public boolean canInteractWithBlock(BlockPos pos, double distance) {
        // A fixed 4.5 stands where Minecraft reads the block interaction range attribute, which
        // defaults to 4.5 but can be changed.
        double reach = 4.5 + distance;
        return new net.minecraft.world.phys.AABB(pos).distanceToSqr(getEyePosition()) < reach * reach;
    }

    /** Throws a stack into the world in front of the player. */
    public @Nullable ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        // includeThrowerName is ignored; the stack goes to spawnAtLocation with a 1.3 offset
        // rather than being thrown from the eyes as in Minecraft.
        return spawnAtLocation(stack, 1.3F);
    }

    /** NeoForge's IPlayerExtension: only a server player opens menus. */
    public OptionalInt openMenu(@Nullable MenuProvider menuProvider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        return OptionalInt.empty();
    }

    @Override
    public String getScoreboardName() {
        return gameProfile.getName();
    }

    /** A message in chat, or over the hotbar when overlay is set; the stand-in client shows nothing. */
    public void displayClientMessage(Component message, boolean overlay) {
    }

    public boolean hasPermissions(int level) {
        return false;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    /** The stand-in has no teams that forbid it, so every other player may be harmed. */
    public boolean canHarmPlayer(Player other) {
        return true;
    }

    public net.minecraft.world.phys.Vec3 getEyePosition() {
        return new net.minecraft.world.phys.Vec3(getX(), getY() + getEyeHeight(), getZ());
    }

    /** The player picked up the item entity (vanilla tells the advancements; there are none here). */
    public void onItemPickup(ItemEntity item) {
    }

    /** A standing player's eye height; the stand-in has no other poses. */
    public float getEyeHeight() {
        // In Minecraft, crouching gives 1.27, swimming or gliding 0.4 and sleeping 0.2; here every
        // pose gives 1.62.
        return 1.62F;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.items.get(inventory.selected);
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.ordinal() - EquipmentSlot.FEET.ordinal());
            case BODY -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // Minecraft calls onEquipItem with the old and new stack, which can play the equip sound;
        // here the stack is only stored.
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.ordinal() - EquipmentSlot.FEET.ordinal(), stack);
            case BODY -> { }
        }
    }
}
