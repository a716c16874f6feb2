// Stand-in for FML's FMLClientSetupEvent, posted on each mod bus by the stand-in loader.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
