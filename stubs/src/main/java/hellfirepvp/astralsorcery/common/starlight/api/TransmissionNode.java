// Stand-in for Astral Sorcery's TransmissionNode: a node of the starlight transmission network (type only).
package hellfirepvp.astralsorcery.common.starlight.api;

public interface TransmissionNode {
}
