// Stand-in for Curios' ICurio: a curio's behaviour; here only the rules for what becomes of it when its wearer dies.
package top.theillusivec4.curios.api.type.capability;

public interface ICurio {
    enum DropRule {
        DEFAULT, ALWAYS_DROP, ALWAYS_KEEP, DESTROY
    }
}
