// Stand-in for AE2 Crystal Science's SideConfigComponent: a machine's per-side input and output configuration, which
// exports its outputs to neighbours. The stand-in holds its container only; it exports nothing.
package io.github.lounode.ae2cs.common.machine.component;

import io.github.lounode.ae2cs.common.machine.MachineComponentContainer;

public class SideConfigComponent {
    private MachineComponentContainer container;

    public SideConfigComponent(MachineComponentContainer container) {
        this.container = container;
    }
}
