// Stand-in for AE2's KeyTypeSelection: which key types a terminal shows; starts with every type the filter allows and
// tells its listener of each type switched on or off (a whole set put in place is not told).
package appeng.api.util;

import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

public class KeyTypeSelection {
    private final Runnable onChange;
    private final Predicate<AEKeyType> filter;
    private final Set<AEKeyType> enabled = new LinkedHashSet<>();

    public KeyTypeSelection(Runnable onChange, Predicate<AEKeyType> filter) {
        this.onChange = onChange;
        this.filter = filter;
        for (var type : AEKeyTypes.getAll()) {
            if (filter.test(type)) enabled.add(type);
        }
    }

    public boolean isEnabled(AEKeyType type) {
        return enabled.contains(type);
    }

    public void setEnabled(AEKeyType type, boolean value) {
        if (!filter.test(type) || (value ? !enabled.add(type) : !enabled.remove(type))) return;
        onChange.run();
    }

    public Set<AEKeyType> enabledSet() {
        return Set.copyOf(enabled);
    }

    public void setEnabledSet(Collection<AEKeyType> types) {
        enabled.clear();
        for (var type : types) {
            if (filter.test(type)) enabled.add(type);
        }
    }
}
