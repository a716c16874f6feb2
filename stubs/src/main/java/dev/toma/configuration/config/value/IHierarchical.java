// Stand-in for the "Configuration" library's IHierarchical: a value with child values found by a path of ids.
package dev.toma.configuration.config.value;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public interface IHierarchical {
    List<String> getChildrenKeys();

    <V> Optional<IConfigValue<V>> getChild(Iterator<String> path, Class<V> type);
}
