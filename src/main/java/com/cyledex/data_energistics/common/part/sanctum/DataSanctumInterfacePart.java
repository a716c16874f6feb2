package com.cyledex.data_energistics.common.part.sanctum;

import appeng.api.parts.IPartItem;
import appeng.parts.misc.InterfacePart;

/**
 * The data sanctum interface on a cable bus; an AE2 interface part turns into it with its stock.
 */
public class DataSanctumInterfacePart extends InterfacePart {
    public DataSanctumInterfacePart(IPartItem<?> partItem) {
        super(partItem);
    }
}
