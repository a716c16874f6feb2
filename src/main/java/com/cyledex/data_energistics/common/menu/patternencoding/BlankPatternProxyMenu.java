/*
 * Declares what a menu implements to serve its blank-pattern slot from ME storage: a check whether
 * it does so, and the pickup and deposit moves.
 */
package com.cyledex.data_energistics.common.menu.patternencoding;

/**
 * A pattern encoding menu whose blank-pattern slot stands for the network's blank patterns: the
 * cursor takes them from and returns them to ME storage. A right click moves one, a left click a
 * stack.
 */
public interface BlankPatternProxyMenu {
    boolean data_energistics$usesNetworkBackedBlankPatternSlot();

    void data_energistics$pickupBlankPatterns(boolean single);

    void data_energistics$depositCarriedBlankPatterns(boolean single);
}
