// Stand-in for AE2's ICrankable: a block that a crank can turn (AECapabilities.CRANKABLE); none of its members is
// called here.
package appeng.api.implementations.blockentities;

public interface ICrankable {
}
