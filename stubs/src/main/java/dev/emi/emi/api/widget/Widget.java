// Stand-in for EMI's Widget: one part of a recipe's display.
package dev.emi.emi.api.widget;

/**
 * EMI's Widget declares getBounds and render; this base declares neither.
 */
public abstract class Widget {
}
