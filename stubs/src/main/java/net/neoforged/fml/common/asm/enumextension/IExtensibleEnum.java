// Stand-in for FML's IExtensibleEnum: an enum that mods may add values to (META-INF/enumextensions.json).
package net.neoforged.fml.common.asm.enumextension;

public interface IExtensibleEnum {
}
