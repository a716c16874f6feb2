// Stand-in for AE2's ICraftingProvider: a grid node that offers patterns and accepts pushed pattern inputs.
package appeng.api.networking.crafting;

public interface ICraftingProvider {
}
