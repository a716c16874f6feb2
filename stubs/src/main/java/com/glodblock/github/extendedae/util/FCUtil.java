// Stand-in for ExtendedAE's FCUtil: ExtendedAE's helpers, among them ejecting a machine's inventory to its
// neighbours. None of them is called here.
package com.glodblock.github.extendedae.util;

public final class FCUtil {
    private FCUtil() {
    }
}
