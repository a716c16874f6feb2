/*
 * Container menu for a research station, used on both sides, with one target slot backed by slot 0
 * of the station's target inventory. On the server, broadcastChanges sends a snapshot every tenth
 * call. It includes research definitions when forced or when their revision has changed since the
 * last send. On the client, receive stores the snapshot, rebuilds the node map when nodes are
 * present and bumps viewRevision for the UI. Whether the target slot is locked comes from the
 * station's state on the server and from the snapshot's "locked" flag on the client.
 */
package com.cyledex.data_energistics.common.menu.research;

import com.cyledex.data_energistics.api.research.ResearchNode;
import com.cyledex.data_energistics.common.blockentity.research.ResearchStationBlockEntity;
import com.cyledex.data_energistics.common.data.DEMenus;
import com.cyledex.data_energistics.common.gui.research.ResearchStationUi;
import com.cyledex.data_energistics.common.network.packets.research.ResearchActionPayload;
import com.cyledex.data_energistics.common.network.packets.research.ResearchSnapshotPayload;
import com.cyledex.data_energistics.common.research.persistence.ResearchNbt;
import com.cyledex.data_energistics.common.research.synchronization.ResearchSnapshots;
import com.cyledex.data_energistics.data.research.ResearchDefinitions;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ResearchStationMenu extends AbstractContainerMenu {
    private final Inventory playerInventory;
    private final Slot targetSlot;
    private final ResearchStationBlockEntity host;
    private final ModularUI ui;
    /**
     * Empty until the first receive, so before then the client sees the target as unlocked and
     * request sends revision 0 for both revisions.
     */
    private CompoundTag snapshot = new CompoundTag();
    /**
     * A linked map keeps nodes in the order they appear in the snapshot list.
     */
    private final Object2ObjectMap<ResourceLocation, ResearchNode> clientNodes = new Object2ObjectLinkedOpenHashMap<>();
    private long viewRevision;
    private int ticks;
    /**
     * Starts at -1 so the first send includes definitions, unless the definitions revision is
     * itself -1.
     */
    private long sentDefinitionsRevision = -1L;

    public ResearchStationMenu(int id, Inventory inventory, ResearchStationBlockEntity host) {
        super(DEMenus.RESEARCH_STATION.get(), id);
        this.playerInventory = inventory;
        this.host = host;
        // Locking blocks both taking and placing, and the slot holds at most one item.
        this.targetSlot = new Slot(host.targetInventory().toContainer(), 0, 0, 0) {
            @Override
            public boolean mayPickup(Player player) {
                return !targetLocked() && super.mayPickup(player);
            }

            @Override
            public boolean mayPlace(ItemStack stack) {
                return !targetLocked() && super.mayPlace(stack);
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        };
        this.ui = ResearchStationUi.mount(this);
    }

    public static void open(ServerPlayer player, ResearchStationBlockEntity host) {
        // A faulted station is refused with a chat message instead of a menu.
        if (host.faulted()) {
            player.sendSystemMessage(Component.translatable("research.data_energistics.faulted"));
            return;
        }
        // The block position is written so the client side can locate the same station.
        player.openMenu(new SimpleMenuProvider((id, inventory, holder) -> new ResearchStationMenu(id, inventory, host),
            host.getBlockState().getBlock().getName()), buffer -> buffer.writeBlockPos(host.getBlockPos()));
    }

    public Player getPlayer() {
        return this.playerInventory.player;
    }

    public boolean isServerSide() {
        return !getPlayer().level().isClientSide();
    }

    public Slot targetSlot() {
        return this.targetSlot;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is the squared distance, so the player must stay within 8 blocks of the block
        // centre.
        return this.host.getLevel() == player.level()
            && !this.host.isRemoved()
            && !this.host.faulted()
            && player.level().getBlockEntity(this.host.getBlockPos()) == this.host
            && player.distanceToSqr(this.host.getBlockPos().getCenter()) <= 64.0D;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= this.slots.size()) {
            return ItemStack.EMPTY;
        }

        Slot source = this.slots.get(index);
        // Checking mayPickup first means a locked target slot cannot be shift-clicked out.
        if (!source.mayPickup(player) || !source.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack original = source.getItem().copy();
        // Two copies are made: original keeps the starting count for comparison, while remainder
        // shrinks as it is inserted.
        ItemStack remainder = source.getItem().copy();
        // From the target slot, items go into player-inventory slots in list order. From any other
        // slot, they go into the target slot, which takes at most one.
        if (source == this.targetSlot) {
            for (Slot destination : this.slots) {
                if (destination.container == this.playerInventory) {
                    remainder = destination.safeInsert(remainder);
                }

                if (remainder.isEmpty()) {
                    break;
                }
            }
        } else {
            remainder = this.targetSlot.safeInsert(remainder);
        }

        // Returning EMPTY when nothing moved ends the caller's repeated quick-move. For example,
        // moving a 5-stack into an empty target leaves remainder 4, so onTake gets 1.
        if (remainder.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }

        source.setByPlayer(remainder);
        source.onTake(player, original.copyWithCount(original.getCount() - remainder.getCount()));
        return original;
    }

    /** Returns the station that opened this menu. */
    public ResearchStationBlockEntity host() {
        return this.host;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Only the server-side UI is told about removal.
        if (isServerSide()) {
            this.ui.onRemoved();
        }
    }

    public CompoundTag snapshot() {
        return this.snapshot;
    }

    public Object2ObjectMap<ResourceLocation, ResearchNode> nodes() {
        return this.clientNodes;
    }

    public long viewRevision() {
        return this.viewRevision;
    }

    public boolean targetLocked() {
        return isServerSide() ? this.host.state().locked() : this.snapshot.getBoolean("locked");
    }

    public void request(String action, String nodeId) {
        // Carries the revision and definitions revision from the last snapshot received.
        PacketDistributor.sendToServer(new ResearchActionPayload(this.containerId,
            this.snapshot.getLong("revision"), this.snapshot.getLong("definitions_revision"), action, nodeId));
    }

    public void receive(CompoundTag snapshot) {
        this.snapshot = snapshot;
        // A snapshot without "nodes" keeps the previous node map and only replaces the snapshot
        // tag.
        if (snapshot.contains("nodes")) {
            this.clientNodes.clear();
            ListTag list = snapshot.getList("nodes", Tag.TAG_COMPOUND);
            for (Tag value : list) {
                ResearchNode node = ResearchNbt.readNode((CompoundTag) value, getPlayer().registryAccess());
                this.clientNodes.put(node.id(), node);
            }
        }

        // Incremented on every receive, including ones without nodes.
        this.viewRevision++;
    }

    public void sendSnapshot(boolean forceDefinitions) {
        if (getPlayer() instanceof ServerPlayer player) {
            long definitionsRevision = ResearchDefinitions.revision();
            PacketDistributor.sendToPlayer(player,
                new ResearchSnapshotPayload(this.containerId, ResearchSnapshots.station(player, this.host,
                    forceDefinitions || this.sentDefinitionsRevision != definitionsRevision)));
            // Recorded after sending, so later periodic sends skip definitions until the revision
            // changes again.
            this.sentDefinitionsRevision = definitionsRevision;
        }
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // The post-increment makes the first call send immediately, then every tenth call after
        // that (0, 10, 20, and so on).
        if (isServerSide() && this.ticks++ % 10 == 0) {
            sendSnapshot(false);
        }
    }
}
