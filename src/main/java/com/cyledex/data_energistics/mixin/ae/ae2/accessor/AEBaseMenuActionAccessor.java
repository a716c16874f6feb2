/*
 * Invoker that lets outside code call the base menu's sendClientAction with an action name and
 * data.
 */
package com.cyledex.data_energistics.mixin.ae.ae2.accessor;

import appeng.menu.AEBaseMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(AEBaseMenu.class)
public interface AEBaseMenuActionAccessor {
    @Invoker("sendClientAction")
    void dataEnergistics$invokeSendClientAction(String action, Object data);
}
