// Stand-in for Modern Industrialization's MIEnergyStorage: an EU buffer with long amounts.
package aztech.modern_industrialization.api.energy;

public interface MIEnergyStorage {
    /** Returns the EU (that would be) received. */
    long receive(long maxReceive, boolean simulate);

    /** Returns the EU (that would be) extracted. */
    long extract(long maxExtract, boolean simulate);

    long getAmount();

    long getCapacity();

    boolean canExtract();

    boolean canReceive();
}
