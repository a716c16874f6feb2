// Stand-in for Astral Sorcery's BaseConstellation: a registered constellation (type only).
package hellfirepvp.astralsorcery.common.constellation;

public class BaseConstellation implements IConstellation {
}
