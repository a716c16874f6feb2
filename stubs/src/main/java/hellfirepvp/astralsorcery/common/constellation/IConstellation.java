// Stand-in for Astral Sorcery's IConstellation: a constellation an altar recipe may ask for as its focus (type only).
package hellfirepvp.astralsorcery.common.constellation;

public interface IConstellation {
}
