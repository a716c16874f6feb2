// Stand-in for FML's FMLDedicatedServerSetupEvent, posted on each mod bus by the stand-in loader.
package net.neoforged.fml.event.lifecycle;

public class FMLDedicatedServerSetupEvent extends ParallelDispatchEvent {
}
