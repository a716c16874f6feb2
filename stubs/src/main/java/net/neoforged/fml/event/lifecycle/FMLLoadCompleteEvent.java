// Stand-in for FML's FMLLoadCompleteEvent, posted on each mod bus by the stand-in loader.
package net.neoforged.fml.event.lifecycle;

public class FMLLoadCompleteEvent extends ParallelDispatchEvent {
}
