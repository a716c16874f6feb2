// Stand-in for AE2's AEKeyFilter: a test on AE keys.
package appeng.api.stacks;

@FunctionalInterface
public interface AEKeyFilter {
    boolean matches(AEKey what);
}
