// Stand-in for Astral Sorcery's LinkContainer: a tile that links to others with a linking tool (type only here).
package hellfirepvp.astralsorcery.common.linking;

public interface LinkContainer {
}
