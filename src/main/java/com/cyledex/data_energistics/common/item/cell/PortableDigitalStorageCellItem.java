/*
 * Holds a cell tier's fixed limits, which DigitalStorageCellInventory reads to price what it
 * stores.
 */
package com.cyledex.data_energistics.common.item.cell;

import net.minecraft.world.item.Item;

/**
 * A portable digital storage cell: an AE2 storage cell for the mod's own keys (data, data flow, echo, experience,
 * stellar flux), of its tier's size. Its contents live on the stack; AE2 opens them through DEStorageCells' handler.
 */
public class PortableDigitalStorageCellItem extends Item {
    private final long totalBytes;
    private final long bytesPerType;
    private final double idleDrain;

    /** The tier in kilobytes: a type costs eight bytes a kilobyte, as AE2's cells do. */
    public PortableDigitalStorageCellItem(Properties properties, int kilobytes, double idleDrain) {
        super(properties);
        // Long arithmetic: a 4 kB cell gets 4096 bytes and 32 bytes per type.
        this.totalBytes = kilobytes * 1024L;
        this.bytesPerType = kilobytes * 8L;
        this.idleDrain = idleDrain;
    }

    public long totalBytes() {
        return totalBytes;
    }

    public long bytesPerType() {
        return bytesPerType;
    }

    public double idleDrain() {
        return idleDrain;
    }
}
