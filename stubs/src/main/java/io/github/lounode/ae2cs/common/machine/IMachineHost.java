// Stand-in for AE2 Crystal Science's IMachineHost: a machine block entity that holds machine components.
package io.github.lounode.ae2cs.common.machine;

public interface IMachineHost {
}
