// Stand-in for AE2 Crystal Science's MachineComponentContainer: a machine's components and the machine holding them.
package io.github.lounode.ae2cs.common.machine;

public class MachineComponentContainer {
    private final IMachineHost host;

    public MachineComponentContainer(IMachineHost host) {
        this.host = host;
    }

    public IMachineHost host() {
        return host;
    }
}
