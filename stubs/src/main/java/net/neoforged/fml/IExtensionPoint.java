// Stand-in for FML's IExtensionPoint: the marker of what a mod hands the loader through its container.
package net.neoforged.fml;

public interface IExtensionPoint {
}
