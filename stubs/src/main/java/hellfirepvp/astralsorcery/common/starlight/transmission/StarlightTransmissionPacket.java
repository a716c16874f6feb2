// Stand-in for Astral Sorcery's StarlightTransmissionPacket: starlight handed along a transmission chain (type only).
package hellfirepvp.astralsorcery.common.starlight.transmission;

public class StarlightTransmissionPacket {
}
