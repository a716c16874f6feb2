/*
 * An interface part that exposes its interface logic's storage directly as a generic stack
 * inventory. It adds nothing else to AE2's interface part.
 */
package com.cyledex.data_energistics.common.part.sanctum;

import appeng.api.parts.IPartItem;
import appeng.helpers.externalstorage.GenericStackInv;
import appeng.parts.misc.InterfacePart;

/**
 * The data sanctum interface on a cable bus; an AE2 interface part turns into it with its stock.
 */
public class DataSanctumInterfacePart extends InterfacePart {
    public DataSanctumInterfacePart(IPartItem<?> partItem) {
        super(partItem);
    }

    /** The stock AE2's buses and interfaces facing the part reach. */
    public GenericStackInv getExternalInventory() {
        return getInterfaceLogic().getStorage();
    }
}
