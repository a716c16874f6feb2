// Stand-in for AE2's ICraftingRequester: a machine that receives the output of the jobs it submitted.
package appeng.api.networking.crafting;

import appeng.api.networking.security.IActionHost;

public interface ICraftingRequester extends IActionHost {
}
