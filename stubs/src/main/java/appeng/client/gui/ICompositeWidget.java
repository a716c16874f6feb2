// Stand-in for AE2's ICompositeWidget: a widget made of several parts that a screen's WidgetContainer holds.
package appeng.client.gui;

/**
 * Declares none of the methods AE2's interface has, such as setting its position and drawing.
 */
public interface ICompositeWidget {
}
