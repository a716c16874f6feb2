// Stand-in for AE2's EmptyingAction: what a container item would give up when emptied, and how much.
package appeng.api.behaviors;

import appeng.api.stacks.AEKey;

import net.minecraft.network.chat.Component;

public record EmptyingAction(Component description, AEKey what, long maxAmount) {
}
