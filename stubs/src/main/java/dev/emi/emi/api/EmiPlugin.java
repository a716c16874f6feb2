// Stand-in for EMI's EmiPlugin: what a mod registers with EMI.
package dev.emi.emi.api;

public interface EmiPlugin {
    void register(EmiRegistry registry);
}
