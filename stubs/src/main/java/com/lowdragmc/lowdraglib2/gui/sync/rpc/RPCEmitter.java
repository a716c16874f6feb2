// Stand-in for LDLib2's RPCEmitter: sends calls of an element's RPC event to the same element of the other side's
// UI, through the ModularUI's stand-in connection. Item stacks travel as copies, as over the network.
package com.lowdragmc.lowdraglib2.gui.sync.rpc;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import net.minecraft.world.item.ItemStack;

public final class RPCEmitter {
    private final UIElement owner;
    private final RPCEvent event;

    public RPCEmitter(UIElement owner, RPCEvent event) {
        this.owner = owner;
        this.event = event;
    }

    public void send(Object... args) {
        Object[] sent = args.clone();
        for (int i = 0; i < sent.length; i++) {
            if (sent[i] instanceof ItemStack stack) {
                sent[i] = stack.copy();
            }
        }
        ModularUI.deliverRpc(owner, owner.getRPCEvents().indexOf(event), sent);
    }
}
