// Stand-in for FML's FMLCommonSetupEvent, posted on each mod bus by the stand-in loader.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
